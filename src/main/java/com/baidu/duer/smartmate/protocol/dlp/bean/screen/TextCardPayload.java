package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 文本卡片（TextCard）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class TextCardPayload extends RenderPayload {
    /**
     * Card text as received; null when the JSON lacks content.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
