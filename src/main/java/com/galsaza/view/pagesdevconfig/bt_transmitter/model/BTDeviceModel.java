/*
 * Declares the Bluetooth operations a page can run against one networked device. Every method
 * returns void, so results come back only through the IOnBTCallbackListener passed in, as
 * onSuccess or onFailure. The DeviceItem names the target device, and the second argument carries
 * per-command data: a BTStatus for starting and stopping the server, and a BTDeviceItem for the
 * rest.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

public interface BTDeviceModel
{
    public void getBtStatus(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    /**
     * BTDeviceModelImpl reads btStatus.mode here, so a null btStatus fails before any request is
     * sent.
     */
    public void startBtServer(DeviceItem deviceItem, BTStatus btStatus, IOnBTCallbackListener listener);

    public void stopBtServer(DeviceItem deviceItem, BTStatus btStatus, IOnBTCallbackListener listener);

    public void getBtHistory(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void deleteBtHistory(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void startBtDiscovery(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void getBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void clearBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void connectBtA2dpSink(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void disconnectBtA2dpSink(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);

    public void getBtPairStatus(DeviceItem deviceItem, BTDeviceItem device, IOnBTCallbackListener listener);
}
