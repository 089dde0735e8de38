package com.baidu.duer.libcore.bridge.inter;

/**
 * 模块桥接器 接口集合
 */
@ModuleEvent
public interface ModuleBridge {

}
