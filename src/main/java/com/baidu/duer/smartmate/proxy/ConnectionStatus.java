package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 连接状态。
 */
@NotProguard
public enum ConnectionStatus {
    /**
     * Declaration order fixes ordinal(), so add new states at the end.
     */
    NONE,
    CONNECTING,
    CONNECTED,
    CONNECTION_FAILED,
    DISCONNECTED
}
