package com.galsaza.action.newiheartradio;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioLoginBaseItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * iHeartRadio login, user info and logout on a speaker, sent through its DLNA provider
 * (updateQueueItem, fetchQueue, removeQueue with the service name). Each reply is parsed from
 * the JSON in its "Result" entry.
 */
public class NIHeartRadioLoginRequest {
    private static final NIHeartRadioLoginRequest instance = new NIHeartRadioLoginRequest();

    private NIHeartRadioLoginRequest() {
    }

    public static NIHeartRadioLoginRequest getInstance() {
        return instance;
    }

    public interface IGetUserInfoListener {
        void onUserInfo(NIHeartRadioGetUserInfoItem item);

        void onError(Throwable error);
    }

    public interface IUserLoginListener {
        void onLoginResult(NIHeartRadioLoginBaseItem item);

        void onError(Throwable error);
    }

    private static DlnaServiceProvider provider(DeviceItem device) {
        // A null device and a uuid with no provider both end here as null, and every caller then
        // reports "dlna service is null" without sending anything.
        return device == null ? null : DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
    }

    private static String result(Map data) {
        Object r = data == null ? null : data.get("Result");
        // A missing map or "Result" entry gives "", which new JSONObject rejects with
        // JSONException, so callers fall into their catch branch rather than seeing a null.
        return r == null ? "" : r.toString();
    }

    /** Logs in; a failed login gives an item with an empty token. */
    public void loginWithCredentials(DeviceItem device, String serviceName, String account, String password, String extra, final IUserLoginListener listener) {
        DlnaServiceProvider pro = provider(device);
        if (pro == null) {
            if (listener != null)
                listener.onError(new Exception("dlna service is null"));
            return;
        }
        pro.updateQueueItem(serviceName, account, password, extra, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                NIHeartLoginItem item = new NIHeartLoginItem();
                try {
                    JSONObject obj = new JSONObject(result(data));
                    // The token is taken from "token", else "sessionId", else ""; an empty token
                    // is how a failed login shows up, since only transport errors reach onError.
                    item.token = obj.optString("token", obj.optString("sessionId", ""));
                } catch (JSONException e) {
                    item.token = "";
                }
                if (listener != null)
                    listener.onLoginResult(item);
            }

            @Override
            public void onError(Throwable error) {
                // The provider's error is dropped; the listener only gets this fixed message.
                if (listener != null)
                    listener.onError(new Exception("User Login Failed."));
            }
        });
    }

    /** Logs the speaker's user out (removeQueue); the item carries the answer's msg as token. */
    public void login(DeviceItem device, String serviceName, final IUserLoginListener listener) {
        DlnaServiceProvider pro = provider(device);
        if (pro == null) {
            if (listener != null)
                listener.onError(new Exception("dlna service is null"));
            return;
        }
        pro.removeQueue(serviceName, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                NIHeartRadioLoginBaseItem item = new NIHeartRadioLoginBaseItem();
                try {
                    // The logout reply's "msg" is handed back in the token field; an unparsable
                    // reply gives "".
                    item.token = new JSONObject(result(data)).optString("msg", "");
                } catch (JSONException e) {
                    item.token = "";
                }
                if (listener != null)
                    listener.onLoginResult(item);
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null)
                    listener.onError(new Exception("User Logout Failed."));
            }
        });
    }

    public void getUserInfo(DeviceItem device, String serviceName, final IGetUserInfoListener listener) {
        DlnaServiceProvider pro = provider(device);
        if (pro == null) {
            if (listener != null)
                listener.onError(new Exception("dlna service is null"));
            return;
        }
        pro.fetchQueue(serviceName, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                if (listener != null)
                    listener.onUserInfo(parseUserInfo(result(data)));
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null)
                    listener.onError(new Exception("Get User Info Failed."));
            }
        });
    }

    /** Missing msg means a user is logged in ("Auto_Define"); other missing fields become "". */
    static NIHeartRadioGetUserInfoItem parseUserInfo(String str) {
        NIHeartRadioGetUserInfoItem item = new NIHeartRadioGetUserInfoItem();
        try {
            JSONObject obj = new JSONObject(str);
            // An answer without "msg" counts as logged in ("Auto_Define"); status always mirrors
            // msg.
            item.msg = obj.optString("msg", "Auto_Define");
            item.status = item.msg;
            item.profileId = obj.optString("profileId", "");
            item.sessionId = obj.optString("sessionId", "");
            item.name = obj.optString("name", "");
            // These fallbacks read fields set above, so "name" and "profileId" must be parsed
            // first.
            item.userName = obj.optString("userName", item.name);
            item.userId = obj.optString("userId", item.profileId);
            item.accountId = obj.optString("accountId", "");
            item.accountType = obj.optString("accountType", "");
            item.accountLevel = obj.optString("accountLevel", "");
            item.customRadio = obj.optString("customRadio", "");
            item.explicitContent = obj.optString("explicitContent", "");
        } catch (JSONException e) {
            // Any unparsable answer, including an empty Result, is reported as "action timeout".
            item.msg = item.status = "action timeout";
        }
        return item;
    }
}
