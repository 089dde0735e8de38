package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 播放指令（Play）。
 */
public class PlayPayload extends Payload {
    /**
     * Gson writes constants by name, so renaming one changes the play_behavior value that is sent.
     */
    public enum PlayBehavior {
        REPLACE_ALL, ENQUEUE, REPLACE_ENQUEUED
    }

    @SerializedName("play_behavior")
    private PlayBehavior playBehavior;
    @SerializedName("audio_item")
    private AudioItem audioItem;

    /**
     * Builds the nested audio_item and stream objects in one step; offsetMs becomes the stream's
     * offset_ms.
     */
    public PlayPayload(PlayBehavior playBehavior, String audioItemId, String url, long offsetMs) {
        this.playBehavior = playBehavior;
        this.audioItem = new AudioItem(audioItemId, new Stream(url, offsetMs));
    }

    public AudioItem getAudioItem() {
        return audioItem;
    }

    public static class AudioItem {
        @SerializedName("audio_item_id")
        private String audioItemId;
        private Stream stream;

        AudioItem(String audioItemId, Stream stream) {
            this.audioItemId = audioItemId;
            this.stream = stream;
        }

        public String getAudioItemId() {
            return audioItemId;
        }
    }

    /**
     * Has no getters; its fields reach the wire only through serialization of PlayPayload.
     */
    public static class Stream {
        private String url;
        @SerializedName("offset_ms")
        private long offsetMs;

        Stream(String url, long offsetMs) {
            this.url = url;
            this.offsetMs = offsetMs;
        }
    }
}
