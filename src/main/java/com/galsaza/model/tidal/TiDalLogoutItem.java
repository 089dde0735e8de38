package com.galsaza.model.tidal;

/**
 * Adds nothing to the base class and carries only the token.
 */
public class TiDalLogoutItem extends TiDalLoginBaseItem {

}
