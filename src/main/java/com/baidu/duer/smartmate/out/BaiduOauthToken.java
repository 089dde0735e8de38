package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 设备的oauth令牌。
 */
@NotProguard
public class BaiduOauthToken implements Serializable {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * In seconds, counted from when the token was issued, not an absolute time; reads 0 when
     * absent.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
