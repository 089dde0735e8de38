package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 正在运行的计时器（RenderActiveTimer）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderActiveTimerPayload extends RenderPayload {
    /**
     * The timer's title as sent; null if the field is missing.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
