package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 设备码配对的返回：用户在授权页输入的 user_code。
 */
public class DeviceCodePairReturnPayload extends Payload {
    /**
     * Null when the device omits user_code; show it only when present.
     */
    @SerializedName("user_code")
    private String userCode;

    public String getUserCode() {
        return userCode;
    }
}
