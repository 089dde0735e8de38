package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Deezer login, user info and logout on the current speaker, sent through its DLNA provider
 * (updateQueueItem, fetchQueue, removeQueue with the service name). Each reply is parsed from
 * the JSON in its "Result" entry.
 */
public class DeezerLoginRequest {
    /**
     * Holds no state; the single instance only groups the calls.
     */
    private static final DeezerLoginRequest instance = new DeezerLoginRequest();

    private DeezerLoginRequest() {
    }

    public static DeezerLoginRequest getInstance() {
        return instance;
    }

    public interface DeezerUserInfoListener {
        void onSuccess(DeezerUserInfoItem item);

        void onFailure(Throwable error);
    }

    /**
     * Always uses the app's current speaker. Without a device or provider the listener gets
     * onFailure, and the caller just returns.
     */
    private static DlnaServiceProvider currentProvider(DeezerUserInfoListener listener) {
        DeviceItem device = WAApplication.instance.currentDevice;
        DlnaServiceProvider provider = device == null ? null : DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
        if (provider == null && listener != null)
            listener.onFailure(new Exception("dlna service is null"));
        return provider;
    }

    private static String result(Map data) {
        Object r = data == null ? null : data.get("Result");
        // A missing Result becomes "". JSONObject rejects that, so the parsers take their error
        // path.
        return r == null ? "" : r.toString();
    }

    /**
     * Logs in; on success the item's account and password are empty, otherwise password holds
     * the speaker's error message.
     */
    public void userLogin(String serviceName, String username, String password, String extra, final DeezerUserInfoListener listener) {
        DlnaServiceProvider provider = currentProvider(listener);
        if (provider == null)
            return;
        provider.updateQueueItem(serviceName, username, password, extra, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                if (listener != null)
                    listener.onSuccess(parseLogin(result(data)));
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null)
                    listener.onFailure(new Exception("User Login Failed."));
            }
        });
    }

    public void getUserInfo(String serviceName, final DeezerUserInfoListener listener) {
        DlnaServiceProvider provider = currentProvider(listener);
        if (provider == null)
            return;
        provider.fetchQueue(serviceName, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                if (listener != null)
                    listener.onSuccess(parseUserInfo(result(data), new DeezerUserInfoItem()));
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null)
                    listener.onFailure(new Exception("Get User Info Failed."));
            }
        });
    }

    public void logout(String serviceName, final DeezerUserInfoListener listener) {
        DlnaServiceProvider provider = currentProvider(listener);
        if (provider == null)
            return;
        provider.removeQueue(serviceName, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                DeezerUserInfoItem item = new DeezerUserInfoItem();
                try {
                    item.msg = new JSONObject(result(data)).optString("msg", "");
                } catch (JSONException e) {
                    // An unparsable reply is passed as onSuccess(null), not onFailure.
                    item = null;
                }
                if (listener != null)
                    listener.onSuccess(item);
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null)
                    listener.onFailure(new Exception("User Logout Failed."));
            }
        });
    }

    /** Missing msg means a user is logged in ("Auto_Define"); other missing fields become "". */
    static <T extends DeezerUserInfoItem> T parseUserInfo(String str, T item) {
        try {
            JSONObject obj = new JSONObject(str);
            item.msg = obj.optString("msg", "Auto_Define");
            item.userName = obj.optString("user_name", "");
            item.userPassword = obj.optString("user_password", "");
            item.accessToken = obj.optString("access_token", "");
            item.time = obj.optString("time", "");
            item.fwCurTime = obj.optString("fw_cur_time", "");
            item.offsetTime = obj.optString("offset_time", "");
            item.listUrl = obj.optString("list_url", "");
            item.deezerSecret = obj.optString("deezer_secret", "");
        } catch (JSONException e) {
            // Unparsable text, an empty Result included, reads as "action timeout" with the other
            // fields untouched.
            item.msg = "action timeout";
        }
        return item;
    }

    /** An error reply ({"code", "message"} or {"error"}) fills account and password. */
    static DeezerLoginUserInfoItem parseLogin(String str) {
        DeezerLoginUserInfoItem item = new DeezerLoginUserInfoItem();
        try {
            JSONObject obj = new JSONObject(str);
            // message wins over error. {"error":"x"} gives account "error" and password "x".
            String message = obj.optString("message", obj.optString("error", ""));
            if (message.length() > 0) {
                item.account = obj.optString("code", "error");
                item.password = message;
                item.msg = message;
                return item;
            }
            // A success reply fills the item as getUserInfo does; account and password are not
            // touched here.
            parseUserInfo(str, item);
        } catch (JSONException e) {
            // Non-JSON text also reads as a failed login, with msg left unset.
            item.account = "error";
            item.password = "User Login Failed.";
        }
        return item;
    }
}
