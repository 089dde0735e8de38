/*
 * Stores a uuid and a mobile number in the app's preferences. The public static methods forward to
 * a nested class, which writes each value under its own key in one private preferences file.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.xiapu;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class XiaPuUtil {
    public static void saveUuid(String uuid) {
        XiaPuInfoShared.saveUuid(uuid);
    }

    public static void saveMobile(String mobile) {
        XiaPuInfoShared.saveMobile(mobile);
    }

    private static class XiaPuInfoShared {
        /**
         * Built when the nested class is first used, so WAApplication.instance must already be set
         * by then; mode 0 is private to the app.
         */
        static final SharedPreferences prefs =
                WAApplication.instance.getSharedPreferences("XiaPu_sharePreferences_info", 0);
        public static void saveUuid(String uuid){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("XiaPu_uuid_", uuid);
            // commit() writes to storage before returning, on the calling thread.
            editor.commit();
        }
        public static void saveMobile(String mobile){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("XiaPu_mobile_", mobile);
            editor.commit();
        }
    }
}
