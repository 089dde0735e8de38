package com.baidu.duer.smartmate.user.bean;

import java.io.Serializable;

/**
 * 登录用户信息，Java序列化后保存在偏好中。
 */
public class UserInfo implements Serializable {
    /**
     * Fixed at 1 so copies saved in preferences still deserialize after compatible changes.
     * Changing it makes stored copies unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String userName;

    public UserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
