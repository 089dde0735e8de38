package com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 设备信息（dlp.system_information Status）。
 */
public class DeviceInfoPayLoad extends Payload {
    /**
     * Snake-case keys are mapped explicitly; mac, ip and ssid use their field names as JSON keys.
     */
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_version")
    private String deviceVersion;
    @SerializedName("software_version")
    private String softwareVersion;
    private String mac;
    private String ip;
    /**
     * Any of these strings is null when the device leaves it out.
     */
    private String ssid;

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getSsid() {
        return ssid;
    }
}
