/*
 * Registry of devices keyed by device id in a plain HashMap.
 */
package com.baidu.duer.smartmate.proxy.controller;

import android.text.TextUtils;

import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.HashMap;
import java.util.Map;

public final class DeviceManager implements IDeviceManager {

    public Map<String, DuerDevice> devices = new HashMap<>();

    /**
     * A null device or an empty id throws Error rather than an exception. Adding a second device
     * with the same id replaces the first.
     */
    public void addDevice(DuerDevice device) {
        if (device == null) {
            throw new Error("addDeviceManager error:::" + device);
        }

        if (TextUtils.isEmpty(device.getDeviceId())) {
            throw new Error("addDeviceManager deviceId:::" + device.getDeviceId());
        }
        devices.put(device.getDeviceId(), device);
    }

    public DuerDevice getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    /**
     * An unknown id is a no-op; otherwise the stored device is reset in place and stays
     * registered.
     */
    public void resetDevice(String deviceId) {
        if (devices != null) {
            DuerDevice device = devices.get(deviceId);
            if (device != null) {
                device.reset();
            }
        }
    }
}
