/*
 * Keeps an alarm's weekly repeat as seven day flags, "1" for on and "0" for off, indexed 0 to 6.
 * parseSettings reads a colon-separated string and toSettingString writes one. The disabled flag
 * is recomputed on each parse: it is true when no day is on.
 */
package com.galsaza.view.alarm.bean;

import java.util.ArrayList;
import java.util.List;

public class ItemRate {
    private final String offValue = "0";// 关闭
    private final String onValue = "1";// 开启

    private final int dayCount = 7;
    private boolean disabled;
    private List<String> days;

    public ItemRate() {
        super();
        this.disabled = true;
        this.days = new ArrayList<String>();
        disabled = false;
        // Both earlier assignments to disabled are overridden here: all days are off, so a new
        // instance ends up disabled.
        this.parseSettings("0:0:0:0:0:0:0");
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    private void setDay(Integer dayNo, String value) {
        this.days.set(dayNo, value);
    }

    public void enableDay(Integer dayNo) {
        this.setDay(dayNo, onValue);
    }

    public void disableDay(Integer dayNo) {
        this.setDay(dayNo, offValue);
    }

    public String getDay(Integer dayNo) {
        return this.days.get(dayNo);
    }

    public boolean isDayEnabled(Integer dayNo) {
        String dayValue = this.getDay(dayNo);
        return ((dayValue != null) && dayValue.equals(onValue));
    }

    public String toSettingString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.days.size(); i++) {
            buffer.append(this.days.get(i) + ":");
        }
        // Drops the trailing colon; days always holds seven entries after construction, so the
        // buffer is never empty here.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    public void parseSettings(String settings) {
        this.days = new ArrayList<String>();
        // Only the first seven fields are used, and fewer than seven throws. For "1:0:0:0:0:0:1",
        // days 0 and 6 are on and disabled becomes false.
        String[] dayValues = settings.split(":");
        for (int i = 0; i < dayCount; i++) {
            this.days.add(i, dayValues[i]);
        }

        if (this.hasAnyDayEnabled())
            this.setDisabled(false);
        else
            this.setDisabled(true);
    }

    public boolean hasAnyDayEnabled() {
        boolean result = false;
        for (int i = 0; i < this.days.size(); i++) {
            if (this.isDayEnabled(i)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void reset() {
        this.setDisabled(true);
        this.parseSettings("0:0:0:0:0:0:0");
    }

    // true when every day of the week is set
    public boolean isEveryDayEnabled() {
        String settingStr = this.toSettingString();
        // "1:1:1:1:1:1:1" reduces to "" and gives true; "1:0:1:1:1:1:1" leaves "0" and gives
        // false.
        return settingStr.replaceAll(onValue, "").replaceAll(":", "").trim().length() == 0;
    }
}
