package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 解绑结果监听器（已废弃的 unbind 使用）。
 */
@NotProguard
public interface IUnbindListener {
    /**
     * With two abstract methods, this cannot be implemented by a lambda.
     */
    void onSuccess();

    void onFail(int errorCode, String errorMessage);
}
