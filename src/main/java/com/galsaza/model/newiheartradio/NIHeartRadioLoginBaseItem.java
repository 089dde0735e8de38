/*
 * Holds one login token, starting as an empty string rather than null.
 */
package com.galsaza.model.newiheartradio;

public class NIHeartRadioLoginBaseItem {

    public String token;

    public NIHeartRadioLoginBaseItem(){
        this.token = "";
    }

}
