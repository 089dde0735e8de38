/*
 * Holds one entry from a Wi-Fi access point scan: SSID, BSSID, signal strength (rssi), channel,
 * extension channel, and the auth and encryption strings. toString prints all seven fields.
 */
package com.galsaza.model;

public class ApScanItem
{
    public String ssid;

    public String bssid;

    public int rssi;

    public int channel;

    public String auth;

    public String encryption;

    public int extChannel;

    @Override
    public String toString()
    {
        return "ApScanItem [SSID=" + ssid + ", BSSID=" + bssid + ", RSSI="
                + rssi + ", Channel=" + channel + ", Auth=" + auth + ", Encry=" + encryption + ", Extch=" + extChannel + "]";
    }
}
