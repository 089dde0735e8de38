package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * The Alexa login of a speaker. status holds the speaker's answer ("login" or "not login");
 * authCode is the code the Amazon login page gave, and the token
 * fields what the token request turned it into (tokenType "access_token" on success).
 */
public class AmazonLoginInfo implements Serializable {
    /**
     * An unanswered status stays "", which is neither "login" nor "not login".
     */
    public String status = "";
    public String authCode = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String tokenType = "";
}
