package com.baidu.duer.libcore.bridge.intent;

import com.baidu.duer.libcore.bridge.model.ServiceModuleBundler;

/**
 * 服务的模块的栈
 */

public class ServiceIntentStack implements IntentStack<ServiceModuleBundler>{
}
