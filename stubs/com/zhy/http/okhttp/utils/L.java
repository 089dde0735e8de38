// Stands in for okhttputils' debug logger (com.zhy.http.okhttp.utils.L): hands on to android.util.Log.
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {
    private static volatile boolean debug = false;
    private static volatile String tag = "OkHttp";

    /** Called by OkHttpUtils.debug(String): logs from now on under this tag. */
    public static void enable(String logTag) {
        if (logTag != null) {
            tag = logTag;
        }
        debug = true;
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
