package com.galsaza.model.tidal;

/**
 * TIDAL login answer. It holds the username and password beside the session fields.
 */
public class TiDalLoginItem extends TiDalLoginBaseItem {
    public String countryCode = "";
    public String userId = "";
    public String sessionId = "";
    public String status = "";
    public String subStatus = "";
    public String userMessage = "";
    public String msg = "";
    public String username = "";
    public String password = "";
}
