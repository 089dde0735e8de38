/*
 * Plain holder for one provisioning run: the connection to restore with its password label, the
 * device's scan result, the saved configuration to reconnect with, and an IP string. It has no
 * behavior beyond getters and setters.
 */
package com.calvato;

import android.net.wifi.WifiConfiguration;

public class SoftApItem{
    SoftApScanResult apResult;
    SoftApScanResult speakerResult;
    WifiConfiguration configuration;
    /**
     * Stays empty until setIp is called.
     */
    String ip = "";



    public SoftApScanResult getApResult() {
        return apResult;
    }

    public void setApResult(SoftApScanResult apResult) {
        this.apResult = apResult;
    }

    public SoftApScanResult getSpeakerResult() {
        return speakerResult;
    }

    public void setSpeakerResult(SoftApScanResult speakerResult) {
        this.speakerResult = speakerResult;
    }

    public void setConfiguration(WifiConfiguration configuration) {
        this.configuration = configuration;
    }

    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

}
