package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 图片列表卡片（ImageListCard）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class ImageListCardPayload extends RenderPayload {
    /**
     * The card type as sent; null when absent, and its value is not checked here.
     */
    private String type;

    public String getType() {
        return type;
    }
}
