/*
 * Incoming envelope: Gson fills the payload from the "to_client" key or the "directive" key, but
 * writes it back only under "to_client".
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

public class ToClient {
    @SerializedName(value = "to_client",alternate = {"directive"})
    private ToClientPayload toClientPayload;

    public ToClientPayload getToClientPayload() {
        return toClientPayload;
    }

    public void setToClientPayload(ToClientPayload toClientPayload) {
        this.toClientPayload = toClientPayload;
    }
}
