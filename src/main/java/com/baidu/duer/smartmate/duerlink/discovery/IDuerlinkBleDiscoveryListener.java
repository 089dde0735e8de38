package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.List;

/**
 * BLE设备发现事件监听器，由应用侧注册
 */
@NotProguard
public interface IDuerlinkBleDiscoveryListener {
    void onDiscovery(DuerBleDevice device);

    void onDiscoveryComplete(List<DuerBleDevice> devices);

    /**
     * Takes DuerlinkBleDiscoveryError, not the DuerlinkError used by the other listeners.
     */
    void onDiscoveryFail(DuerlinkBleDiscoveryError error);
}
