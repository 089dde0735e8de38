// Stands in for okhttputils' debug logger (com.zhy.http.okhttp.utils.L): hands on to android.util.Log.
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {
    private static volatile boolean debug = false;
    private static volatile String tag = "OkHttp";

    /** Called by OkHttpUtils.a(String): logs from now on under this tag. */
    public static void enable(String logTag) {
        if (logTag != null) {
            tag = logTag;
        }
        debug = true;
    }

    public static void a(String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
