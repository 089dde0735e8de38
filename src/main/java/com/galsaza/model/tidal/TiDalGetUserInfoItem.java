package com.galsaza.model.tidal;

/**
 * TIDAL user info. Text fields start empty, while newsletter and facebookUid start as false and 0
 * until set.
 */
public class TiDalGetUserInfoItem {
    public String userId = "";
    public String sessionId = "";
    public String userName = "";
    public String authToken = "";
    public String msg = "";
    public String picture = "";
    public String countryCode = "";
    public String clientId = "";
    public String accessToken = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String created = "";
    public boolean newsletter;
    public String gender = "";
    public String dateOfBirth = "";
    public long facebookUid;
    public String deviceId = "";
    public String userDetail = "";
}
