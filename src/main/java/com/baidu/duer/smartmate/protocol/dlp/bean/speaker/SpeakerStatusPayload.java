package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 扬声器状态（dlp.speaker_controller）。
 */
public class SpeakerStatusPayload extends Payload {
    private boolean muted;
    /**
     * volume reads 0 and muted false when the fields are missing.
     */
    private int volume;

    public boolean getMuted() {
        return muted;
    }

    public int getVolume() {
        return volume;
    }
}
