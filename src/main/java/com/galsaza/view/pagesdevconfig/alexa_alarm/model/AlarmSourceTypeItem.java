/*
 * Holds one alarm audio source choice: a display name and an integer type code, which stays -1
 * until setType is called.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

public class AlarmSourceTypeItem extends AlexaAlarmBaseItem {
    private String name;
    private int type = -1;

    public AlarmSourceTypeItem() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
