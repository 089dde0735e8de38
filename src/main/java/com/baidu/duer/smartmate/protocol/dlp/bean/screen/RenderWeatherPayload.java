package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 天气（RenderWeather）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderWeatherPayload extends RenderPayload {
    /**
     * City of the forecast; null if the field is missing.
     */
    private String city;

    public String getCity() {
        return city;
    }
}
