/*
 * Settings entry of a label, an integer type and a value, all taken as given by the constructor;
 * the nested interface declares no members.
 */
package com.galsaza.model.newiheartradio;

public class NSettingsItem {

    public static interface IHeartRadioSettingsType {

    }

    public String label;
    public int type;
    public String value;

    public NSettingsItem(String label, int type, String value) {
        this.label = label;
        this.type = type;
        this.value = value;
    }
}
