// Stands in for the Baidu Crab crash-reporting SDK (com.baidu.crabsdk): a plain stand-in that keeps
// its settings and reports nothing anywhere.
package com.baidu.crabsdk;

import android.app.Application;
import android.util.Log;

/**
 * Crash reporting stand-in; nothing leaves the device.
 */
public class CrabSDK {
    private static String appKey;
    private static boolean debugMode;
    private static boolean collectScreenshot;
    private static String uid;

    public static void init(Application app, String key) {
        // Only keeps the key in this stub, while the real SDK sets up crash reporting here.
        appKey = key;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setCollectScreenshot(boolean collect) {
        collectScreenshot = collect;
    }

    public static void setUid(String userId) {
        uid = userId;
        if (debugMode) {
            Log.d("CrabSDK", "uid set for " + appKey);
        }
    }
}
