package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.google.gson.annotations.SerializedName;

/**
 * 播放器信息（RenderPlayerInfo），token 在 RenderPayload 中。
 */
public class RenderPlayerMessage extends RenderPayload {
    /**
     * Null when the payload lacks audio_item_id. The token is read through RenderPayload.
     */
    @SerializedName("audio_item_id")
    private String audioItemId;

    public String getAudioItemId() {
        return audioItemId;
    }
}
