package com.galsaza.model.tidal;

/**
 * Adds nothing to the base class and carries only the token.
 */
public class TiDalLogoutItem extends TiDalLoginBaseItem {

    // fields the Qobuz/Tidal screens and parsers read and write
    public String msg = "";
}
