package com.baidu.duer.libcore.bridge.inter;

/**
 * 服务的桥接接口
 */

public interface ServiceModuleBridge extends ModuleBridge {

}
