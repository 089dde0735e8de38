/*
 * Holds one scanned BLE device with its signal strength, raw advertising bytes and name, all fixed
 * at construction. It also carries a connected flag that callers set later.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity;

import android.bluetooth.BluetoothDevice;

public class BLEDeviceEntity {

    /**
     * Starts false and changes only through setConnected.
     */
    private boolean connected;

    private BluetoothDevice device;

    private int rssi;

    private byte[] scanRecord;

    private String deviceName;

    public BLEDeviceEntity(BluetoothDevice device, int rssi, byte[] scanRecord, String deviceName) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.deviceName = deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
