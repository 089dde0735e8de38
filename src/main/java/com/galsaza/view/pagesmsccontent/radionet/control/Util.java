/*
 * Keeps RadioNet account data in the private "radionetconfig" preferences and runs login and
 * logout calls against the RadioNet partner API. login and logout post a form containing the API
 * key, plus an Accept-Language header. Their callbacks update the stored state and post a Message
 * through MessObservable, with what set to 1 for login and 2 for logout. getCredentials and
 * getState read the saved username, password and state back. A separate static LocationListener
 * records the most recent Location, which getLastLocation returns.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

import com.galsaza.utils.HttpHeaderUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Util {

    /**
     * Platform line separator, read once from the system properties when the class loads.
     */
    public static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    /**
     * 保存RadioNet密码和账号到SharedPreferences
     */
    public static void saveCredentials(Context context, String login, String password) {
        // Credentials and state share one preferences file, so these keys must match the ones read
        // in getCredentials.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "radionetconfig", context.MODE_PRIVATE).edit();
        editor.putString("username", login);
        editor.putString("password", password);
        // commit writes synchronously before returning, and its boolean result is not checked
        // here.
        editor.commit();
    }

    /**
     * 保存用户状态
     */
    public static void saveState(Context context, String state) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "radionetconfig", context.MODE_PRIVATE).edit();
        editor.putString("state", state);
        editor.commit();
    }

    /**
     * 取回用户密码和账号
     */
    public static HashMap<String, String> getCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("radionetconfig",
                context.MODE_PRIVATE);
        // A missing key comes back as an empty string, so the returned map always holds both the
        // "username" and "password" entries.
        String login = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        HashMap<String, String> credentials = new HashMap();
        credentials.put("username", login);
        credentials.put("password", password);
        return credentials;
    }

    /**
     * 取回用户状态
     */
    public static String getState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("radionetconfig",
                context.MODE_PRIVATE);
        // With no saved state the user counts as logged out, the same value that logout writes.
        String state = prefs.getString("state", "logout");
        return state;
    }

    /**
     * RadioNet 登录接口
     *
     * @param login    用户名
     * @param password 密码
     */
    public static void login(final Context context, final String login, final String password) {
        // The form body carries login, password and apikey, and the language header goes alongside
        // it.
        String url = RadioNetGetData.baseUrl() + "/info/partner_v3/user/login";
        List<OkHttpUtils.Param> bodyParams = new ArrayList<>();
        bodyParams.add(new OkHttpUtils.Param("login", login));
        bodyParams.add(new OkHttpUtils.Param("password", password));
        bodyParams.add(new OkHttpUtils.Param("apikey", RadioNetGetData.apiKey));
        List<OkHttpUtils.Param> headers = new ArrayList<>();
        headers.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                if (info == null) {
                    return;
                }
                OkHttpResponseItem httpItem = (OkHttpResponseItem) info;
                // A status of 400 or above, such as 401, ends the callback silently. No message is
                // posted and nothing is saved, so the stored state stays as it was.
                if (httpItem == null || httpItem.code >= 400) {
                    return;
                }
                String response = httpItem.body;
                // Observers receive what = 1 with a map holding the login, the password under the
                // key "pass", and the login state.
                Message message = new Message();
                message.what = 1;
                HashMap hashMap = new HashMap<String, String>();
                hashMap.put("login", login);
                hashMap.put("pass", password);
                hashMap.put("state", UserState.LOGIN);
                message.obj = hashMap;
                MessObservable.getInstance().postMessage(message);
                // Credentials and state are persisted only after observers have been notified, and
                // only on a status below 400.
                saveCredentials(context, login, password);
                saveState(context, UserState.LOGIN);
            }

            @Override
            public void onError2(Exception reason) {
                reason.printStackTrace();
            }
        }, headers, bodyParams);
    }

    /**
     * RadioNet 登出接口
     */
    public static void logout(final Context context) {
        String url = RadioNetGetData.baseUrl() + "/info/partner_v3/user/logout";
        List<OkHttpUtils.Param> bodyParams = new ArrayList<>();
        bodyParams.add(new OkHttpUtils.Param("apikey", RadioNetGetData.apiKey));
        List<OkHttpUtils.Param> headers = new ArrayList<>();
        headers.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                if (info == null) {
                    return;
                }
                OkHttpResponseItem httpItem = (OkHttpResponseItem) info;
                if (httpItem == null) {
                    return;
                }
                String response = httpItem.body;
                // Any response, whatever its status code, counts as a logout. The state is set to
                // "logout" before observers get what = 2, which carries no payload object.
                saveState(context, "logout");
                Message message = new Message();
                message.what = 2;
                MessObservable.getInstance().postMessage(message);
            }

            @Override
            public void onError2(Exception reason) {
                // A failed request still marks the user as logged out locally, so a network error
                // does not leave the stored state at login.
                saveState(context, "logout");
            }
        }, headers, bodyParams);
    }

    /**
     * 最近一次收到的定位结果
     */
    static Location lastLocation = null;

    /**
     * Each fix delivered to onLocationChanged replaces lastLocation, which getLastLocation reads.
     * The status and provider-enabled callbacks do nothing.
     */
    public static final LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            lastLocation = location;
            readLocation(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
            // Disabling a provider does not clear lastLocation, so getLastLocation keeps returning
            // the previous fix.
            readLocation(null);
        }
    };

    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Copies latitude and longitude into locals and returns the location unchanged. For null
     * input, as from onProviderDisabled, both stay 0 and null is returned.
     */
    private static Location readLocation(Location location) {
        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return location;
    }
}
