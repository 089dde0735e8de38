/*
 * Intent stack over broadcast bundlers, with a tag that starts out null.
 */
package com.baidu.duer.libcore.bridge.intent;

import com.baidu.duer.libcore.bridge.model.BroadCastModuleBundler;

/**
 * 广播的模块的栈
 */

public class BroadCastIntentStack implements IntentStack<BroadCastModuleBundler>{
    private String tag=null;
}
