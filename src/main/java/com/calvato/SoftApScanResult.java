/*
 * Value pair of SSID and BSSID, built from either the current WifiInfo or a ScanResult, with a
 * mutable label that the connector uses to carry the access point password.
 */
package com.calvato;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

public class SoftApScanResult{



    private String ssid;
    private String bssid;
    private String label;


    public void setLabel(String label){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    public SoftApScanResult(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }


    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public static SoftApScanResult fromWifiInfo(WifiInfo wifiInfo) {
        // Returns null for null input, which connectToAp treats as having no current connection.
        return wifiInfo == null ? null : new SoftApScanResult(wifiInfo.getSSID(), wifiInfo.getBSSID());
    }


    public static SoftApScanResult fromScanResult(ScanResult scanResult) {
        return scanResult == null ? null : new SoftApScanResult(scanResult.SSID, scanResult.BSSID);
    }


    /**
     * 同一个wifi（ssid相同）视为相等
     *
     * @param object Object
     * @return boolean
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof SoftApScanResult))
            return false;

        SoftApScanResult ssid_bssid = (SoftApScanResult) object;

        // Returns false when this SSID, the other SSID or the other BSSID is null. Otherwise the
        // result depends only on the formatted SSIDs, so two results with the same SSID and
        // different BSSIDs are equal.
        if (ssid == null || ssid_bssid.ssid == null || ssid_bssid.bssid == null)
            return false;
        String ss_ssid = ssid;
        String ss_bssid = bssid;
        String ds_ssid = ssid_bssid.ssid;
        String ds_bssid = ssid_bssid.bssid;
        ss_ssid = WifiScanUtils.formatSsid(ss_ssid);
        ss_bssid = WifiScanUtils.formatSsid(ss_bssid);
        ds_ssid = WifiScanUtils.formatSsid(ds_ssid);
        ds_bssid = WifiScanUtils.formatSsid(ds_bssid);

        boolean result = ss_ssid.equals(ds_ssid);

        return result;
    }


}
