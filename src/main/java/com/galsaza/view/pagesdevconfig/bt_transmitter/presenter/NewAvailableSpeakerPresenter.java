/*
 * Declares the calls a view makes on its presenter for a Bluetooth item on a device: connect,
 * disconnect, delete its history, and turn the scanning flag on or off.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

public interface NewAvailableSpeakerPresenter {

    void disconnectDevice(DeviceItem device, BTDeviceItem btDevItem);

    void setScanning(boolean isScanning);

    void deleteDeviceHistory(DeviceItem device, BTDeviceItem btDevItem);

    void connectDevice(DeviceItem device, BTDeviceItem deviceItem);
}
