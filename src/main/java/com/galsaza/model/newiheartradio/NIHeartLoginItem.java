package com.galsaza.model.newiheartradio;

/**
 * A successful iHeartRadio login: the token from the base item plus the account and password it
 * was made with, kept so the login can be repeated.
 */
public class NIHeartLoginItem extends NIHeartRadioLoginBaseItem {
    public String account = "";
    /**
     * Holds the password as it was entered.
     */
    public String password = "";
}
