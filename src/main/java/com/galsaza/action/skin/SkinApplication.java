/*
 * Holds the Resources and package name of the loaded skin package, which SkinLoadCallback sets
 * after a successful load, and the Handler its onFailure posts to.
 */
package com.galsaza.action.skin;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class SkinApplication {
    public static String fileSeparator = File.separator;
    // The directory of the skin packages (setting skin.dir, ending in a separator).
    public static String defaultValue = System.getProperty("skin.dir", "");
    public static int skinType = 0;
    private Resources resources = null;
    private String packageName = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating this object,
     * so that thread must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
