package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.out.DuerDevice;

/**
 * 设备索引。
 */
public interface IDeviceManager {
    void addDevice(DuerDevice device);

    /**
     * Finds a device by the id it was added under.
     */
    DuerDevice getDevice(String deviceId);

    void resetDevice(String deviceId);
}
