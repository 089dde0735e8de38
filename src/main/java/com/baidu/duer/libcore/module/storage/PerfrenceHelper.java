/*
 * Wraps one private SharedPreferences file, offering string and boolean reads plus string writes
 * and key removal. The file name is set through setPreferenceName. Every access goes through
 * getPreferences, which throws an Error when no name has been set or the context is null. So
 * setPreferenceName must run during application start, before any other call.
 */
package com.baidu.duer.libcore.module.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreference的工具类。
 */
public class PerfrenceHelper {

    private static String preferenceName = null;

    private PerfrenceHelper() {
    }

    public static void setPreferenceName(String name) {
        preferenceName = name;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, and that flag is
        // passed back to the caller.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context,
                                            String key,
                                            String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context,
                                     String key,
                                     boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        checkInitialized(context);
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return context.getSharedPreferences(preferenceName, 0);
    }

    private static void checkInitialized(Context context) {
        if (TextUtils.isEmpty(preferenceName)) {
            throw new Error("PerfrenceHelper must be "
                    + " initialize in application before use ");
        }
        if (context == null) {
            throw new Error("context is empty!!");
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(key);
        // The commit result is discarded, so callers cannot tell whether the removal was
        // persisted.
        editor.commit();
    }
}
