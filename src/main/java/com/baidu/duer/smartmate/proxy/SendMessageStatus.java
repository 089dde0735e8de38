package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 消息发送结果。
 */
@NotProguard
public enum SendMessageStatus {
    /**
     * ControllerManager.notifySendMessageHandlers hands one of these, with the message, to every
     * handler.
     */
    SUCCESS,
    UNKNOWN,
    DISCONNECTED,
    UNVERIFIED
}
