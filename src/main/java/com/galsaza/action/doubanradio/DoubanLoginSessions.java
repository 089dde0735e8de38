/*
 * Keeps the Douban username and password in static fields and persists them to a private
 * SharedPreferences file through the nested helper, which packs both into one string joined by a
 * delimiter. The loader reads that string back and splits it.
 */
package com.galsaza.action.doubanradio;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class DoubanLoginSessions {

    public static String username = "";
    public static String password = "";

    public static void saveCredentials(String user, String passwd) {
        username = user;
        password = passwd;
        DoubanShared.saveCredentials(user, passwd);
    }

    /**
     * Resets only the static fields. The stored preference entry stays, so loadCredentials still
     * returns the last saved pair.
     */
    public static void clearCredentials(){
        username = "";
        password = "";
    }

    public static String[] loadCredentials() {
        return DoubanShared.loadCredentials();
    }

    private static class DoubanShared {

        final static SharedPreferences preferences = WAApplication.instance.getSharedPreferences("douban_shared", 0);

        public static void saveCredentials(String user, String passwd) {
            SharedPreferences.Editor editor = preferences.edit();
            String value = user + "#EXT_ASSERT#" + passwd + "#EXT_ASSERT#";
            editor.putString("#EXT_ASSERT#", value);
            editor.commit();
        }

        public static String[] loadCredentials() {
            String str = preferences.getString("#EXT_ASSERT#", null);
            if (str == null) {
                return new String[]{"", ""};
            }
            // String.split drops trailing empty pieces, so "bob" with an empty password yields
            // just {"bob"}. Callers must not assume two elements.
            String[] list = str.split("#EXT_ASSERT#");
            return list;
        }
    }
}
