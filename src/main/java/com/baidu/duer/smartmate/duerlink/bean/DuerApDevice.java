package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 以热点方式等待配网的设备。
 */
@NotProguard
public class DuerApDevice {
    /**
     * Plain holder: every field starts as null or 0 and changes only through its setter.
     */
    private String ssid;
    private String mac;
    private byte version;
    private String deviceId;
    private String clientId;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Wi-Fi configuration protocol version the device answered (2 or 3).
     */
    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        // Lists all five fields; a null field prints as the text null, because string
        // concatenation turns a null reference into that word.
        return "DuerApDevice{ssid='" + ssid + "', mac='" + mac + "', version=" + version
                + ", deviceId='" + deviceId + "', clientId='" + clientId + "'}";
    }
}
