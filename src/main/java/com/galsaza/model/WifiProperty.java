package com.galsaza.model;

/**
 * Every field is a string, empty until set. None of them is parsed here.
 */
public class WifiProperty {
    public String wifiChannel = "";
    public String apClients = "";
    public String rssi = "";
    public String txQuality = "";
    public String rxQuality = "";
}
