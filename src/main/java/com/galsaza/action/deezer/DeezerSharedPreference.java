/*
 * Stores and reads Deezer account data in Android SharedPreferences, scoped per playback device by
 * that device's UUID. A singleton facade forwards to a private static helper, which opens the
 * preference file anew on every call. A file named uuid + "deezer" holds the full session fields,
 * and a separate file named uuid + "DEEZER_USER_LOGIN_INFO" holds only the login name and
 * password. Methods that take no UUID read it from the application's current device. When there is
 * no device or its UUID is empty, they do nothing or return null.
 */
package com.galsaza.action.deezer;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils;

public class DeezerSharedPreference {

    /**
     * Created eagerly. The class holds no instance state, so the singleton only groups the
     * methods.
     */
    private static final DeezerSharedPreference instance = new DeezerSharedPreference();

    public static DeezerSharedPreference getInstance() {
        return instance;
    }

    private DeezerSharedPreference() {
    }

    // 保存用户信息
    public void saveUserInfo(DeezerUserInfoItem userItem, String uuid) {
        DeezerSP.saveUserInfo(userItem, uuid);
    }

    /**
     * Skips the save silently when no device is selected or its UUID is empty, so callers get no
     * sign that nothing was stored.
     */
    public void saveUserInfoForCurrentDevice(DeezerUserInfoItem userItem) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            String uuid = deviceItem.deviceInfoExt.getUuid();
            if (uuid != null && uuid.length() != 0) {
                saveUserInfo(userItem, uuid);
            }
        }
    }

    /**
     * Returns null when there is no current device or UUID. Otherwise loadUserInfo always returns
     * an item, with empty strings for fields that were never saved.
     */
    public DeezerUserInfoItem getCurrentUserInfo() {
        DeezerUserInfoItem item = null;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            String uuid = deviceItem.deviceInfoExt.getUuid();
            if (uuid != null && uuid.length() != 0) {
                item = loadUserInfo(uuid);
            }
        }
        return item;
    }

    // 获取用户信息
    public DeezerUserInfoItem loadUserInfo(String uuid) {
        return DeezerSP.loadUserInfo(uuid);
    }

    // 获取登录用户信息
    public DeezerUserInfoItem getLoginInfo() {
        return DeezerSP.loadLoginInfo();
    }

    // 保存登录信息
    public void saveLoginInfo(String userName, String password) {
        DeezerSP.saveLoginInfo(userName, password);
    }

    private static class DeezerSP {

        /**
         * Every method reassigns this before use, so it only ever points at the file the latest
         * call opened.
         */
        private static SharedPreferences prefs;

        public static DeezerUserInfoItem loadUserInfo(String uuid) {
            // Mode 0 is Context.MODE_PRIVATE. Missing keys default to empty strings rather than
            // null.
            prefs = WAApplication.instance.getSharedPreferences(uuid + "deezer", 0);
            DeezerUserInfoItem item = new DeezerUserInfoItem();
            item.userName = prefs.getString("user_name", "");
            item.userPassword = prefs.getString("user_password", "");
            item.accessToken = prefs.getString("access_token", "");
            item.time = prefs.getString("time", "");
            item.fwCurTime = prefs.getString("fw_cur_time", "");
            item.offsetTime = prefs.getString("offset_time", "");
            item.listUrl = prefs.getString("list_url", "");
            item.deezerSecret = prefs.getString("deezer_secret", "");
            return item;
        }

        public static void saveUserInfo(DeezerUserInfoItem item, String uuid) {
            prefs = WAApplication.instance.getSharedPreferences(uuid + "deezer", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first makes the file hold exactly this item's eight fields. commit writes
            // synchronously, and its boolean result is not checked.
            editor.clear();
            editor.putString("user_name", item.userName);
            editor.putString("user_password", item.userPassword);
            editor.putString("access_token", item.accessToken);
            editor.putString("time", item.time);
            editor.putString("fw_cur_time", item.fwCurTime);
            editor.putString("offset_time", item.offsetTime);
            editor.putString("list_url", item.listUrl);
            editor.putString("deezer_secret", item.deezerSecret);
            editor.commit();
        }

        public static DeezerUserInfoItem loadLoginInfo() {
            DeezerUserInfoItem userInfo = null;
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                String uuid = deviceItem.deviceInfoExt.getUuid();
                if (uuid != null && uuid.length() != 0) {
                    prefs = WAApplication.instance.getSharedPreferences(uuid + "DEEZER_USER_LOGIN_INFO", 0);
                    String userName = prefs.getString("user_name", "");
                    String userPassword = prefs.getString("user_password", "");
                    // Both name and password must be non-empty; otherwise null is returned rather
                    // than a half-filled item.
                    if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(userPassword)) {
                        userInfo = new DeezerUserInfoItem();
                        userInfo.userName = userName;
                        userInfo.userPassword = userPassword;
                    }
                }
            }
            return userInfo;

        }

        public static void saveLoginInfo(String userName, String password) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                String uuid = deviceItem.deviceInfoExt.getUuid();
                if (uuid != null && uuid.length() != 0) {
                    prefs = WAApplication.instance.getSharedPreferences(uuid + "DEEZER_USER_LOGIN_INFO", 0);
                    // Unlike saveUserInfo, this does not clear the file, so only these two keys
                    // are overwritten.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("user_name", userName);
                    editor.putString("user_password", password);
                    editor.commit();
                }
            }
        }


    }

}
