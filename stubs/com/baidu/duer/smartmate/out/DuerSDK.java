package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;

import com.baidu.duer.cloud.DuerCloud;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.smartmate.web.utils.WebUtils;

/**
 * SDK 入口：初始化、登录登出、设备和网页。登录由 DuerCloud 替身完成。
 */
@NotProguard
public class DuerSDK {
    private static ILoginAdaptor loginAdaptor;

    public static void initialize(Context context) {
        DuerApp.getInstance().init(context);
        ConsoleLogger.init(context.getApplicationContext());
    }

    public static boolean isLogin() {
        return DuerApp.getInstance().isLoggedIn();
    }

    public static void login(Activity activity, ILoginCallback callback) {
        DuerCloud.getInstance().signIn(null);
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
