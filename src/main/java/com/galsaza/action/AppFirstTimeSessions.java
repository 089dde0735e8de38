/*
 * Keeps one first-start flag in the private app_status_shared preferences, which the static
 * methods read and write.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class AppFirstTimeSessions implements Serializable {



    public static void setFirstTime(boolean isFirstTime) {
        FirstTimeShared.setFirstTime(isFirstTime);
    }

    public static boolean isFirstTime() {
        return FirstTimeShared.isFirstTime();
    }

    /**
     * The nested holder loads the preferences on first use, not when the outer class loads, so
     * WAApplication.instance must be set by then.
     */
    private static class FirstTimeShared {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences(
                "app_status_shared", Context.MODE_PRIVATE);

        public static void setFirstTime(boolean isFirstTime) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_start", isFirstTime);
            // commit writes the value before returning.
            editor.commit();
        }

        public static boolean isFirstTime() {
            // Reports true until setFirstTime has stored a value.
            return preferences.getBoolean("first_start", true);
        }

    }


}
