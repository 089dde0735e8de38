/*
 * Declares the events a BLE connection reports: connecting, connected with a result, failure text,
 * disconnect, a final result and timeout.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BleConnResult;

public interface IBleConnCallback {

    void onConnecting();

    void onConnected(BleConnResult ipAddress);

    void onConnectFailed(String error);

    void onDisconnected();

    void onConnectResult(BleConnResult result);

    void onTimeout();

}
