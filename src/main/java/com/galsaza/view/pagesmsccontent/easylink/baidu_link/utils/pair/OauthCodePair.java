/*
 * Runs the authorization-code pairing flow. devicePair starts the SDK's OAuth for the device with
 * parameters from buildOauthParam. When OAuth finishes without a reported error code, it asks the
 * device to do passport pairing. The device's reply later reaches onPassportPairReturn, which
 * turns the verification result into onSuccess or onError. The running flag in BaiduOauthUtils
 * decides which client id the OAuth request uses.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.leon.parser.JsonHelper;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OauthCodePair implements IPassportPair {
    private IResponseCallback callback;

    public OauthCodePair(IResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void devicePair(Activity activity, DuerDevice duerDevice) {

        if (duerDevice == null) {
            ConsoleLogger.logError(OauthCodePair.class, "duerDevice can not be empty");
            return;
        }
        // The running flag is read once, at the moment the parameters are built.
        duerDevice.oauthDevice(activity, buildOauthParam(duerDevice, BaiduOauthUtils.getInstance().isOauthRunning()), new IOauthCallback() {
            @Override
            public void onFinished(String code) {
                // Only a close URL that starts with the result prefix is parsed; an empty code or
                // any other code goes straight to passport pairing.
                if (!TextUtils.isEmpty(code) && code.startsWith("dueros://close?result=")) {
                    // Keeps the text after the prefix, which is URL-decoded into JSON such as
                    // {"code":0,"message":"ok"}.
                    String message = code.substring("dueros://close?result=".length());
                    try {
                        message = URLDecoder.decode(message, "utf-8");
                        LogsUtil.logVerbose("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration OauthCodePair oauthDevice onFinished message:" + message);

                        if (!StringUtils.isEmpty(message)) {
                            ResultVO resultVO = new JsonHelper().fromJson(message, ResultVO.class);
                            // A non-zero code stops the flow with onError. A code of 0 or an empty
                            // message falls through to passport pairing.
                            if (resultVO.getCode() != 0) {
                                if (callback != null) {
                                    callback.onError(resultVO.getCode(), resultVO.getMessage());
                                }
                                return;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // A decoding failure is only logged, and control still reaches passport
                        // pairing.
                        ConsoleLogger.logThrowableWithMessage(OauthCodePair.class, message, e);
                    }
                }
                duerDevice.getControllerManager().passportPair();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK","FragBaiduDirectConfiguration OauthCodePair oauthDevice onError message:" + errorMessage);
                ConsoleLogger.logError(OauthCodePair.class, errorMessage);
                if (callback != null) {
                    // OAuth errors are passed on unchanged.
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    // uses a fixed client id when the flag is set, otherwise the device's own one
    private OauthParam buildOauthParam(DuerDevice duerDevice, boolean freeze) {
        OauthParam param = new OauthParam();
        String clientId;
        if (freeze) {
            clientId = "YOUR_BAIDU_CLIENT_ID";
        } else {
            clientId = duerDevice.getClientId();
        }
        param.setClientId(clientId);
        // The chosen client id appears in the param, in the redirect URI query and as device_id in
        // the state. For client id abc, the state is
        // {"device_id":"abc","redirect_to_dueros_close":1}.
        param.setRedirectUri("https://xiaodu.baidu.com/saiya/device/oauthCallback?client_id=" + clientId);
        param.setScope("");
        param.setState("{\"device_id\":\"" + clientId + "\",\"redirect_to_dueros_close\":1}");
        return param;
    }

    @Override
    public void onPassportPairReturn(String key, AuthenticationMessage message) {
        // Reports success only for a PassportPairReturn whose verification passed. A failed
        // verification is reported through onError.
        if ("PassportPairReturn".equals(key) && message != null) {
            if (message.isVerifySucc()) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (callback != null) {
                // -1 marks a failed verification. Keys other than PassportPairReturn, or a null
                // message, produce no callback at all.
                callback.onError(-1, "passport pair verification failed");
            }
        }
    }

    /**
     * Holds the decoded close-result JSON; in devicePair, a code of 0 means no error.
     */
    public class ResultVO {
        String message;
        int code;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
