package com.baidu.duer.libcore.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用包信息工具。
 */
public class MobileUtils {

    public static String getPackageName(Context context) {
        return context != null ? context.getPackageName() : null;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never null: gives "" when the context is null, the lookup fails or versionName is unset.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0: no extra package details are requested.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
