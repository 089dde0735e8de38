package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 连接状态监听器。
 */
@NotProguard
public interface IConnectionListener {
    void onConnected();

    /**
     * Has no default, so implementers must handle it alongside onConnected.
     */
    void onLocalConnected();

    void onConnectionFailed();

    void onDisconnected();
}
