package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 日期（RenderDate）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderDatePayload extends RenderPayload {
    /**
     * Kept as the raw string from the device; it is not parsed into a date here.
     */
    private String datetime;

    public String getDatetime() {
        return datetime;
    }
}
