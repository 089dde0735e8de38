package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 设备下行消息监听器；DLP客户端调用 onMessage，实现方处理 onMessage2。
 */
@NotProguard
public interface IMessageListener {
    void onMessage2(String message);

    /**
     * Forwards to onMessage2, so implementers override only onMessage2. Overriding this method
     * bypasses it.
     */
    default void onMessage(String message) {
        onMessage2(message);
    }
}
