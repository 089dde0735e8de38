package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 空气质量（RenderAirQuality）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderAirQualityPayload extends RenderPayload {
    /**
     * City name as received; null when the directive leaves it out.
     */
    private String city;

    public String getCity() {
        return city;
    }
}
