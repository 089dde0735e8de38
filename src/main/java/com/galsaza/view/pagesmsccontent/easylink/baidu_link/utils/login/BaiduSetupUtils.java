/*
 * Static setup helpers. One pair of methods stores or removes a uid in a private SharedPreferences
 * file through the nested BaiduCurShared holder. Another reports whether any location provider is
 * switched on.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.galsaza.app.WAApplication;

public class BaiduSetupUtils {

    public static void saveDumiUid(String uid) {
        BaiduCurShared.saveDumiUid(uid);
    }

    public static void removeDumiUid(String uid) {
        BaiduCurShared.removeDumiUid(uid);
    }

    /**
     * 检查设备是否有打开 定位功能
     */
    public static boolean isLocationEnabled(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either the network provider or GPS being enabled is enough to return true; the result is
        // false only when both are off.
        return isNetwork || isGps;
    }


    private static class BaiduCurShared {

        /**
         * Built when BaiduCurShared is first loaded, so WAApplication.instance must already be set
         * by then.
         */
        static final SharedPreferences prefs =
                WAApplication.instance.getSharedPreferences("Baidu_sharePreferences_OauthLogin_dumiUid", Context.MODE_PRIVATE);

        public static void saveDumiUid(String uid) {
            SharedPreferences.Editor editor = prefs.edit();
            // Every uid is written under this one fixed key, so each save replaces the previous
            // value; commit writes synchronously before returning.
            editor.putString("Baidu_dumiUid_", uid);
            editor.commit();

        }


        public static void removeDumiUid(String uid) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(uid);
            editor.commit();
        }
    }
}
