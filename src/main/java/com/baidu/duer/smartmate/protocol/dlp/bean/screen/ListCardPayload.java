package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 列表卡片（ListCard）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class ListCardPayload extends RenderPayload {
    /**
     * Stays null when the JSON has no type field; the value is not checked.
     */
    private String type;

    public String getType() {
        return type;
    }
}
