/*
 * Deprecated login listener for three outcomes: a received code, a success with the user name, or
 * an error id and message.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@Deprecated
@NotProguard
public interface ILoginAdaptor {
    @Deprecated
    void onOauthCodeRecieved(String code);

    void onLoginSuccess(String userName);

    void onLoginError(long msgId, String msg);
}
