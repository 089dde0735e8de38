package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * 播放列表（RenderAudioList）；列表项保持原始json。
 */
public class RenderPlayListMessage extends RenderPayload {
    /**
     * Kept as raw JSON so items with differing fields need no fixed class; callers parse each
     * element.
     */
    @SerializedName("audio_items")
    private JsonArray audioItems;

    public JsonArray getAudioItems() {
        return audioItems;
    }
}
