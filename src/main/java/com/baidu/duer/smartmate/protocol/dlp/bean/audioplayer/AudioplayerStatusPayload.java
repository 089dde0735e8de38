package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 播放器状态（dlp.audio_player Status）。
 */
public class AudioplayerStatusPayload extends Payload {
    private String token;
    /**
     * Playback position in milliseconds; reads 0 when the field is missing.
     */
    @SerializedName("offset_ms")
    private long offsetMs;
    /**
     * Kept as a string, so an unexpected activity value still parses.
     */
    @SerializedName("player_activity")
    private String playerActivity;

    public String getToken() {
        return token;
    }

    public long getOffsetMs() {
        return offsetMs;
    }

    public String getPlayerActivity() {
        return playerActivity;
    }
}
