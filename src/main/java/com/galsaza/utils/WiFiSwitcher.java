package com.galsaza.utils;

public class WiFiSwitcher {
}
