package com.baidu.duer.smartmate.proxy.bean;

/**
 * 扬声器状态：静音与音量。
 */
public class SpeakerMessage {
    private boolean mute;
    /**
     * No range is enforced; setVolume stores any int.
     */
    private int volume;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
