package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 正在响的闹钟（RenderActiveAlarm）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderActiveAlarmPayload extends RenderPayload {
    /**
     * Null when the directive carries no title.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
