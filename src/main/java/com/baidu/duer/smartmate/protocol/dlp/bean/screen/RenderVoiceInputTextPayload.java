package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 语音识别文本（RenderVoiceInputText）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderVoiceInputTextPayload extends RenderPayload {
    private String text;

    /**
     * Recognized text as sent; null when the directive has none.
     */
    public String getText() {
        return text;
    }
}
