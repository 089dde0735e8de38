/*
 * Mutable holder for an alarm source: a name, an integer type and a URI string, set through the
 * constructor or setters. Nothing is validated, and after the empty constructor the strings are
 * null and the type is zero.
 */
package com.galsaza.view.alarm.bean;

public class ItemAlarmSource {
    private String name;
    private int type;

    private String uri;

    public ItemAlarmSource() {
        super();
    }


    public ItemAlarmSource(String name, int type, String uri) {
        super();
        this.name = name;
        this.type = type;
        this.uri = uri;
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

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
