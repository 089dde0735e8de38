package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonObject;

/**
 * 下行消息体：header 和原始 payload 对象。
 */
public class ToClientPayload {
    private Header header;
    /**
     * Kept as a raw JsonObject; its shape depends on the header's namespace and name.
     */
    private JsonObject payload;

    public Header getHeader() {
        return header;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
