/*
 * Two-outcome listener whose error path, unlike IResponseCallback, carries an int code rather than
 * a long id.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IOauthCallback {
    /**
     * 获取授权code的结果
     *
     * @param code
     */
    void onFinished(String code);

    /**
     * 网络访问错误的结果
     */
    void onError(int errorCode, String message);
}
