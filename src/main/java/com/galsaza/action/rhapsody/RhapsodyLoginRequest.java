/*
 * Sends account requests to a playback device through its DLNA service provider and turns the JSON
 * replies into model items. Each public method looks up the provider by device id and reports an
 * error at once when none is registered. Otherwise it passes a callback whose onResult reads the
 * Result entry of the returned map and parses it. getUserInfo, userLogin and logoutUser use
 * fetchQueue, updateQueueItem and removeQueue respectively. A JSON parse failure reaches the
 * listener as a null item through onSuccess, not through onError.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginBaseItem;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RhapsodyLoginRequest {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private final static RhapsodyLoginRequest instance = new RhapsodyLoginRequest();

    private RhapsodyLoginRequest() {
    }

    public static RhapsodyLoginRequest getInstance() {
        return instance;
    }

    public void getUserInfo(String deviceId, final String version, final IGetUserInfoListener listener) {
        DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceId);
        // With no provider registered for the device, the error is delivered before this method
        // returns, on the caller's thread.
        if (dlnaServiceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
            return;
        }

        dlnaServiceProvider.fetchQueue(version, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                if (listener != null) {
                    // The Result entry is read only when a listener exists, so with a null
                    // listener the reply is ignored.
                    String result = data.get("Result").toString();
                    // the result carries credentials and tokens, so it is not logged
                    LogsUtil.LogVerbose("RHAPSODY", "getUserInfo: result received");
                    RhapsodyGetUserInfoItem item = parseUserInfo(result);
                    listener.onSuccess(item);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    // The original throwable is dropped, and listeners see only this fixed
                    // message.
                    listener.onError(new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Copies JSON fields one by one into a RhapsodyGetUserInfoItem. Absent keys get a default: an
     * empty string for username, passwd, refreshToken, guid and state; null for catalog,
     * accessToken and expiresIn; and false for isSuspended.
     */
    private RhapsodyGetUserInfoItem parseUserInfo(final String result) {
        RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
        try {
            JSONObject obj = new JSONObject(result);
            if(obj.has("msg")){
                item.msg = obj.getString("msg");
            } else {
                // A reply without msg gets this placeholder, so the check below never sees null.
                item.msg = "Auto_Define";
            }
            // For not login or action timeout, the item is returned with only msg set by this
            // method; for example, {"msg":"not login"} yields an item whose username and tokens
            // are left unassigned here.
            if(item.msg!=null && (item.msg.equals("not login") || item.msg.equals("action timeout"))) {
                return item;
            }

            if(obj.has("username")){
                item.username = obj.getString("username");
            } else {
                item.username = "";
            }
            if(obj.has("passwd")){
                item.passwd = obj.getString("passwd");
            } else {
                item.passwd = "";
            }
            if(obj.has("catalog")){
                item.catalog = obj.getString("catalog");
            } else {
                item.catalog = null;
            }

            if(obj.has("access_token")){
                item.accessToken = obj.getString("access_token");
            } else {
                item.accessToken = null;
            }
            if(obj.has("refresh_token")){
                item.refreshToken = obj.getString("refresh_token");
            } else {
                item.refreshToken = "";
            }
            if(obj.has("expires_in")){
                item.expiresIn = obj.getString("expires_in");
            } else {
                item.expiresIn = null;
            }
            if(obj.has("guid")){
                item.guid = obj.getString("guid");
            } else {
                item.guid = "";
            }
            if(obj.has("isSuspended")){
                // getBoolean also accepts the strings true and false; any other value throws
                // JSONException, and the whole item becomes null.
                item.isSuspended = obj.getBoolean("isSuspended");
            } else {
                item.isSuspended = false;
            }
            if(obj.has("state")){
                item.state = obj.getString("state");
            } else {
                item.state = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure yields null, which the callback passes on through onSuccess.
            item = null;
            return item;
        }
        return item;
    }

    public void userLogin(String deviceId, String username, String password, String clientId, String clientSecret, final IGetUserLoginListener listener) {
        DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceId);
        if (dlnaServiceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
            return;
        }

        // Username, password, client id and client secret are handed to the provider in this
        // order, and the reply text is parsed by parseUserLogin.
        dlnaServiceProvider.updateQueueItem(username, password, clientId, clientSecret, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                if (listener != null) {
                    String result = data.get("Result").toString();
                    // the result carries tokens, so it is not logged
                    LogsUtil.LogVerbose("RHAPSODY", "getUserLogin: result received");
                    RhapsodyLoginBaseItem item = parseUserLogin(result);
                    listener.onSuccess(item);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onError(new Exception("User Login Failed."));
                }
            }
        });
    }

    private RhapsodyLoginBaseItem parseUserLogin(final String result) {
        // Created as the subclass, so the token fields can be filled through the casts below while
        // the return type stays the base item.
        RhapsodyLoginBaseItem item = new RhapsodyLoginItem();
        try {
            JSONObject obj = new JSONObject(result);
            if(obj.has("code")) {
                item.loginKey = obj.getString("code");
            }else{
                item.loginKey = "";
            }

            if(obj.has("message")) {
                item.loginValue = obj.getString("message");
            }else{
                item.loginValue = "";
            }

            // A reply with both a non-empty code and a non-empty message is treated as an error
            // result, and only loginKey and loginValue are set; for example,
            // {"code":"401","message":"bad"} skips the token block. When either is empty, each
            // token and profile field is read with an empty-string default.
            if(StringUtils.isEmpty(item.loginKey) || StringUtils.isEmpty(item.loginValue)) {
                if (obj.has("access_token")) {
                    ((RhapsodyLoginItem) item).accessToken = obj.getString("access_token");
                } else {
                    ((RhapsodyLoginItem) item).accessToken = "";
                }
                if (obj.has("refresh_token")) {
                    ((RhapsodyLoginItem) item).refreshToken = obj.getString("refresh_token");
                } else {
                    ((RhapsodyLoginItem) item).refreshToken = "";
                }
                if (obj.has("expires_in")) {
                    ((RhapsodyLoginItem) item).expiresIn = obj.getString("expires_in");
                } else {
                    ((RhapsodyLoginItem) item).expiresIn = "";
                }
                if (obj.has("token_type")) {
                    ((RhapsodyLoginItem) item).tokenType = obj.getString("token_type");
                } else {
                    ((RhapsodyLoginItem) item).tokenType = "";
                }
                if (obj.has("username")) {
                    ((RhapsodyLoginItem) item).username = obj.getString("username");
                } else {
                    ((RhapsodyLoginItem) item).username = "";
                }
                if (obj.has("first_name")) {
                    ((RhapsodyLoginItem) item).firstName = obj.getString("first_name");
                } else {
                    ((RhapsodyLoginItem) item).firstName = "";
                }
                if (obj.has("last_name")) {
                    ((RhapsodyLoginItem) item).lastName = obj.getString("last_name");
                } else {
                    ((RhapsodyLoginItem) item).lastName = "";
                }
                if (obj.has("guid")) {
                    ((RhapsodyLoginItem) item).guid = obj.getString("guid");
                } else {
                    ((RhapsodyLoginItem) item).guid = "";
                }
                if (obj.has("catalog")) {
                    ((RhapsodyLoginItem) item).catalog = obj.getString("catalog");
                } else {
                    ((RhapsodyLoginItem) item).catalog = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
            return item;
        }
        return item;
    }

    public void logoutUser(String deviceId, String version, final IGetUserLoginListener listener) {
        DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceId);
        if (dlnaServiceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
            return;
        }

        dlnaServiceProvider.removeQueue(version, new IDlnaQueryListener() {
            @Override
            public void onResult(Map data) {
                // Unlike the other two callbacks, this one parses the reply before checking the
                // listener, so parsing happens even when the listener is null.
                String result = data.get("Result").toString();
                RhapsodyLoginBaseItem item = parseLogout(result);
                if (listener != null) {
                    listener.onSuccess(item);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onError(new Exception("User Login Failed."));
                }
            }
        });
    }

    private RhapsodyLoginBaseItem parseLogout(final String result) {
        // Only msg is read, into loginExtra, with an empty-string default; the item's other fields
        // are not set here.
        RhapsodyLoginBaseItem item = new RhapsodyLoginItem();
        try {
            JSONObject obj = new JSONObject(result);
            if(obj.has("msg")) {
                item.loginExtra = obj.getString("msg");
            }else{
                item.loginExtra = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
            return item;
        }
        return item;
    }

    /**
     * Callback for getUserInfo; onSuccess can receive null when the reply is not valid JSON.
     */
    public interface IGetUserInfoListener {
        void onSuccess(RhapsodyGetUserInfoItem item);
        void onError(Throwable error);
    }

    /**
     * Shared by userLogin and logoutUser. The onSuccess item is null when the JSON cannot be
     * parsed, and otherwise it is a RhapsodyLoginItem created by the parser.
     */
    public interface IGetUserLoginListener {
        void onSuccess(RhapsodyLoginBaseItem item);
        void onError(Throwable error);
    }
}
