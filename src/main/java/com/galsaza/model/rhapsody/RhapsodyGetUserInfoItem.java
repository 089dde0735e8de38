package com.galsaza.model.rhapsody;

/**
 * Napster (Rhapsody) login result. expiresIn is kept as a string, not a number.
 */
public class RhapsodyGetUserInfoItem {
    public String accessToken = "";
    public String msg = "";
    public String username = "";
    public String state = "";
    public String userId = "";
    public String catalog = "";
    public String refreshToken = "";
    public String expiresIn = "";
    public String guid = "";
    public boolean isSuspended;
    public String passwd = "";
    public boolean restricted;
    public String key = "";
}
