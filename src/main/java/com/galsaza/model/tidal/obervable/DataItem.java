package com.galsaza.model.tidal.obervable;

/**
 * Payload of a MessageItem: selected is the login status (false after a logout), text the user
 * info that came with a login.
 */
public class DataItem {

    public boolean selected = false;
    /**
     * text has no default and may be null.
     */
    public String text;
}
