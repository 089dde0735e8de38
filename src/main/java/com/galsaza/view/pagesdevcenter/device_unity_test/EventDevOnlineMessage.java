/*
 * Carries a device event posted on EventBus: a numeric type, a device id and a URL, with the id
 * and URL starting as empty strings. FragDevOnOffUnitTest reads type 4 as online and type 5 as
 * offline.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import java.io.Serializable;

public class EventDevOnlineMessage implements Serializable {

    private int type;

    private String url = "";
    private String deviceId = "";

    public EventDevOnlineMessage() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
