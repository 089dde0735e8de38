/*
 * Keeps the current skin type, skin package path and skin package name in the private
 * "skin_sharedPref" file. SkinLoadCallback writes all three after a successful load, and
 * ResourcesUtils reads the type.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

/**
 * @ClassName: SkinColorSessions
 * @Description: 皮肤类型、路径、packagename会话
 */
public class SkinColorSessions implements Serializable {

    public static String apkCopyState = "apk_copy_states";

    /**
     * Every method reaches preferences through WAApplication.instance, so it must be set before
     * any call.
     */
    public static WAApplication getApplication() {
        return WAApplication.instance;
    }

    public static void setSkinType(int flag) {
        Context ct = getApplication();
        SharedPreferences sp = getApplication().getSharedPreferences(
                "skin_sharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("skin_type", flag);
        // commit writes synchronously; each setter opens the file afresh and writes only its own
        // key.
        edit.commit();
    }

    public static int getSkinType() {
        Context ct = getApplication();
        SharedPreferences sp = getApplication().getSharedPreferences(
                "skin_sharedPref", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved; ResourcesUtils.getSkinColor forces "color_normal"
        // to white in that case.
        int flag = sp.getInt("skin_type", 0);
        return flag;
    }

    public static void setSkinPath(String skinPath) {
        Context ct = getApplication();
        SharedPreferences sp = getApplication().getSharedPreferences(
                "skin_sharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("skin_path", skinPath);
        edit.commit();
    }

    public static void setSkinPackageName(String skinPackageName) {
        Context ct = getApplication();
        SharedPreferences sp = getApplication().getSharedPreferences(
                "skin_sharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("skin_packname", skinPackageName);
        edit.commit();
    }

}
