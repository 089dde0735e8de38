package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 认证状态（Status）：status 为 0 表示成功。
 */
public class AuthenticationStatusPayload extends Payload {
    /**
     * A missing status also reads 0, which looks like success.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
