package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 闹钟列表（RenderAlarmList）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderAlarmListPayload extends RenderPayload {
    /**
     * Alarm list title; reads null when the JSON has none.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
