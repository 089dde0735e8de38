package com.baidu.duer.libcore.bridge.intent;

import com.baidu.duer.libcore.bridge.model.ModuleBundler;

/**
 * activity 的模块的栈
 */

public class ActivityIntentStack implements IntentStack<ModuleBundler>{

}
