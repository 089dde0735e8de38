/*
 * Carries a TV-link connection status as three strings that Gson maps from the
 * connected_device_id, connected_client_id and connected_status JSON keys, each with a plain
 * getter and setter and none validated or defaulted.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

public class TvLinkStatusPayload  extends Payload {
    /**
     * The SerializedName value, not the field name, sets the JSON key, so renaming the field or
     * its accessors leaves the wire format unchanged.
     */
    @SerializedName(value = "connected_device_id")
    private String connctedDeviceId;
    @SerializedName(value = "connected_client_id")
    private String connectedClientId;
    @SerializedName(value = "connected_status")
    private String connectedStatus;

    public String getConnctedDeviceId() {
        return connctedDeviceId;
    }

    public void setConnctedDeviceId(String connctedDeviceId) {
        this.connctedDeviceId = connctedDeviceId;
    }

    public String getConnectedClientId() {
        return connectedClientId;
    }

    public void setConnectedClientId(String connectedClientId) {
        this.connectedClientId = connectedClientId;
    }

    public String getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(String connectedStatus) {
        this.connectedStatus = connectedStatus;
    }
}
