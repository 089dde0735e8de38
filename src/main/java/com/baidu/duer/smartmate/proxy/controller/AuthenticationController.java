/*
 * Sends authentication requests (user verification, passport pairing, third-party token pairing,
 * device-code pairing) to a device and turns the device's replies into observer callbacks. Replies
 * enter through handleReturnPayload. It maps verification, pairing and status payloads to an
 * AuthenticationMessage of status and text, and hands device-code replies to a separate callback.
 * Every observer added here is cast to AuthenticationObserver during notification, so only that
 * type may be registered. Requests in the dlp.authentication namespace are sent even before the
 * device is verified.
 */
package com.baidu.duer.smartmate.proxy.controller;

import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.AuthenticationStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.PassportPairPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.PassportPairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.ThirdPartyPairPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.ThirdPartyReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.VerifyUserPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.VerifyUserReturnPayload;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

import java.util.List;

public class AuthenticationController extends BaseController {

    /**
     * Dispatches on the concrete payload class. A payload of any other type, or null, matches no
     * branch and is dropped silently. The device-code reply is passed on whole, without the
     * deviceId.
     */
    public void handleReturnPayload(String deviceId, Payload payload) {
        if (payload instanceof VerifyUserReturnPayload) {
            VerifyUserReturnPayload payload1 = (VerifyUserReturnPayload) payload;
            notifyAuthenticationObservers(deviceId, new AuthenticationMessage(payload1.getStatus(), payload1.getMessage()));
        } else if (payload instanceof PassportPairReturnPayload) {
            PassportPairReturnPayload payload1 = (PassportPairReturnPayload) payload;
            notifyAuthenticationObservers(deviceId, new AuthenticationMessage(payload1.getStatus(), payload1.getMessage()));
        } else if (payload instanceof ThirdPartyReturnPayload) {
            ThirdPartyReturnPayload payload1 = (ThirdPartyReturnPayload) payload;
            notifyAuthenticationObservers(deviceId, new AuthenticationMessage(payload1.getStatus(), payload1.getMessage()));
        } else if (payload instanceof DeviceCodePairReturnPayload) {
            notifyDeviceCodePairReturn((DeviceCodePairReturnPayload) payload);
        } else if (payload instanceof AuthenticationStatusPayload) {
            AuthenticationStatusPayload payload1 = (AuthenticationStatusPayload) payload;
            notifyAuthenticationObservers(deviceId, new AuthenticationMessage(payload1.getStatus(), payload1.getMessage()));
        }
    }


    /**
     * An empty or null userId is only logged and returns early, so handler receives no status for
     * that call.
     */
    public void verifyUser2(String deviceId, String userId, ISendMessageHandler handler) {
        if (TextUtils.isEmpty(userId)) {
            ConsoleLogger.logDebug(AuthenticationController.class, "verifyUser() ::  userId is empty!!!!");
            return;
        }
        Header header = createHeader("dlp.authentication", "VerifyUser");
        VerifyUserPayload payload = new VerifyUserPayload();
        payload.setUserId(userId);
        sendToServer(deviceId, header, toJsonObject(payload, VerifyUserPayload.class), handler);
    }

    /**
     * No emptiness check here, unlike verifyUser2; whatever bduss holds is placed in the payload
     * and sent.
     */
    public void passportPair(String deviceId, String bduss, ISendMessageHandler handler) {
        Header header = createHeader("dlp.authentication", "PassportPair");

        PassportPairPayload payload = new PassportPairPayload();
        payload.setBduss(bduss);

        sendToServer(deviceId, header, toJsonObject(payload, PassportPairPayload.class), handler);
    }

    public void thirdPartyPair(String deviceId, String token, ISendMessageHandler handler) {
        Header header = createHeader("dlp.authentication", "ThirdPartyPair");

        ThirdPartyPairPayload payload = new ThirdPartyPairPayload();
        payload.setToken(token);
        sendToServer(deviceId, header, toJsonObject(payload, ThirdPartyPairPayload.class), handler);

    }

    /**
     * The request carries a freshly constructed DeviceCodePairPayload with no fields set here. The
     * reply arrives later through handleReturnPayload and onDeviceCodePairReturn.
     */
    public void deviceCodePair(String deviceId, ISendMessageHandler handler) {
        sendToServer(deviceId, createHeader("dlp.authentication", "DeviceCodePair"),
                toJsonObject(new DeviceCodePairPayload(), DeviceCodePairPayload.class), handler);
    }


    /**
     * Because of the unchecked cast, a registered observer that is not an AuthenticationObserver
     * throws ClassCastException partway through the loop, after earlier observers were already
     * notified.
     */
    private void notifyAuthenticationObservers(String deviceId, AuthenticationMessage message) {
        if (observers != null && !observers.isEmpty()) {
            synchronized (observers) {
                for (AuthenticationObserver authenticationObserver : (List<AuthenticationObserver>) observers) {
                    authenticationObserver.onDataChanaged(deviceId, message);
                }
            }

        }
    }

    /**
     * Same iteration as above, but the callback receives the raw reply payload and no device id.
     */
    private void notifyDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
        if (observers != null && !observers.isEmpty()) {
            synchronized (observers) {
                for (AuthenticationObserver authenticationObserver : (List<AuthenticationObserver>) observers) {
                    authenticationObserver.onDeviceCodePairReturn(payload);
                }
            }

        }
    }



}
