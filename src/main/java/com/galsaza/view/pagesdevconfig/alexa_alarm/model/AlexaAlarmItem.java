/*
 * Holds the alarm settings that AlexaAlarmPraser.parseAlarm reads: tone count, tone id, prewake
 * and volume, plus the list of alarm entries. Each setting keeps its initial value when the JSON
 * omits it.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.util.ArrayList;
import java.util.List;

public class AlexaAlarmItem extends AlexaAlarmBaseItem {
    int toneCount = -1;
    int toneId = -10000;
    int prewake = -1;
    int volume = -1;
    private List<AlarmStatusInfoItem> alarms = new ArrayList<>();

    public AlexaAlarmItem() {
    }

    public void setToneId(int toneId) {
        this.toneId = toneId;
    }

    public void setPrewake(int prewake) {
        this.prewake = prewake;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Stores the given reference without copying it; parseAlarm passes null here when the array is
     * empty.
     */
    public void setAlarms(List<AlarmStatusInfoItem> alarms) {
        this.alarms = alarms;
    }

    public void setToneCount(int toneCount) {
        this.toneCount = toneCount;
    }

    public List<AlarmStatusInfoItem> getAlarms() {
        return alarms;
    }
}
