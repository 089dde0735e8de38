/*
 * Declares the calls a view makes on its presenter for a Bluetooth item on a device: load or
 * delete its history, connect or disconnect an A2DP sink, and stop pair-status polling.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

public interface BTDevicePresenter {
    void getBTHistory(DeviceItem device, BTDeviceItem btDeviceItem);

    void deleteBTHistory(DeviceItem device, BTDeviceItem btDeviceItem);

    void connectA2dpSink(DeviceItem device, BTDeviceItem btDeviceItem);

    void disconnectA2dpSink(DeviceItem device, BTDeviceItem btDeviceItem);

    void stopPairStatus();
}
