package com.galsaza.model.newiheartradio;

public class NIHeartRadioGetUserInfoItem {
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
}
