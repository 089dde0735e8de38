/*
 * Serializable description of a request: url and method start empty, while body stays null until
 * assigned.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHeartRadioRequestItem implements Serializable {
    public String url;
    public String method;
    public byte[] body;

    public NIHeartRadioRequestItem() {
        this.url = "";
        this.method = "";
    }
}
