package com.baidu.duer.smartmate.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.baidu.duer.libcore.Config;

/**
 * SDK 通用工具。
 */
public class DuUtils {

    public static boolean isDebug() {
        return Config.isDebug();
    }

    /**
     * True when the system location switch is on (GPS or network provider on older systems).
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // A null service is treated as location off.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // LocationManager.isLocationEnabled exists only from API 28. Older systems are checked per
        // provider.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
