/*
 * Lists the three ways a module message can be delivered.
 */
package com.baidu.duer.libcore.bridge.intent;

/**
 * 意图的类型
 */
public enum IntentType {
    /**
     * 意图模式
     */
    activity,
    broadcast,
    service
}
