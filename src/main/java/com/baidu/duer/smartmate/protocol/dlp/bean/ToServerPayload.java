package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonObject;

/**
 * 上行消息体：header 和 payload 对象。
 */
public class ToServerPayload {
    private Header header;
    private JsonObject payload;

    /**
     * Both references are stored as given, so later changes to the JsonObject show up in this
     * message.
     */
    public ToServerPayload(Header header, JsonObject payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
