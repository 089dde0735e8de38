package com.galsaza.service.ipscan.receiver;

public class IPScanReceiver {
}
