/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface LogoutAccountCallback {
    /**
     * 账户已退出
     */
    void onComplete();

}
