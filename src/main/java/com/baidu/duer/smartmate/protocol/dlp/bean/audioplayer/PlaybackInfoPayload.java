package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 播放事件（PlaybackStarted 等）。
 */
public class PlaybackInfoPayload extends Payload {
    private String token;
    /**
     * Milliseconds; a missing field reads 0, which cannot be told apart from a real zero.
     */
    @SerializedName("offset_ms")
    private long offsetMs;

    public String getToken() {
        return token;
    }

    public long getOffsetMs() {
        return offsetMs;
    }
}
