// Stands in for the DuerOS SDK's entry point (Baidu's com.baidu.duer.smartmate.out.DuerSDK, not
// this app's): start-up, sign-in and sign-out, devices and DuerOS pages. login() shows Baidu's
// OAuth sign-in page (setting baidu.oauth.base) in a dialog's WebView; the code that the page
// hands back to the redirect address is exchanged for the account's access token, after which
// the DuerCloud stand-in holds the account as signed in. An empty user or password is refused by
// the page. Pages come from the DuerOS cloud (setting duer.cloud.base, WebUtils).
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.cloud.DuerCloud;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * SDK 入口：初始化、登录登出、设备和网页。登录走百度 OAuth 页面。
 */
@NotProguard
public class DuerSDK {
    private static ILoginAdaptor loginAdaptor;
    /** Where Baidu's sign-in page sends the browser with the code; the WebView stops there. */
    private static final String REDIRECT_URI = "bdconnect://success";

    public static void initialize(Context context) {
        DuerApp.getInstance().init(context);
        ConsoleLogger.init(context.getApplicationContext());
    }

    public static boolean isLogin() {
        return DuerApp.getInstance().isLoggedIn();
    }

    /**
     * Shows Baidu's sign-in page; once it sends the code on, exchanges it for the access token
     * and signs the account in. The callback hears of success, failure or a closed page.
     */
    public static void login(Activity activity, final ILoginCallback callback) {
        final String base = System.getProperty("baidu.oauth.base", "https://openapi.baidu.com/oauth/2.0");
        final String clientId = activity.getPackageName();
        final Dialog dialog = new Dialog(activity);
        WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URI)) {
                    view.loadUrl(url);
                    return true;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                final String code = Uri.parse(url).getQueryParameter("code");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject account = code == null ? null : exchange(base + "/token", clientId, code);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                signedIn(account, callback);
                            }
                        });
                    }
                }, "DuerSDK-login").start();
                return true;
            }
        });
        dialog.setContentView(web);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
        web.loadUrl(base + "/authorize?client_id=" + clientId + "&display=mobile&scope=basic&response_type=code&redirect_uri=" + REDIRECT_URI);
    }

    /** The token endpoint's answer for the code (access token, user), or null when it refuses it. */
    private static JSONObject exchange(String tokenUrl, String clientId, String code) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(tokenUrl).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(("grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8") + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static void signedIn(JSONObject account, ILoginCallback callback) {
        if (account == null || account.optString("access_token").isEmpty()) {
            if (loginAdaptor != null) {
                loginAdaptor.onLoginError(0, "login failed");
            }
            if (callback != null) {
                callback.onError(-1, "login failed");
            }
            return;
        }
        DuerCloud.getInstance().signIn(account.optString("user"), account.optString("access_token"));
        if (loginAdaptor != null) {
            loginAdaptor.onLoginSuccess(DuerCloud.getInstance().getUserName());
        }
        if (callback != null) {
            callback.onCompleted();
        }
    }

    public static void logout(Activity activity, LogoutAccountCallback callback) {
        DuerCloud.getInstance().signOut();
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Deprecated
    public static void setLoginAdaptor(ILoginAdaptor adaptor) {
        loginAdaptor = adaptor;
    }

    /**
     * The same device object is returned for the same device id.
     */
    public static DuerDevice getDuerDevice(String deviceId, String clientId) {
        DuerDevice device = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
        if (device == null) {
            device = new DuerDevice(deviceId, clientId);
            DuerApp.getInstance().getDeviceManager().addDevice(device);
        } else if (clientId != null) {
            device.setClientId(clientId);
        }
        return device;
    }

    public static WebViewFragment getDuerWebViewFragment(WebType type, Activity activity) {
        return WebViewFragment.newInstance(WebUtils.getWebUrl(type, null, null));
    }

    public static WebViewFragment getDuerWebViewFragment(WebType type, Activity activity, DuerDevice device) {
        return WebViewFragment.newInstance(WebUtils.getWebUrl(type, device.getClientId(), device.getDeviceId()));
    }
}
