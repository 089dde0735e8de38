// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// a local sign-in over no network. toUserCenter() stands for the SDK's user-center page: with
// no account signed in it signs one in (WeChat when a WeChat app id was given, else QQ), keeping
// made-up tokens in the app's preferences, and reports status 0 (signed in); with one signed in
// it signs it out and reports status 1. Callbacks come on the main thread, as the SDK's do.
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.env.EUserAttrType;
import com.tencent.ai.tvs.info.DeviceManager;
import com.tencent.ai.tvs.ui.UserCenterStateListener;

import java.util.UUID;

public class LoginProxy {
    private static final String PREFS = "tvs_login_standin";
    private static final int LOGIN = 0;
    private static final int LOGOUT = 1;
    private static LoginProxy instance;

    private final String appidWx;
    private final String appidQQOpen;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity ownActivity;
    private AuthorizeListener authorizeListener;
    private BindingListener bindingListener;

    private LoginProxy(String appidWx, String appidQQOpen, Context context) {
        this.appidWx = appidWx;
        this.appidQQOpen = appidQQOpen;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LoginProxy getInstance(String appidWx, String appidQQOpen, Context context) {
        if (instance == null) {
            instance = new LoginProxy(appidWx, appidQQOpen, context);
        }
        return instance;
    }

    public void setOwnActivity(Activity activity) {
        ownActivity = activity;
    }

    public void setAuthorizeListener(AuthorizeListener listener) {
        authorizeListener = listener;
    }

    public void setBindingListener(BindingListener listener) {
        bindingListener = listener;
    }

    private SharedPreferences prefs(Context c) {
        return (c != null ? c : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isTokenExist(ELoginPlatform platform, Context c) {
        return !TextUtils.isEmpty(prefs(c).getString(platform.name(), null));
    }

    /** "appId,productId,dsn,accessToken,refreshToken" of the signed-in account, or "invalid clientId". */
    public String getClientId(ELoginPlatform platform) {
        String clientId = prefs(null).getString(platform.name(), null);
        return TextUtils.isEmpty(clientId) ? "invalid clientId" : clientId;
    }

    public void toUserCenter(EUserAttrType type, final DeviceManager device, final UserCenterStateListener listener) {
        final ELoginPlatform signedIn = isTokenExist(ELoginPlatform.WX, null) ? ELoginPlatform.WX
                : isTokenExist(ELoginPlatform.QQOpen, null) ? ELoginPlatform.QQOpen : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn != null) {
                    prefs(null).edit().remove(signedIn.name()).apply();
                    if (listener != null) {
                        listener.onSuccess(signedIn, LOGOUT);
                    }
                    return;
                }
                ELoginPlatform platform = !TextUtils.isEmpty(appidWx) || TextUtils.isEmpty(appidQQOpen)
                        ? ELoginPlatform.WX : ELoginPlatform.QQOpen;
                String appId = platform == ELoginPlatform.WX ? appidWx : appidQQOpen;
                String clientId = appId + "," + device.productId + "," + device.dsn + ","
                        + UUID.randomUUID().toString().replace("-", "") + ","
                        + UUID.randomUUID().toString().replace("-", "");
                prefs(null).edit().putString(platform.name(), clientId).apply();
                if (authorizeListener != null) {
                    authorizeListener.onSuccess(AuthorizeListener.AUTH_TYPE);
                }
                if (listener != null) {
                    listener.onSuccess(platform, LOGIN);
                }
            }
        });
    }
}
