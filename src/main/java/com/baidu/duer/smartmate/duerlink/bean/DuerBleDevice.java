package com.baidu.duer.smartmate.duerlink.bean;

import android.bluetooth.BluetoothDevice;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 通过BLE配网的设备。
 */
@NotProguard
public class DuerBleDevice {
    private String bleDeviceName;
    private String mac;
    /**
     * Handle used to open the GATT connection; DuerlinkBleWifiManager fails configuration at once
     * when this is null.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Set by DuerlinkBleWifiManager from DuerlinkMsg's config protocol version once a
     * configuration response arrives.
     */
    private byte version;
    /**
     * DuerlinkBleCentralWifiManager fills this with the token it was given; DuerlinkBleWifiManager
     * overwrites it with a response's device id element.
     */
    private String deviceId;
    private String clientId;

    public String getBleDeviceName() {
        return bleDeviceName;
    }

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
