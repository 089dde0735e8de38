/*
 * Service message model that adds a bind flag, BIND_AUTO_CREATE by default, and a bind switch that
 * starts enabled.
 */
package com.baidu.duer.libcore.bridge.model;

/**
 * 发出服务的消息模型
 */

public class ServiceModuleBundler extends ModuleBundler{
    public enum  ServiceFlag {
        /**
         * 绑定机制
         */
        BIND_AUTO_CREATE, BIND_DEBUG_UNBIND, BIND_NOT_FOREGROUND
    }

    ServiceFlag serviceFlag= ServiceFlag.BIND_AUTO_CREATE;

        boolean bindEnabled=true;
}
