package com.galsaza.service.ipscan.util;

public class IPScanUtils {
}
