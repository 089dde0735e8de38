package com.baidu.duer.libcore.bridge.inter;

/**
 * 广播桥接方式
 */
public interface BroadcastModuleBridge extends ModuleBridge {

}
