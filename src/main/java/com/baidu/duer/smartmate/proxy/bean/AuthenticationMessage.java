package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 认证结果：status 为 0 表示验证成功。
 */
@NotProguard
public class AuthenticationMessage {
    private int status;
    private String message;

    public AuthenticationMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only status 0 is success; any other value, negative included, fails.
     * ControllerManager.dispatch applies the same 0 check.
     */
    public boolean isVerifySucc() {
        return status == 0;
    }
}
