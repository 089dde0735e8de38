/*
 * Reports whether external storage is mounted and where the app's external cache directory is;
 * ConsoleLogger uses both to choose its log location.
 */
package com.baidu.duer.libcore.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储工具类.
 */
public class Storage {

    private Context context;

    public Storage(Context context) {
        this.context = context;
    }

    /**
     * 判断SDCard是否可用
     */
    public boolean isExternalStorageMounted() {
        // Any exception from the state query is logged and treated as not mounted.
        try {
            return (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()));
        } catch (Exception exception) {
            ConsoleLogger.logThrowableWithMessage(TimeUtil.class,
                    "npe-on-environment-getexternalstoragestate", exception);
        }

        return false;
    }


    public String getExternalCacheDirPath(Context context) {
        // Uses the argument rather than the stored context, and returns null for a null context or
        // an unavailable directory.
        if (context == null) {
            return null;
        }
        File cacheFileDir = context.getExternalCacheDir();
        return (cacheFileDir == null) ? null : cacheFileDir.getPath();
    }
}
