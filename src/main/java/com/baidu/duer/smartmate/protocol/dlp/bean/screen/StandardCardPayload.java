package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 标准卡片（StandardCard）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class StandardCardPayload extends RenderPayload {
    /**
     * Each of the two fields is null on its own when it is absent from the card.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
