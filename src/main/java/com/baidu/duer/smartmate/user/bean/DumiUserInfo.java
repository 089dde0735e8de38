package com.baidu.duer.smartmate.user.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 度秘用户信息。
 */
public class DumiUserInfo {
    /**
     * The JSON uses snake_case keys. Fields stay null when a key is missing.
     */
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
