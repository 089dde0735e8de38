/*
 * Callback that receives the throwable when the app crashes.
 */
package com.baidu.duer.libcore.error;

/**
 * 崩溃回调
 */

public interface OnCrashHandle {

    void onCrash(Throwable throwable);
}
