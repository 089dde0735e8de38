package com.galsaza.action.newiheartradio;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioLoginBaseItem;

/**
 * Stores, per speaker uuid, the iHeartRadio user the speaker is logged in with and the login
 * (token, account, password) made from this phone, in SharedPreferences files.
 */
public class IHeartRadioSharedPreference {
    private static final IHeartRadioSharedPreference instance = new IHeartRadioSharedPreference();

    /**
     * The order here must match values() and be covered in loadUserInfo: saveUserInfo pairs keys
     * and values by index, so a new field goes into all three at the same position.
     */
    private static final String[] USER_KEYS = {"msg", "status", "profileId", "sessionId", "name", "userName", "userId",
            "accountId", "accountType", "accountLevel", "customRadio", "explicitContent"};

    private IHeartRadioSharedPreference() {
    }

    public static IHeartRadioSharedPreference getInstance() {
        return instance;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Each uuid gets its own file.
     */
    private static SharedPreferences prefs(String name) {
        return WAApplication.instance.getSharedPreferences(name, 0);
    }

    /**
     * Without a current device the uuid is "", so all such calls share one file whose name ends in
     * an underscore.
     */
    private static String currentUuid() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device == null || device.uuid == null ? "" : device.uuid;
    }

    private static String[] values(NIHeartRadioGetUserInfoItem i) {
        return new String[]{i.msg, i.status, i.profileId, i.sessionId, i.name, i.userName, i.userId,
                i.accountId, i.accountType, i.accountLevel, i.customRadio, i.explicitContent};
    }

    public void saveUserInfo(NIHeartRadioGetUserInfoItem item, String uuid) {
        SharedPreferences.Editor editor = prefs("IHEARTRADIO_USER_INFO_" + uuid).edit();
        // Clearing first means a null item wipes the speaker's saved user.
        editor.clear();
        if (item != null) {
            String[] v = values(item);
            for (int i = 0; i < USER_KEYS.length; i++)
                editor.putString(USER_KEYS[i], v[i] == null ? "" : v[i]);
        }
        // commit finishes the write before returning, unlike apply.
        editor.commit();
    }

    /** Never null: a speaker with nothing saved gives an item whose fields are "". */
    public NIHeartRadioGetUserInfoItem loadUserInfo(String uuid) {
        SharedPreferences p = prefs("IHEARTRADIO_USER_INFO_" + uuid);
        NIHeartRadioGetUserInfoItem item = new NIHeartRadioGetUserInfoItem();
        item.msg = p.getString("msg", "");
        item.status = p.getString("status", "");
        item.profileId = p.getString("profileId", "");
        item.sessionId = p.getString("sessionId", "");
        item.name = p.getString("name", "");
        item.userName = p.getString("userName", "");
        item.userId = p.getString("userId", "");
        item.accountId = p.getString("accountId", "");
        item.accountType = p.getString("accountType", "");
        item.accountLevel = p.getString("accountLevel", "");
        item.customRadio = p.getString("customRadio", "");
        item.explicitContent = p.getString("explicitContent", "");
        return item;
    }

    /** The user saved for the current speaker. */
    public NIHeartRadioGetUserInfoItem loadUserInfoFromDevice() {
        return loadUserInfo(currentUuid());
    }

    public void saveLoginInfo(NIHeartRadioLoginBaseItem item, String uuid) {
        SharedPreferences.Editor editor = prefs("IHEARTRADIO_LOGIN_INFO_" + uuid).edit();
        editor.clear();
        if (item != null) {
            editor.putString("token", item.token == null ? "" : item.token);
            // Only an NIHeartLoginItem stores account and password. Other items keep just the
            // token, and loadLoginInfo then returns null for them.
            if (item instanceof NIHeartLoginItem) {
                // putString with null acts like remove, so a null account also leaves
                // loadLoginInfo returning null.
                editor.putString("account", ((NIHeartLoginItem) item).account);
                editor.putString("password", ((NIHeartLoginItem) item).password);
            }
        }
        editor.commit();
    }

    public void saveLoginInfoToDevice(NIHeartRadioLoginBaseItem item) {
        saveLoginInfo(item, currentUuid());
    }

    /** The saved login, or null when no account was saved for the speaker. */
    public NIHeartRadioLoginBaseItem loadLoginInfo(String uuid) {
        SharedPreferences p = prefs("IHEARTRADIO_LOGIN_INFO_" + uuid);
        String account = p.getString("account", "");
        // A saved token with no account still gives null.
        if (account.length() == 0)
            return null;
        NIHeartLoginItem item = new NIHeartLoginItem();
        item.token = p.getString("token", "");
        item.account = account;
        item.password = p.getString("password", "");
        return item;
    }
}
