/*
 * Runs the privilege OAuth pairing flow for a user who is already logged in to the SDK. devicePair
 * calls privilegeOauth and, on success, starts passport pairing on the device. The device's reply
 * comes back through onPassportPairReturn and is reported as success or error. OAuth errors are
 * passed on to the callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.galsaza.action.log.print_log.LogsUtil;

/**
 * 用于授权后直接进行配对的类
 */
public class PrivilegePair implements IPassportPair {

    private IResponseCallback callback;

    public PrivilegePair(IResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void devicePair(Activity activity, DuerDevice duerDevice) {
        if (duerDevice == null) {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration PrivilegePair duerDevice == null");
            ConsoleLogger.logError(PrivilegePair.class, "duerDevice can not be empty");
            return;
        }

        // If the SDK user is not logged in, the call is logged and dropped; as with a null device,
        // the callback is never invoked.
        if (!DuerSDK.isLogin()) {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration PrivilegePair 未登录");
            return;
        }
        duerDevice.privilegeOauth(activity, new IResponseCallback() {
            @Override
            public void onSuccess() {
                LogsUtil.logInfo("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration PrivilegePair 开始进行百度账号配对");
                duerDevice.getControllerManager().passportPair();
            }

            @Override
            public void onError(long errorCode, String message) {
                LogsUtil.logInfo("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration PrivilegePair 此账号未授权");
                ConsoleLogger.logError(PrivilegePair.class, message);
                if (callback != null) {
                    // The long error code is cast to int before it is passed on, so values outside
                    // the int range wrap.
                    callback.onError((int) errorCode, message);
                }
            }
        });
    }

    @Override
    public void onPassportPairReturn(String key, AuthenticationMessage message) {
        // A failed verification is reported through the error callback.
        if ("PassportPairReturn".equals(key) && message != null) {
            if (message.isVerifySucc()) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (callback != null) {
                // Keys other than PassportPairReturn, and null messages, are ignored with no
                // callback.
                callback.onError(-1, "passport pair verify failed");
            }
        }
    }
}
