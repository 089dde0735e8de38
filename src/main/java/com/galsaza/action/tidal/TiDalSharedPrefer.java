/*
 * Stores login credentials and user session details in Android SharedPreferences, with a separate
 * set of files for each uuid key. The public singleton methods delegate to the private TiDalShared
 * helper. That helper writes with commit and reads values back into fresh model objects, filling
 * in defaults when nothing is stored. Login data and user data live in separate files, named by
 * appending tidal_login_info or tidal_login_status to the uuid.
 */
package com.galsaza.action.tidal;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;

public class TiDalSharedPrefer {
    private static TiDalSharedPrefer instance = null;

    /**
     * 单例模式，初始化类
     * @return
     */
    public static TiDalSharedPrefer getInstance() {
        // Created lazily on the first call; the object holds no state of its own, since all data
        // lives in SharedPreferences.
        if (instance == null) {
            instance = new TiDalSharedPrefer();
        }
        return instance;
    }
    /**
     * 保存登录信息
     * @param uuid
     * @param loginItem
     */
    public void saveLoginInfo(String uuid, TiDalLoginBaseItem loginItem) {
        TiDalShared.saveLoginInfo(uuid, loginItem);
    }
    /**
     * 加载登录信息
     * @param uuid
     */
    public TiDalLoginBaseItem loadLoginInfo(String uuid) {
        TiDalLoginBaseItem loginItem = TiDalShared.loadLoginInfo(uuid);
        return loginItem;
    }

    public void saveUserInfo(String uuid, TiDalGetUserInfoItem loginItem) {
        // Nothing is saved while no device is selected, but when one is, the data goes under the
        // uuid passed in, not the current device's uuid.
        if (WAApplication.instance.currentDevice != null) {
            TiDalShared.saveUserInfo(uuid, loginItem);
        }
    }

    public TiDalGetUserInfoItem getUserInfo() {
        DeviceItem due = WAApplication.instance.currentDevice;
        // With no current device this returns null; otherwise it reads what was saved under that
        // device's uuid.
        if (due == null)
            return null;
        else {
            return getUserInfoById(due.uuid);
        }
    }

    public TiDalGetUserInfoItem getUserInfoById(String id) {
        // A null id yields null; any other id yields a non-null item, filled with defaults when
        // nothing was saved.
        if (id == null)
            return null;
        return TiDalShared.loadUserInfo(id);
    }

    /**
     * 获取本地化的信息类
     */
    private static class TiDalShared {
        /**
         * 保存登录信息
         * @param key
         * @param loginItem
         */
        public static void saveLoginInfo(String key, TiDalLoginBaseItem loginItem) {
            // The file name is the key plus a suffix, for example key abc opens
            // abctidal_login_info, so each uuid gets its own file.
            SharedPreferences sp = WAApplication.instance.getSharedPreferences(key + "tidal_login_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The cast requires loginItem to be a TiDalLoginItem; any other subtype throws
            // ClassCastException here.
            editor.putString("COUNTRYCODE", ((TiDalLoginItem)loginItem).countryCode);
            editor.putString("LOC_USERNAME", ((TiDalLoginItem)loginItem).username);
            editor.putString("LOC_USERPWD", ((TiDalLoginItem)loginItem).password);
            // commit writes the values synchronously before returning.
            editor.commit();
        }
        /**
         * 加载登录信息
         * @param key
         * @return
         */
        public static TiDalLoginBaseItem loadLoginInfo(String key) {
            SharedPreferences sp = WAApplication.instance.getSharedPreferences(key + "tidal_login_info", Context.MODE_PRIVATE);
            TiDalLoginItem mItem = new TiDalLoginItem();
            // Missing entries fall back to US and empty strings, so a uuid that was never saved
            // cannot be told apart from a saved empty login.
            mItem.countryCode = sp.getString("COUNTRYCODE", "US");
            mItem.username = sp.getString("LOC_USERNAME", "");
            mItem.password = sp.getString("LOC_USERPWD", "");

            return mItem;
        }

        /**
         * 保存用户信息
         * @param key
         * @param loginItem
         */
        public static void saveUserInfo(String key, TiDalGetUserInfoItem loginItem) {
            // Kept apart from the login data, for example key abc uses abctidal_login_status.
            SharedPreferences sp = WAApplication.instance.getSharedPreferences(key + "tidal_login_status", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("USER_NAME", loginItem.userName);
            editor.putString("USER_ID", loginItem.userId);
            editor.putString("SESSION_ID", loginItem.sessionId);
            editor.putString("USER_COUNTRYCODE", loginItem.countryCode);
            editor.commit();
        }
        /**
         * 加载用户信息
         * @return
         */
        public static TiDalGetUserInfoItem loadUserInfo(String key) {
            SharedPreferences sp = WAApplication.instance.getSharedPreferences(key + "tidal_login_status", Context.MODE_PRIVATE);

            TiDalGetUserInfoItem mItem = new TiDalGetUserInfoItem();

            String name = sp.getString("USER_NAME", "");
            String id = sp.getString("USER_ID", "");
            String session = sp.getString("SESSION_ID", "");
            // Uses the same defaults as the login data: empty strings, and US for the country.
            String countryCode = sp.getString("USER_COUNTRYCODE", "US");
            mItem.sessionId = session;
            mItem.userId = id;
            mItem.userName = name;
            mItem.countryCode = countryCode;

            return mItem;
        }

    }
}
