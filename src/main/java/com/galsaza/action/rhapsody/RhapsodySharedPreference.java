/*
 * Stores Rhapsody account data in Android SharedPreferences through a singleton facade whose
 * methods forward to the nested RhapsodySP. Per-device user info is kept in a file named by
 * joining the device IP and UUID. Plain login credentials go to one of two fixed files, chosen by
 * a type string. Reads fill absent keys with empty strings or false.
 */
package com.galsaza.action.rhapsody;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.utils.StringUtils;

public class RhapsodySharedPreference
{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final RhapsodySharedPreference instance = new RhapsodySharedPreference();

    private RhapsodySharedPreference()
    {
    }

    public static RhapsodySharedPreference getInstance()
    {
        return instance;
    }


    public void saveUserInfo(RhapsodyGetUserInfoItem item, String dev_ip, String dev_uuid)
    {
        RhapsodySP.saveUserInfo(item, dev_ip, dev_uuid);
    }

    public RhapsodyGetUserInfoItem loadUserInfo(String dev_ip, String dev_uuid)
    {
        return RhapsodySP.loadUserInfo(dev_ip, dev_uuid);
    }

    public RhapsodyGetUserInfoItem loadLoginInfo(String type)
    {
        return RhapsodySP.loadLoginInfo(type);
    }

    public void saveLoginInfo(String username, String password, String type)
    {
        RhapsodySP.saveLoginInfo(username, password, type);
    }


    /**
     * Every method reassigns the static preferences field before using it, so the field carries
     * nothing from one call to the next.
     */
    private static class RhapsodySP
    {
        private static SharedPreferences preferences;

        public static RhapsodyGetUserInfoItem loadUserInfo(String dev_ip, String dev_uuid)
        {
            // The file name is dev_ip followed directly by dev_uuid, so "a" with "bc" and "ab"
            // with "c" both open "abc"; mode 0 is Context.MODE_PRIVATE.
            preferences = WAApplication.instance.getSharedPreferences(dev_ip + dev_uuid, 0);
            // A new item is returned even for a device never saved, with every string field "" and
            // isSuspended false.
            RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
            item.username = preferences.getString("username", "");
            item.passwd = preferences.getString("passwd", "");
            item.catalog = preferences.getString("catalog", "");
            item.accessToken = preferences.getString("access_token", "");
            item.refreshToken = preferences.getString("refresh_token", "");
            item.expiresIn = preferences.getString("expires_in", "");
            item.guid = preferences.getString("guid", "");
            item.isSuspended = preferences.getBoolean("isSuspended", false);
            item.state = preferences.getString("state", "");
            return item;
        }

        public static void saveUserInfo(RhapsodyGetUserInfoItem item, String dev_ip, String dev_uuid)
        {
            preferences = WAApplication.instance.getSharedPreferences(dev_ip + dev_uuid, 0);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing first drops any other keys left in this device's file, so after the commit
            // it holds exactly these nine entries.
            editor.clear();
            editor.putString("username", item.username);
            editor.putString("passwd", item.passwd);
            editor.putString("catalog", item.catalog);
            editor.putString("access_token", item.accessToken);
            editor.putString("refresh_token", item.refreshToken);
            editor.putString("expires_in", item.expiresIn);
            editor.putString("guid", item.guid);
            editor.putBoolean("isSuspended", item.isSuspended);
            editor.putString("state", item.state);
            editor.commit();
        }

        public static RhapsodyGetUserInfoItem loadLoginInfo(String type)
        {
            // Only the exact string "Rhapsody" selects the NAPSTER file; any other value selects
            // the ALDILIFE file, and a null type throws NullPointerException.
            if (type.equals("Rhapsody"))
            {
                preferences = WAApplication.instance.getSharedPreferences("NAPSTER_USER_LOGIN_INFO", 0);
            }
            else
            {
                preferences = WAApplication.instance.getSharedPreferences("ALDILIFE_USER_LOGIN_INFO", 0);
            }
            String username = preferences.getString("username", "");
            String passwd = preferences.getString("passwd", "");

            // Stays null unless StringUtils.isEmpty reports both stored values non-empty, so a
            // half-saved pair reads as no login.
            RhapsodyGetUserInfoItem item = null;
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(passwd))
            {
                item = new RhapsodyGetUserInfoItem();
                item.username = username;
                item.passwd = passwd;
            }
            return item;
        }

        public static void saveLoginInfo(String username, String passwd, String type)
        {
            if (type.equals("Rhapsody"))
            {
                preferences = WAApplication.instance.getSharedPreferences("NAPSTER_USER_LOGIN_INFO", 0);
            }
            else
            {
                preferences = WAApplication.instance.getSharedPreferences("ALDILIFE_USER_LOGIN_INFO", 0);
            }
            // Unlike saveUserInfo this does not clear, so only these two keys are overwritten.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username", username);
            editor.putString("passwd", passwd);
            editor.commit();
        }
    }
}
