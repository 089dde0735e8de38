/*
 * Serializable wrapper for one string value, set in the constructor and read through getValue.
 */
package com.galsaza.view.alarm.bean;

import java.io.Serializable;

public class ItemPicker implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    public ItemPicker(String value) {
        super();
        this.value = value;
    }
}
