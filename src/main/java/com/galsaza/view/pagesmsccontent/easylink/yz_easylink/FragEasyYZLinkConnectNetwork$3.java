package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;
import android.app.Application;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiConnector;

class FragEasyYZLinkConnectNetwork$3 implements Runnable {
    ApScanItem item;
    FragEasyYZLinkConnectNetwork fragment;

    @Override
    public void run() {

        // The item's SSID is stored as hex and is decoded before any comparison or display.
        String ssid = ByteIntConverter.hexToString(item.ssid);
        Activity acivity = fragment.getActivity();
        Application context = acivity.getApplication();
        // If the phone is already on this network, it reports success and starts no connection and
        // no loading dialog.
        if(WifiConnector.isConnectedToSsid(context, ssid)) {
            WAApplication.instance.showToast(fragment.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Success"));

            return;
        }
        WAApplication.instance.showLoading(fragment.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + ssid  + SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        // Result handler and dialog flag are set before connectDevice, so the callbacks are routed
        // to connectResultHandler.
        fragment.wifiConnector.setShowDialog(false);
        fragment.wifiConnector.setResultHandler(fragment.connectResultHandler);


        // A temporary device that carries only the SSID as both name and ssidName.
        DeviceItem ditem = new DeviceItem();
        ditem.ssidName = ssid;
        ditem.name = ssid;

        fragment.wifiConnector.connectDevice(ditem);
        // Clears every pending message on the handler, including the timeout; the second call adds
        // nothing beyond the first.
        fragment.handler.removeCallbacksAndMessages(null);
        fragment.handler.removeCallbacks(fragment.timeoutRunnable);
    }
}
