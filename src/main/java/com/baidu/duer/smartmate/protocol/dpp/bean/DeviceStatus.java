/*
 * Models a device's runtime status as four Gson-mapped sections under the capitalized keys
 * SpeechSynthesizer, Speaker, AudioPlayer and Alerts, with nested static beans for the first
 * three. AudioPlayerBean is the one with logic: saveReviseTime records upload and send timestamps
 * plus the phone's arrival time, and getOffsetMs later adds the delay since then to the reported
 * offset, so the position keeps moving forward between messages. The State enum holds the
 * player_activity strings that getPlayerActivity and getPlaystate match against. saveReviseTime
 * must run before getOffsetMs for any correction to apply.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

    /**
     * play status
     */
    public enum State{

                /**
                 * Each constant carries the exact wire string of player_activity, and matching is
                 * case-sensitive.
                 */
                STATE_PLAYING("PLAYING"),
                STATE_FINISHED("FINISHED"),
                STATE_STOPPED("STOPPED");

                /**
                 * Private, but the enclosing and nested classes can still read it, which is how
                 * AudioPlayerBean compares raw strings against it.
                 */
                private String value;
                private  State(String value){
                    this.value=value;
                }
    }

    @SerializedName("SpeechSynthesizer")
    private SpeechSynthesizerBean speechSynthesizer;
    @SerializedName("Speaker")
    private SpeakerBean speaker;

    /**
     * 音乐
     */
    @SerializedName("AudioPlayer")
    private AudioPlayerBean audioPlayer;
    /**
     * 闹钟
     */
    @SerializedName("Alerts")
    private AlertMessage alerts;

    public SpeechSynthesizerBean getSpeechSynthesizer() {
        return speechSynthesizer;
    }

    public void setSpeechSynthesizer(SpeechSynthesizerBean speechSynthesizer) {
        this.speechSynthesizer = speechSynthesizer;
    }

    public SpeakerBean getSpeaker() {
        return speaker;
    }

    public void setSpeaker(SpeakerBean speaker) {
        this.speaker = speaker;
    }

    public AudioPlayerBean getAudioPlayer() {
        return audioPlayer;
    }

    public void setAudioPlayer(AudioPlayerBean audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public AlertMessage getAlerts() {
        return alerts;
    }

    public void setAlerts(AlertMessage alerts) {
        this.alerts = alerts;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "speechSynthesizer=" + speechSynthesizer +
                ", speaker=" + speaker +
                ", audioPlayer=" + audioPlayer +
                ", alerts=" + alerts +
                '}';
    }

    /**
     * Unlike AudioPlayerBean, this bean returns offsetMs uncorrected and player_activity as the
     * raw string.
     */
    public static class SpeechSynthesizerBean implements Serializable {
        /**
         * 唯一标识,即token
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * 播放进度，单位毫秒
         */
        @SerializedName("offset_ms")
        private long offsetMs;
        @SerializedName("player_activity")
        private String playerActivity;

        public long getOffsetMs() {
            return offsetMs;
        }

        public void setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        public String getPlayerActivity() {
            return playerActivity;
        }

        public void setPlayerActivity(String playerActivity) {
            this.playerActivity = playerActivity;
        }
    }

    public static class SpeakerBean implements Serializable {

        /**
         * Has no SerializedName, so Gson reads it from the JSON key muted.
         */
        private boolean muted;
        /**
         * 音量大小
         */
        @SerializedName("volume")
        private int volumeX;

        /**
         * Holds the JSON key volume through the SerializedName on volumeX.
         */
        public int getVolumeX() {
            return volumeX;
        }

        public void setVolumeX(int volumeX) {
            this.volumeX = volumeX;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }

    /**
     * Gson fills token, offset_ms and player_activity; DeviceInfoDeserializer sets resource after
     * parsing, so it can stay null.
     */
    public static class AudioPlayerBean implements Serializable {

        /**
         * 正在播放的音乐信息(可能为空)
         */
        @SerializedName("resource")
        private Resource resource;
        /**
         * 该音乐文件的唯一标识,即token
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * 上传时间
         */
        private long uploadTime;
        /**
         * 消息发送时间
         */
        private long msgSendTime;


        /**
         * 手机收到这个消息的时间
         */
        private long localArriveTime;
        /**
         * 音乐进度，单位毫秒
         */
        @SerializedName("offset_ms")
        private long offsetMs;

        /**
         * 按消息传递耗时修正后的播放进度
         */
        public long getOffsetMs() {
            // Correction applies only when the send time is after the upload time. Example:
            // uploadTime 1000 and msgSendTime 1300 give 300; arrival at 5000 and now 7000 give
            // temp 2000 + 300 = 2300; with offsetMs 10000 the result is 12300. If result is zero
            // or negative, including when saveReviseTime was never called and all timestamps are
            // 0, the raw offsetMs is returned. The value is computed from the clock on each call,
            // so it grows between calls.
            long temp=0L;
            long result = msgSendTime   -uploadTime;
            if (result >0){
                temp = System.currentTimeMillis()  - localArriveTime + result;
            }
            ConsoleLogger.logVerbose(DeviceStatus.class,"msgSendTime==="+msgSendTime +"   temp is "+temp+"----- " );

            ConsoleLogger.logVerbose(DeviceStatus.class,"current  time revise  is "+temp);
            return temp+offsetMs;
        }

        /**
         * Stamps localArriveTime with the phone's clock when called, so call it when the message
         * arrives; a later call resets the base that getOffsetMs measures from.
         */
        public void saveReviseTime(long uploadTime ,long msgSendTime){
            this.uploadTime = uploadTime;
            this.msgSendTime = msgSendTime;
            this.localArriveTime = System.currentTimeMillis();
        }

        public void setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
        }

        @SerializedName("player_activity")
        private String playerActivity;

        /**
         * player_activity
         */
        public DeviceStatus.State getPlayerActivity() {
            // Maps the raw string to a State; null or any unrecognized value yields null.
            // Comparing from the constant's side means a null playerActivity causes no exception.
            return DeviceStatus.State.STATE_PLAYING.value.equals(playerActivity) ?(DeviceStatus.State.STATE_PLAYING) :
                    (DeviceStatus.State.STATE_FINISHED.value.equals(playerActivity)) ?DeviceStatus.State.STATE_FINISHED:
                            (DeviceStatus.State.STATE_STOPPED.value.equals(playerActivity) ? DeviceStatus.State.STATE_STOPPED:null);
        }

        public void setPlayerActivity(String playerActivity) {
            this.playerActivity = playerActivity;
        }

        /**
         * 播放状态  - 若是正在播放，返回TRUE
         */
        public boolean getPlaystate() {
            // Returns true only for PLAYING; FINISHED, STOPPED, unrecognized values and null all
            // give false.
            if (State.STATE_PLAYING.value.equals(playerActivity)) {
                return true;
            }else  if (State.STATE_FINISHED.value.equals(playerActivity)) {
                return false;
            }else  if (State.STATE_STOPPED.value.equals(playerActivity)) {
                return false;
            }
            return false;
        }

        public Resource getResource() {
            return resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }
    }
}
