package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 通知消息（RenderNoticeMessage）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderNoticeMessagePayload extends RenderPayload {
    /**
     * Notice text as received; null when the message has no content.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
