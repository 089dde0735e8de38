/*
 * Broadcast message model that adds a broadcast action, which defaults to send.
 */
package com.baidu.duer.libcore.bridge.model;

/**
 * 发出广播的消息模型
 */

public class BroadCastModuleBundler extends ModuleBundler{
    public enum  BroadCastType{
        /**
         * 广播的类型
         */
        register,send,unRegister
    }

    BroadCastType broadCastType= BroadCastType.send;
}
