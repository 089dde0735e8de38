package com.baidu.duer.smartmate.protocol.dlp.bean;

/**
 * 第三方消息：原始 json 文本。
 */
public class ThirdPartyPayload extends Payload {
    /**
     * Kept as unparsed text; nothing here checks that it is valid JSON.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
