package com.galsaza.model.newiheartradio;

/**
 * The iHeartRadio account a speaker is logged in with. msg and status both hold the speaker's
 * answer: "Auto_Define" when a user is logged in, "not login" or "action timeout" otherwise.
 */
public class NIHeartRadioGetUserInfoItem {
    /**
     * Every field starts as "", so a missing value and an empty one look the same. Only status or
     * msg tells whether a user is logged in.
     */
    public String explicitContent = "";
    public String msg = "";
    public String profileId = "";
    public String name = "";
    public String sessionId = "";
    public String customRadio = "";
    public String status = "";
    public String userName = "";
    public String userId = "";
    public String accountType = "";
    public String accountLevel = "";
    public String accountId = "";
}
