package com.baidu.duer.smartmate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.cloud.DuerCloud;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.controller.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的全局状态：上下文、设备索引、登录与授权。账号与授权由 DuerCloud 替身提供。
 */
public class DuerApp {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final DuerApp INSTANCE = new DuerApp();

    private Context context;
    private final DeviceManager deviceManager = new DeviceManager();
    private final DeviceRecorder deviceRecorder = new DeviceRecorder();
    private String clientId;
    private boolean clientIdAuth = false;

    public static DuerApp getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context so no Activity is held. A null context throws here, and
        // getContext is null until init runs.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public DeviceRecorder getDeviceRecorder() {
        return deviceRecorder;
    }

    /**
     * Client id of this app, sent as the uuid of upstream messages.
     */
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * True when remote requests identify by client id instead of a bearer token.
     */
    public boolean isClientIdAuth() {
        return clientIdAuth;
    }

    public void setClientIdAuth(boolean clientIdAuth) {
        this.clientIdAuth = clientIdAuth;
    }

    public boolean isLoggedIn() {
        return DuerCloud.getInstance().isSignedIn();
    }

    public String getAccessToken() {
        return DuerCloud.getInstance().getAccessToken();
    }

    /**
     * The context is ignored.
     */
    public String getAccessToken(Context context) {
        return getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        DuerCloud.getInstance().setAccessToken(accessToken);
    }

    public boolean isAccessTokenSet() {
        // False for a null or an empty token.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public String getBduss() {
        return DuerCloud.getInstance().getBduss();
    }

    /**
     * Statistics label of an event; the event id itself.
     */
    public String getEventLabel(String eventId) {
        // Identity mapping: the label equals the id.
        return eventId;
    }

    /**
     * Authorizes the device for the signed-in account and hands back the code in the
     * redirect-uri form, or error 1001 when nobody is signed in.
     */
    public void oauthDevice(Activity activity, OauthParam param, IOauthCallback callback) {
        String code = DuerCloud.getInstance().authorize(param.getClientId(), param.getClientId());
        // Authorization still runs when no callback is given.
        if (callback == null) {
            return;
        }
        // A null code means nobody is signed in.
        if (code == null) {
            callback.onError(1001, "not login");
        } else {
            // A redirect uri that already has a query gets "&code=", and one without a query gets
            // "?code=".
            callback.onFinished(param.getRedirectUri() + (param.getRedirectUri().contains("?") ? "&" : "?") + "code=" + code);
        }
    }

    /**
     * The oauth page is not a separate view here, so there is nothing to close.
     */
    public void closeOauthView() {
    }

    public void privilegeOauth(Context context, DuerDevice device, IResponseCallback callback) {
        String code = DuerCloud.getInstance().authorize(device.getClientId(), device.getDeviceId());
        if (callback != null) {
            // Success only when the account could authorize the device; otherwise 1001.
            if (code != null) {
                callback.onSuccess();
            } else {
                callback.onError(1001, "not login");
            }
        }
    }

    /**
     * Asks the device to verify the signed-in user.
     */
    public void verifyUser(DuerDevice device) {
        if (device != null) {
            // A null device is ignored.
            device.getControllerManager().verifyUser(DuerCloud.getInstance().getUserId());
        }
    }

    public void unoauth(DuerDevice device, IResponseCallback callback) {
        boolean removed = DuerCloud.getInstance().unauthorize(device.getClientId(), device.getDeviceId());
        if (callback != null) {
            // Error 1003 when no authorization existed to remove.
            if (removed) {
                callback.onSuccess();
            } else {
                callback.onError(1003, "device not authorized");
            }
        }
    }

    public void setDeviceName(Context context, String name, String clientId, String deviceId, IResponseCallback callback) {
        // The callback always reports success.
        DuerCloud.getInstance().setDeviceName(clientId, deviceId, name);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getDeviceName(Context context, String clientId, String deviceId) {
        return DuerCloud.getInstance().getDeviceName(clientId, deviceId);
    }

    /**
     * Ids of devices that finished Wi-Fi configuration, oldest first.
     */
    public static class DeviceRecorder {
        private final List<String> deviceIds = new ArrayList<>();

        public synchronized void recordDeviceId(String deviceId) {
            // null and duplicate ids are ignored, so each id appears once in first-seen order.
            if (deviceId != null && !deviceIds.contains(deviceId)) {
                deviceIds.add(deviceId);
            }
        }

        public synchronized List<String> getDeviceIds() {
            // Returns a copy, so callers cannot change the record and can iterate it while other
            // threads add to the original.
            return new ArrayList<>(deviceIds);
        }
    }
}
