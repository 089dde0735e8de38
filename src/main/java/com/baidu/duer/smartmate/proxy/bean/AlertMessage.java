/*
 * Holds an alert payload as parsed by Gson: a token plus two lists of AlertBean, one for currently
 * active alerts and one for all alerts. Each AlertBean carries one alarm or timer with its raw
 * string and numeric fields. On request, it turns its type and status strings into the nested Type
 * and Status enums. Bean identity rests on the token alone, so lists of beans can be searched or
 * deduplicated by token.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlertMessage implements Serializable {
    public static final String ALERT_STARTED = "AlertStarted";
    public static final String ALERT_STOPPED = "AlertStopped";
    public static final String STATUS = "Status";
    private String token;
    /**
     * Gson fills this from the snake_case key active_alerts. When the key is absent from the JSON
     * the list stays null, so check it before iterating; the same holds for allAlerts.
     */
    @SerializedName("active_alerts")
    List<AlertBean> activeAlerts;

    @SerializedName("all_alerts")
    List<AlertBean> allAlerts;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<AlertBean> getActiveAlerts() {
        return activeAlerts;
    }

    public void setActiveAlerts(List<AlertBean> activeAlerts) {
        this.activeAlerts = activeAlerts;
    }

    public List<AlertBean> getAllAlerts() {
        return allAlerts;
    }

    public void setAllAlerts(List<AlertBean> allAlerts) {
        this.allAlerts = allAlerts;
    }

    public static class AlertBean implements Serializable {
        String type;
        String token;
        String date;
        @SerializedName("repeat_type")
        String repeatType;

        String scheduledTime;
        @SerializedName("format_time")
        String formatTime;
        @SerializedName("format_duration")
        String formatDuration;
        @SerializedName("format_remains")
        String formatRemains;
        String status;
        long duration;
        long remains;
        String content;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getType() {
            return type;
        }
        /**
         * Matches the raw type string case-sensitively against each Type's wire value. "ALARM"
         * gives alarm and "TIMER" gives timer; anything else, including null or lower-case
         * "alarm", gives null.
         */
        public Type getTypeEnum() {
            if (Type.alarm.getVal().equals(type)){
                return Type.alarm;
            } else if (Type.timer.getVal().equals(type)){
                return Type.timer;
            }
            return null;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getRepeatType() {
            return repeatType;
        }

        public void setRepeatType(String repeatType) {
            this.repeatType = repeatType;
        }

        public String getScheduledTime() {
            return scheduledTime;
        }

        public void setScheduledTime(String scheduledTime) {
            this.scheduledTime = scheduledTime;
        }

        public String getFormatTime() {
            return formatTime;
        }

        public void setFormatTime(String formatTime) {
            this.formatTime = formatTime;
        }

        public String getFormatDuration() {
            return formatDuration;
        }

        public void setFormatDuration(String formatDuration) {
            this.formatDuration = formatDuration;
        }

        public String getFormatRemains() {
            return formatRemains;
        }

        public void setFormatRemains(String formatRemains) {
            this.formatRemains = formatRemains;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Matches the raw status against enum constant names, which are lower case. "sounding"
         * gives sounding, while "SOUNDING", null or any unmatched text gives unkonwn. Only pause,
         * sounding and stopped are tested here.
         */
        public Status getStatusEnum(){
            if (Status.pause.name().equals(status)){
                return Status.pause;
            } else if (Status.sounding.name().equals(status)){
                return Status.sounding;
            } else if (Status.stopped.name().equals(status)){
                return Status.stopped;
            }else{
                return Status.unkonwn;
            }
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getRemains() {
            return remains;
        }

        public void setRemains(long remains) {
            this.remains = remains;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Equality and the hash both use token only, so two beans for the same alert compare equal
         * even when their status or remaining time differ. The token of the bean being called must
         * be non-null before equals or hashCode runs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlertBean alertBean = (AlertBean) o;

            return token.equals(alertBean.token);

        }

        @Override
        public int hashCode() {
            return token.hashCode();
        }

        public enum Status{
            pause,stopped,sounding,wait, unkonwn
        }
        /**
         * Each constant pairs with the upper-case string used in the JSON type field, read back
         * through getVal.
         */
        public enum Type{
            alarm("ALARM"),timer("TIMER");
            Type(String val){
                this.val = val;
            }

            private String val;

            public String getVal() {
                return val;
            }
        }
    }
}
