package com.baidu.duer.libcore.bridge.intent;

/**
 * 自己的栈
 */

public interface IntentStack<T> {

}
