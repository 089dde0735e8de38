package com.galsaza.model.rhapsody;

public class RhapsodyGetUserInfoItem {
    public String accessToken = "";
    public String userName = "";
    public String msg = "";
    public String username = "";
    public String state = "";
    public String userId = "";
    public String password = "";
    public String catalog = "";
    public String refreshToken = "";
    public String expiresIn = "";
    public String guid = "";
    public boolean isSuspended;
    public String status = "";
    public String passwd = "";
    public boolean restricted;
    public String key = "";
}
