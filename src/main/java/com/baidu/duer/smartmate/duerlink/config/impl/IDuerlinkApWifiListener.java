package com.baidu.duer.smartmate.duerlink.config.impl;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

/**
 * AP Wifi配网事件监听器，由应用侧注册
 */
@NotProguard
public interface IDuerlinkApWifiListener {

    /**
     * Wifi配网成功回调
     */
    void onSuccess(DuerApDevice device);

    /**
     * Wifi配网失败回调
     */
    void onFail(DuerApDevice device, DuerlinkError error);
}
