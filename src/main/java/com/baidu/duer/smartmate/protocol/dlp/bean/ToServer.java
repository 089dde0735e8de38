/*
 * Outgoing envelope that puts the payload under "to_server" and, when set, a "uuid" beside it.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

public class ToServer {

    /**
     * Leaves uuid null; with Gson's default settings null fields are omitted, so no uuid key is
     * written.
     */
    public ToServer(ToServerPayload toServerPayload) {
        this.toServerPayload = toServerPayload;
    }

    @SerializedName(value = "to_server")
    private ToServerPayload toServerPayload;

    private String uuid;

    public ToServer(ToServerPayload toServerPayload, String uuid) {
        this.toServerPayload = toServerPayload;
        this.uuid = uuid;
    }

    public ToServerPayload getToServerPayload() {
        return toServerPayload;
    }

    public void setToServerPayload(ToServerPayload toServerPayload) {
        this.toServerPayload = toServerPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
