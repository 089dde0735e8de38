package com.galsaza.model.qobuz;

/**
 * Ids, tokens and flags are all strings here. An unset field is "", not null.
 */
public class QobuzGetUserInfoItem {
    public String userAuthToken = "";
    public String msg = "";
    public String password = "";
    public String username = "";
    public String guid = "";
    public String id = "";
    public String email = "";
    public String login = "";
    public String firstname = "";
    public String lastname = "";
    public String countryCode = "";
    public String languageCode = "";
    public String zone = "";
    public String store = "";
    public String country = "";
    public String avatar = "";
    public String favoritePlaylists = "";
    public String deviceId = "";
}
