package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class FragEasyYZLinkConnectNetwork$5 implements Runnable {
    FragEasyYZLinkConnectNetwork fragment;

    @Override
    public void run() {

        // Assumes a device is selected; a null selectedDevice fails on item.name.
        DeviceItem item = WAApplication.instance.selectedDevice;

        WAApplication.instance.showLoading(fragment.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + item.name  + SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        // Unlike the first connection path, this one lets the connector show its own dialog.
        fragment.wifiConnector.setShowDialog(true);
        fragment.wifiConnector.setResultHandler(fragment.reconnectResultHandler);
        fragment.wifiConnector.connectDevice(item);
        fragment.handler.removeCallbacksAndMessages(null);
        fragment.handler.removeCallbacks(fragment.timeoutRunnable);
    }
}
