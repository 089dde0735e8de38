package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 计时器列表（RenderTimerList）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderTimerListPayload extends RenderPayload {
    /**
     * Timer list title; null when absent from the JSON.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
