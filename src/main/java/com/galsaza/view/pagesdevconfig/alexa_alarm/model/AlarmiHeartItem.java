/*
 * Alarm item subtype holding one private title field, initialized empty.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

public class AlarmiHeartItem extends AlexaAlarmBaseItem {
    private String title = "";
}
