/*
 * Parses a raw message string into a ToClient envelope once, in the constructor, and gives
 * subclasses null-safe access to its header and JSON payload, along with a shared Gson for further
 * decoding. Each accessor returns null when the envelope, its inner payload or the requested part
 * is missing.
 */
package com.baidu.duer.smartmate.proxy.parser;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leon.parser.JsonHelper;

public abstract class BaseParser implements IToClientDataParser {
    protected Gson gson = new JsonHelper().buildGson();
    protected ToClient toClient;

    public BaseParser(String msg) {
        // A null message leaves toClient null, so every accessor returns null; malformed JSON
        // makes Gson throw here instead.
        if (msg != null) {
            toClient = gson.fromJson(msg, ToClient.class);
        }

    }
    @Override
    public Header getHeader2() {
        return isPayloadMissing() || toClient.getToClientPayload().getHeader() == null ? null
                : toClient.getToClientPayload().getHeader();
    }

    protected JsonObject getJsonPayload() {
        return isPayloadMissing() || toClient.getToClientPayload().getPayload() == null ? null
                : toClient.getToClientPayload().getPayload();

    }

    private boolean isPayloadMissing() {
        return toClient == null || toClient.getToClientPayload() == null;
    }

}
