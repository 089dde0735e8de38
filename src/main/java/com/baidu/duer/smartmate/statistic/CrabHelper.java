/*
 * Sets up the crash-reporting SDK with the app, the debug flag and screenshot collection, and tags
 * later reports with a user id through setCrabUid.
 */
package com.baidu.duer.smartmate.statistic;

import android.app.Application;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.duer.libcore.Config;

public class CrabHelper {

    public static void initCrabSdk(Application app) {
        CrabSDK.init(app, "YOUR_CRAB_APP_KEY");
        CrabSDK.setDebugMode(Config.isDebug());
        CrabSDK.setCollectScreenshot(true);
    }

    public static void setCrabUid(String uid) {
        CrabSDK.setUid(uid);
    }

}
