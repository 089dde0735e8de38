package org.printlog;

import android.util.Log;

/**
 * Logger of the UPnP search, queue parsing and media-server code; every call goes to the Android
 * log under the caller's tag.
 */
public class LogsUpnpSearchUtil {

    public static void debug(String tag, String msg) {
        // String.valueOf logs a null message as "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
