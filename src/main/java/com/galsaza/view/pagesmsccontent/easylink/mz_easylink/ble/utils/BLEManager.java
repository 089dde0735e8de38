/*
 * Puts a small facade in front of one BleBluetooth instance. Each method stores the caller's
 * callback on it, where there is one, and then forwards the action. Callers start a scan with a
 * scan callback and stop it. They then connect to a chosen device with Wi-Fi credentials and a
 * connection callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.bluetooth.BleBluetooth;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleConnCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleScanCallback;

public class BLEManager {

    private Context context;

    private BleBluetooth bleBluetooth;

    public BLEManager(Context context) {
        this.context = context.getApplicationContext();
        bleBluetooth = new BleBluetooth(context);
    }

    public void startScan(IBleScanCallback callback) {
        bleBluetooth.setBleScanCallback(callback);
        bleBluetooth.startScan();
    }

    public void stopScan() {
        bleBluetooth.stopScan();
    }

    /**
     * Only clears the scan callback; close is the method that calls bleBluetooth.disconnect.
     */
    public void disconnect() {
        bleBluetooth.clearBleScanCallback();
    }

    /**
     * The callback is set before connect, so events raised during the connect call reach it.
     */
    public void connect(BluetoothDevice device, String ssid, String password, IBleConnCallback callback) {
        bleBluetooth.setBleConnCallback(callback);
        bleBluetooth.connect(device, ssid, password);
    }

    public void close() {
        bleBluetooth.disconnect();
    }
}
