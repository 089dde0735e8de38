/*
 * Holds one alarm entry as filled by AlexaAlarmPraser.parseStatus: an integer id that stays -1
 * until set, and text fields that start as empty strings. Getters return null only if a setter was
 * given null. Only time, local time and label can be read back.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

public class AlarmStatusInfoItem extends AlexaAlarmBaseItem {
    private int id = -1;
    private String time = "";
    /**
     * Keeps the raw LocalTime text when it cannot be reformatted, and the reformatted text
     * otherwise.
     */
    private String localTime = "";
    private String type = "";
    private String status = "";
    private String repeat = "";
    private String label = "";

    public AlarmStatusInfoItem() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTime() {
        return time;
    }

    public String getLocalTime() {
        return localTime;
    }

    public String getLabel() {
        return label;
    }
}
