package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.google.gson.annotations.SerializedName;

/**
 * 校验用户请求。
 */
public class VerifyUserPayload {
    /**
     * Sent as user_id; there is no getter, so set it before serializing.
     */
    @SerializedName("user_id")
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
