package com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 设备在云端的在线状态。
 */
public class ServerStatus {
    /**
     * If the key is missing, this stays false, the Java default.
     */
    @SerializedName("device_status")
    private boolean deviceStatus;

    public boolean getDeviceStatus() {
        return deviceStatus;
    }
}
