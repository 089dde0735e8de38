/*
 * Serializable record of a reboot result for one device. The id and a numeric code are fixed at
 * construction, while the message text starts empty and can be set afterwards.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import java.io.Serializable;

public class EventRebootMessage implements Serializable {

    private String deviceId = "";
    private String message = "";

    private int code;

    public EventRebootMessage(String deviceId, int code) {
        this.deviceId = deviceId;
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
