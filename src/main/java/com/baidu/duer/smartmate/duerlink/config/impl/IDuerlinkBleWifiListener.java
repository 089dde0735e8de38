package com.baidu.duer.smartmate.duerlink.config.impl;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

/**
 * BLE Wifi配网事件监听器，由应用侧注册
 */
@NotProguard
public interface IDuerlinkBleWifiListener {

    /**
     * Wifi配网成功回调
     */
    void onSuccess(DuerBleDevice device);

    /**
     * Wifi配网失败回调
     */
    void onFail(DuerBleDevice device, DuerlinkError error);
}
