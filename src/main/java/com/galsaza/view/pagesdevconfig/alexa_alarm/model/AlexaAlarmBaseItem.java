package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.io.Serializable;

/**
 * Common base of the Alexa alarm list items (alarms, source types, iHeartRadio entries).
 */
public class AlexaAlarmBaseItem implements Serializable {
    /**
     * No state; subclasses supply the fields that get serialized.
     */
    public AlexaAlarmBaseItem() {
    }
}
