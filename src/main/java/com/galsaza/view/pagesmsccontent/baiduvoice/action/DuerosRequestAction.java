/*
 * Wraps the calls that sign a speaker into a voice service. It reads login state from the device
 * over DLNA and reads the device's stored profile over its local HTTP API. It also exchanges a
 * verification code for OAuth tokens and pushes a token back to the device. Results arrive through
 * callbacks, ILoginCallback or IProfileInfoCallback, with a negative code and an exception on
 * failure. The profile from getAlexaProfile is what requestAccessToken needs, and the token type
 * and access token it returns match the arguments of setAmazonAccessToken.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DuerosRequestAction {
    /**
     * Fails with -301 when the device or its uuid is missing, and with -302 when the pool has no
     * provider for that uuid; both return before any query is sent.
     */
    public static void getUserInfo(DeviceItem device, final String command, final ILoginCallback callback) {
        if (null == device || null == device.uuid) {
            if (null != callback) {
                callback.onError(-301, new Exception("dlna service is null"));
            }
            return;
        }
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
        if (null == provider) {
            if (null != callback) {
                callback.onError(-302, new Exception("dlna service is null"));
            }
            return;
        }
        // Sends the given command through the device's DLNA provider; the result map is read only
        // when a callback exists and must hold a "Result" entry.
        provider.fetchQueue(command, new IDlnaQueryListener() {
            @Override
            public void onResult(Map map) {
                if (null != callback) {
                    String result = map.get("Result").toString();
                    LogsUtil.logVerbose("MUZO-UI","Dueros getUserInfo  onSuccess: " + result);

                    DuerosLoginInfo loginInfo = parseLoginInfo(result);
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogsUtil.logVerbose("MUZO-UI","dueros getUserInfo  onFailure: " + throwable.getLocalizedMessage());

                if (null != callback) {
                    // Any query failure reaches the caller as -301, the same code as a missing
                    // device; the original throwable is only logged.
                    callback.onError(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Status takes the "msg" value when present, so {"msg":"ok"} gives "ok"; a missing key or
     * unparseable text both give "not login".
     */
    private static DuerosLoginInfo parseLoginInfo(final String result) {
        DuerosLoginInfo loginInfo = new DuerosLoginInfo();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("msg")) {
                loginInfo.status = obj.getString("msg");
            }
            else {
                loginInfo.status = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginInfo.status = "not login";
        }
        return loginInfo;
    }

    public static void getAlexaProfile(final DeviceItem deviceItem, final IProfileInfoCallback callback) {
        // Queries the device's own HTTP API at its ip with a fixed command.
        OkHttpUtils.get(String.format("http://%s/httpapi.asp?command=getAlexaProfile", deviceItem.ip), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object res) {
                // A null response is routed to onError2, so the caller sees code -300.
                if (null == res) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resp = (OkHttpResponseItem) res;
                if (null == resp) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = resp.body;
                DuerosProfileInfo profileInfo = new DuerosProfileInfo();
                // The body carries the client secret, so it is not logged.
                LogsUtil.logVerbose("MUZO-UI","Dueros getProfile   onSuccess");

                // Set before the body is inspected, so even the default profile carries the device
                // property's uuid.
                profileInfo.userName = deviceItem.deviceProperty.uuid;
                // No profile info, return default.
                if (null != body && (body.equals("unknown command") || body.equals("Failed"))) {

                }
                else {
                    // parsing json
                    try {
                        JSONObject json = new JSONObject(body);
                        // All three keys must be present, or the fields keep their defaults.
                        // "name" goes to token, "client_id" to deviceId and "client_secret" to
                        // clientId; requestAccessToken later sends deviceId as client_id and
                        // clientId as client_secret.
                        if (json.has("name") && json.has("client_id") && json.has("client_secret")) {
                            profileInfo.token = json.getString("name");
                            profileInfo.deviceId = json.getString("client_id");
                            profileInfo.clientId = json.getString("client_secret");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (null != callback) {
                    callback.onSuccess(profileInfo);
                }
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("MUZO-UI","Dueros getProfile   onFailure  : " + e.getMessage());

                if (null != callback) {
                    callback.onError(-300, e);
                }
            }
        });


    }

    /**
     * Synchronized on the class; a null profile returns at once and the callback is never called.
     */
    public synchronized static void requestAccessToken(final DuerosProfileInfo profileInfo, String verificationCode, final ILoginCallback callback) {
        if (profileInfo == null) {
            return;
        }

        List<OkHttpUtils.Param> headers = new ArrayList<>();
        headers.add(new OkHttpUtils.Param("Content-Type", "application/json"));
        List<OkHttpUtils.Param> params = new ArrayList<>();
        // Form fields of an OAuth 2.0 authorization_code grant: the code plus the client id and
        // secret taken from the profile.
        params.add(new OkHttpUtils.Param("grant_type", "authorization_code"));
        params.add(new OkHttpUtils.Param("code", verificationCode));
        params.add(new OkHttpUtils.Param("client_id", profileInfo.deviceId));
        params.add(new OkHttpUtils.Param("client_secret", profileInfo.clientId));
        try {
            // UTF-8 is always supported by the JVM, so this catch is not expected to run; if it
            // did, redirect_uri would simply be missing from the request.
            params.add(new OkHttpUtils.Param("redirect_uri", URLDecoder.decode(profileInfo.serverUrl, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A "baidu.oauth.base" system property replaces the built-in base address, and "/token" is
        // appended to either one.
        String url = System.getProperty("baidu.oauth.base", "https://openapi.baidu.com/oauth/2.0") + "/token";
        OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object res) {
                if (null == res) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resp = (OkHttpResponseItem) res;
                if (null == resp) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = resp.body;
                try {
                    // Each token field is filled only when its key is present, and the type is
                    // always "access_token"; expires_in is kept as a string.
                    JSONObject json = new JSONObject(body);
                    DuerosLoginInfo loginInfo = new DuerosLoginInfo();
                    loginInfo.type = "access_token";
                    if (json.has("access_token")) {
                        loginInfo.accessToken = json.getString("access_token");
                    }
                    if (json.has("refresh_token")) {
                        loginInfo.refreshToken = json.getString("refresh_token");
                    }
                    if (json.has("token_type")) {
                        loginInfo.tokenType = json.getString("token_type");
                    }
                    if (json.has("expires_in")) {
                        loginInfo.expiresIn = json.getString("expires_in");
                    }
                    // Reached for any valid JSON object, so a body without token keys still gives
                    // onSuccess with empty token fields.
                    callback.onSuccess(loginInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable bodies are reported through onError2 as code -301.
                    onError2(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (null != callback) {
                    callback.onError(-301, e);
                }
            }
        }, headers, params);
    }


    public static void setAmazonAccessToken(final DeviceItem deviceItem, String tokenType, String token, IOkHttpRequestCallback callback) {
        // Token type and token are placed after the command with colons, as given, and the raw
        // response goes straight to the caller's callback.
        OkHttpUtils.get(String.format("http://%s/httpapi.asp?command=setAmazonAccessToken:%s:%s", deviceItem.ip, tokenType, token), callback);
    }

    /**
     * Result of getAlexaProfile; error codes are negative.
     */
    public interface IProfileInfoCallback {
        void onSuccess(DuerosProfileInfo profileInfo);

        void onError(int err, Exception e);
    }

    /**
     * Result of getUserInfo and requestAccessToken; error codes are negative.
     */
    public interface ILoginCallback {
        void onSuccess(DuerosLoginInfo loginInfo);

        void onError(int err, Exception e);
    }

}
