package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/**
 * The DuerOS login of a speaker. status holds the speaker's answer ("login" or "not login");
 * code is the code the DuerOS login page gave, and the token fields what the token request
 * turned it into (type "access_token" on success).
 */
public class DuerosLoginInfo implements Serializable {
    /**
     * Every field starts as an empty string rather than null, so reads need no null check until
     * something assigns null.
     */
    public String status = "";
    public String code = "";
    public String type = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String tokenType = "";
    public String expiresIn = "";
}
