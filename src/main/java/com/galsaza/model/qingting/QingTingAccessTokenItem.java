/*
 * Holds an access token, its lifetime in seconds and the refresh token, all starting as empty
 * strings or zero.
 */
package com.galsaza.model.qingting;

public class QingTingAccessTokenItem {
    /**
     * Access_token必须包含在Request中，用于验证Client端身份。
     */
    public String accessToken = "";
    /**
     * 表示本次token的有效期，单位为秒。
     */
    public long expiresIn = 0;
    /**
     * Refresh_token必须包含在refresh_access_token的Request中，用于换取新到access_token和refresh_token
     */
    public String refreshToken = "";
}
