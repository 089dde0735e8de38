package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 账号登录相关回调接口<br>
 */
@NotProguard
public interface ILoginCallback {
    /**
     * 用户登录失败结果。
     */
    void onError(int code, String msg);


    /**
     * 用户登录取消结果。
     */
    void onCancel();

    /**
     * 用户登录完成结果。
     */
    void onCompleted();
}
