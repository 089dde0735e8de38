package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;

import java.util.List;

/**
 * AP设备发现事件监听器，由应用侧注册
 */
@NotProguard
public interface IDuerlinkApDiscoveryListener {
    /**
     * 发现一个AP设备，回调参数为设备信息
     */
    void onDiscovery(DuerApDevice apDevice);

    /**
     * AP设备发现完成
     */
    void onDiscoveryComplete(List<DuerApDevice> devices);

    /**
     * AP设备发现失败，接口回调参数为AP设备发现失败
     */
    void onDiscoveryFail(DuerlinkApDiscoveryError error);
}
