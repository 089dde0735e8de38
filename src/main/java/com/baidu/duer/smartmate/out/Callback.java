package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;

import com.baidu.duer.smartmate.base.NotProguard;

import java.io.Serializable;

/**
 * 小度智能手机助手被合作方直接或间接触发Callback
 *
 */
@NotProguard
public interface Callback extends Serializable {
    /**
     * 首次oauth授权后，将授权信息保存至合作方业务服务器
     *
     * @param clientId
     * @param deviceId
     * @return
     * @see BaiduOauthToken
     */
    BaiduOauthToken onOauthDataChanged(String clientId, String deviceId);

    /**
     * 更新token
     *
     * @param refreshToken
     * @return
     */
    String getNewOauthAccessToken(String refreshToken);

    /**
     * 跳转配网
     *
     * @param context
     */
    void openWifiConfigPage(Context context);

    /**
     * 解绑设备
     * @param activity
     * @return  true 解绑成功; false 解绑失败.
     */
    boolean unbindDevices(Activity activity);
}
