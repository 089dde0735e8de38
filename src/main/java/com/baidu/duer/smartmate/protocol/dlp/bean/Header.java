package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * DLP消息头：命名空间、名称和消息id。
 */
public class Header implements Serializable {
    private String namespace;
    private String name;
    @SerializedName("message_id")
    private String messageId;

    /**
     * Used when parsing received headers; messageId then comes from the message itself.
     */
    public Header() {
    }

    /**
     * A header made here for sending gets a fresh random message id.
     */
    public Header(String namespace, String name) {
        // Each call yields a new id, so build a new Header per message instead of reusing one.
        this.namespace = namespace;
        this.name = name;
        this.messageId = UUID.randomUUID().toString();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getMessageId() {
        return messageId;
    }
}
