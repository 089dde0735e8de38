/*
 * Serializable message carrying a device uuid and a numeric status, which default to an empty uuid
 * and status 1.
 */
package com.galsaza.model.event_bus;

import java.io.Serializable;

public class DeviceStatusEventMessage implements Serializable {
    private String uuid = "";
    private int status = 1;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Only the uuid is printed; the status is left out.
        return "{uuid=" + uuid + "}";
    }
}
