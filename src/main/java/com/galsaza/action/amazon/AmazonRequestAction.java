package com.galsaza.action.amazon;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Amazon Alexa on a speaker: its login state (through its DLNA provider), its Alexa profile,
 * language and prompt settings (through its HTTP API), and the Login with Amazon token request
 * (base address: the setting amazon.base).
 */
public class AmazonRequestAction {

    public interface IAmazonLoginCallback {
        void onSuccess(AmazonLoginInfo info);

        void onFailure(int errorCode, Exception e);
    }

    private static String amazonBase() {
        // The JVM property amazon.base overrides the token host; otherwise the public Amazon API
        // host is used.
        return System.getProperty("amazon.base", "https://api.amazon.com");
    }

    private static String enc(String s) {
        try {
            // A null value is sent as "", and so is a value whose encoding fails. That keeps the
            // colon-separated command's field count.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void command(String ip, String command, IOkHttpRequestCallback callback) {
        // A null callback is replaced by a bare one, so OkHttpUtils always has a receiver.
        OkHttpUtils.get("http://" + ip + "/httpapi.asp?command=" + command, callback != null ? callback : new IOkHttpRequestCallback());
    }

    /** Asks the speaker whether a user is logged in to the service named by command. */
    public static void getUserInfo(DeviceItem device, String command, final IAmazonLoginCallback callback) {
        // -301 is the only error code here. It covers a missing provider and a failed query alike.
        DlnaServiceProvider provider = device == null ? null : DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
        if (provider == null) {
            if (callback != null)
                callback.onFailure(-301, new Exception("dlna service is null"));
            return;
        }
        provider.fetchQueue(command, new IDlnaQueryListener() {
            @Override
            public void onResult(Map map) {
                if (callback == null)
                    return;
                Object result = map == null ? null : map.get("Result");
                String msg = "not login";
                try {
                    // A missing Result, non-JSON text, or a reply without msg all read as "not
                    // login", and the callback still gets onSuccess. A null Result is parsed as
                    // the text "null", which fails.
                    msg = new JSONObject(String.valueOf(result)).optString("msg", "not login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AmazonLoginInfo info = new AmazonLoginInfo();
                info.status = msg;
                callback.onSuccess(info);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null)
                    callback.onFailure(-301, new Exception("Get User Info Failed."));
            }
        });
    }

    /**
     * Reads the speaker's Alexa profile; callback.onSuccess2 gets an AlexaProfileInfo (its fields
     * stay at their defaults when the speaker has none).
     */
    public static void getAlexaProfile(DeviceItem device, final IOkHttpRequestCallback callback) {
        // device must not be null here, unlike in getUserInfo.
        command(device.ip, "getAlexaProfile", new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object res) {
                AlexaProfileInfo profile = new AlexaProfileInfo();
                // Only an OkHttpResponseItem body is read; anything else yields a default profile.
                String body = res instanceof OkHttpResponseItem ? ((OkHttpResponseItem) res).body : null;
                // "unknown command" and "Failed" are plain-text replies, not JSON, so parsing is
                // skipped.
                if (body != null && !body.equals("unknown command") && !body.equals("Failed")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // Each field tries its first key, then a fallback key, then keeps its
                        // default: id then productId, client_id then token, serverUrl then
                        // redirect_uri.
                        profile.id = json.optString("id", json.optString("productId", profile.id));
                        profile.name = json.optString("name", profile.name);
                        // token holds the client id that requestAccessToken sends as client_id.
                        profile.token = json.optString("client_id", json.optString("token", profile.token));
                        profile.email = json.optString("email", profile.email);
                        profile.serverUrl = json.optString("serverUrl", json.optString("redirect_uri", profile.serverUrl));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null)
                    callback.onSuccess2(profile);
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null)
                    callback.onError2(e);
            }
        });
    }

    /** Trades the code of the Amazon login page for an access and a refresh token. */
    public static void requestAccessToken(AlexaProfileInfo profileInfo, String authCode, final IAmazonLoginCallback callback) {
        // Without a profile nothing is sent, and the callback is never called.
        if (profileInfo == null)
            return;
        List<OkHttpUtils.Param> headers = new ArrayList<>();
        headers.add(new OkHttpUtils.Param("Content-Type", "application/x-www-form-urlencoded"));
        List<OkHttpUtils.Param> form = new ArrayList<>();
        form.add(new OkHttpUtils.Param("grant_type", "authorization_code"));
        form.add(new OkHttpUtils.Param("code", authCode));
        form.add(new OkHttpUtils.Param("client_id", profileInfo.token));
        form.add(new OkHttpUtils.Param("redirect_uri", profileInfo.serverUrl));
        OkHttpUtils.postFormWithHeaders(amazonBase() + "/auth/o2/token", new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object res) {
                try {
                    OkHttpResponseItem resp = (OkHttpResponseItem) res;
                    // Status 400 and above is treated like a network failure.
                    if (resp == null || resp.code >= 400)
                        throw new Exception("token request failed");
                    JSONObject json = new JSONObject(resp.body);
                    AmazonLoginInfo info = new AmazonLoginInfo();
                    info.accessToken = json.optString("access_token", "");
                    info.refreshToken = json.optString("refresh_token", "");
                    // tokenType is the literal "access_token" whenever an access token came back;
                    // otherwise it is the reply's token_type.
                    info.tokenType = info.accessToken.length() > 0 ? "access_token" : json.optString("token_type", "");
                    if (callback != null)
                        callback.onSuccess(info);
                } catch (Exception e) {
                    // Status and parse errors go through onError2, so every failure reaches the
                    // callback as -301.
                    onError2(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null)
                    callback.onFailure(-301, e);
            }
        }, headers, form);
    }

    /** Hands the tokens to the speaker, which then signs in to Alexa. */
    public static void setAccessToken(DeviceItem device, String accessToken, String refreshToken, IOkHttpRequestCallback callback) {
        // Both tokens are URL-encoded, so a colon inside them cannot split the command: "a:b" is
        // sent as "a%3Ab".
        command(device.ip, "setAlexaAccessToken:" + enc(accessToken) + ":" + enc(refreshToken), callback);
    }

    public static void alexaLogOut(DeviceItem device, IOkHttpRequestCallback callback) {
        command(device.ip, "alexaLogOut", callback);
    }

    public static void setLanguage(String ip, String language, IOkHttpRequestCallback callback) {
        command(ip, "setAlexaLanguage:" + language, callback);
    }

    /** The body is the language code, or "unknown command". */
    public static void getLanguage(String ip, IOkHttpRequestCallback callback) {
        command(ip, "getAlexaLanguage", callback);
    }

    /** The body is JSON with hands_free and have_prompt. */
    public static void getAsrStatus(String ip, IOkHttpRequestCallback callback) {
        command(ip, "getAsrStatus", callback);
    }

    public static void setTalkPrompt(String ip, int state, IOkHttpRequestCallback callback) {
        command(ip, "setTalkPrompt:" + state, callback);
    }
}
