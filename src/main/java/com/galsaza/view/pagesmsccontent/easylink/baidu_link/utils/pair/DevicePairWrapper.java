/*
 * Drives one pairing attempt for a single device. startPair chooses an IDevicePair strategy from
 * the OAuth type, registers an authentication observer and then connects. When the local
 * connection comes up, the strategy's devicePair runs. The device's reply reaches the observer,
 * which passes it to the strategy only if the strategy handles that kind of reply. The observer
 * then unregisters both listeners.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager.OauthType;

public class DevicePairWrapper {

    private DuerDevice device;
    Activity activity;
    IResponseCallback callback;
    /**
     * Null until startPair runs, and also when createPair gets an unknown type; in that case the
     * listeners only log and unregister.
     */
    IDevicePair pair = null;

    public DevicePairWrapper(Activity activity, DuerDevice duerDevice, IResponseCallback callback) {
        this.activity = activity;
        this.device = duerDevice;
        this.callback = callback;
    }

    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onConnected");
        }

        @Override
        public void onDisconnected() {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onDisconnected");
        }

        @Override
        public void onConnectionFailed() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onConnectionFailed");
        }

        // Pairing starts only on a local connection; the other connection callbacks only log.
        @Override
        public void onLocalConnected() {
            if (pair != null) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onLocalConnected 确认连接成功，开始授权");
                pair.devicePair(activity, device);
            }
        }
    };

    private AuthenticationObserver authObserver = new AuthenticationObserver() {
        @Override
        public void onDataChanaged(String key, AuthenticationMessage data) {
            onPassportPairReturn(key, data);
        }

        public void onPassportPairReturn(String key, AuthenticationMessage message) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onDataChanaged 百度自有设备鉴定权限成功");
            // The instanceof test already rejects null, so a strategy that does not take passport
            // replies simply ignores them.
            if (pair != null && pair instanceof IPassportPair) {
                ((IPassportPair) pair).onPassportPairReturn(key, message);
            }
            // Unregistering after the first reply of either kind means each wrapper handles a
            // single reply.
            unregisterListeners();
        }

        @Override
        public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DevicePairWrapper IConnectionListener onDeviceCodePairReturn 个人开发鉴定权限成功");
            if (pair != null && pair instanceof IDeviceCodePair) {
                ((IDeviceCodePair) pair).onDeviceCodePairReturn(activity, payload);
            }
            unregisterListeners();
        }
    };

    private void unregisterListeners() {
        device.getControllerManager().unregisterAuthenticationObserver(authObserver);
        device.unregisterConnectionListener(connectionListener);
    }

    public void startPair(OauthType oauthType) {
        // A null device returns silently with no callback. The observer is registered before
        // connect so that it is already listening when pairing begins.
        if (device == null) return;
        pair = createPair(oauthType, callback);
        //监听设备回调信息
        device.getControllerManager().registerAuthenticationObserver(authObserver);
        //初始化连接设备
        device.connect(activity, connectionListener);
    }

    public IDevicePair createPair(OauthType type, IResponseCallback callback) {

        // DEVICE_CODE, AUTHORIZATION_CODE and PRIVILEGE_OAUTH each map to a strategy; any other
        // type, or null, gives null. Because the constant is the receiver of equals, a null type
        // does not throw.
        return OauthType.DEVICE_CODE.equals(type) ? new DeviceCodePair(callback)
                : (OauthType.AUTHORIZATION_CODE.equals(type) ? new OauthCodePair(callback) :
                (OauthType.PRIVILEGE_OAUTH.equals(type)?new PrivilegePair(callback):null));
    }
}
