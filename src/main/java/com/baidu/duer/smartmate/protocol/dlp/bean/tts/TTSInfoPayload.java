/*
 * Holds the text-to-speech settings carried in a protocol payload as seven strings, each mapped by
 * Gson's SerializedName to a snake_case JSON key such as tts_speed, with one plain getter and
 * setter per field. Values stay as strings exactly as received or set: nothing here parses them,
 * checks ranges or supplies defaults, so a key missing from the JSON leaves its field null.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.tts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

public class TTSInfoPayload extends Payload {
    /**
     * The fields are package-private, so code in this package can read or write them directly
     * without going through the accessors.
     */
    @SerializedName(value = "tts_aue")
    String ttsAue;

    @SerializedName(value = "tts_pitch")
    String ttsPitch;

    @SerializedName(value = "tts_rate")
    String ttsRate;

    @SerializedName(value = "tts_speaker")
    String ttsSpeaker;

    @SerializedName(value = "tts_speed")
    String ttsSpeed;

    @SerializedName(value = "tts_volume")
    String ttsVolume;

    @SerializedName(value = "tts_xml")
    String ttsXml;

    public String getTtsVolume() {
        return ttsVolume;
    }

    public void setTtsVolume(String ttsVolume) {
        this.ttsVolume = ttsVolume;
    }

    public String getTtsSpeed() {
        return ttsSpeed;
    }

    public void setTtsSpeed(String ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
    }

    public String getTtsPitch() {
        return ttsPitch;
    }

    public void setTtsPitch(String ttsPitch) {
        this.ttsPitch = ttsPitch;
    }

    public String getTtsSpeaker() {
        return ttsSpeaker;
    }

    public void setTtsSpeaker(String ttsSpeaker) {
        this.ttsSpeaker = ttsSpeaker;
    }

    public String getTtsAue() {
        return ttsAue;
    }

    public void setTtsAue(String ttsAue) {
        this.ttsAue = ttsAue;
    }

    public String getTtsRate() {
        return ttsRate;
    }

    public void setTtsRate(String ttsRate) {
        this.ttsRate = ttsRate;
    }

    public String getTtsXml() {
        return ttsXml;
    }

    public void setTtsXml(String ttsXml) {
        this.ttsXml = ttsXml;
    }
}
