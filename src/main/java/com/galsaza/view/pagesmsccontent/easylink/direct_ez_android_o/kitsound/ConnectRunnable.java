/*
 * Starts a device connection through owner's WifiConnector with its dialog turned off and its
 * results routed to owner.connectResultHandler, then clears every callback pending on owner's
 * handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class ConnectRunnable implements Runnable {

    /**
     * Must be set before run is called, because run reads the fragment's package-private
     * connector, handler and result handler.
     */
    FragDirectAlmostDone owner;
    @Override
    public void run() {
        if (owner.getActivity() == null && owner.isAdded()) return ;

        DeviceItem tmpTargetItem = WAApplication.instance.selectedDevice;

        String msg = SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + tmpTargetItem.name + ", " + SkinResourcesUtils.resolveString("content_Please_wait");
        owner.wifiConnector.setShowDialog(false);
        owner.wifiConnector.setResultHandler(owner.connectResultHandler);
        owner.wifiConnector.connectDevice(tmpTargetItem);
        owner.handler.removeCallbacksAndMessages(null);
        owner.handler.removeCallbacks(owner.hideRunnable);
    }
}
