package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

/**
 * 第三方账号配对请求。
 */
public class ThirdPartyPairPayload {
    /**
     * Write-only: set it before sending, and it is serialized as token.
     */
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
