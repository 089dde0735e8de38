/*
 * Runs one connection attempt toward an access point on behalf of the fragment. If the phone is
 * already on that SSID, it hides the loading dialog and reports success. Otherwise it shows a wait
 * message and asks the fragment's WifiConnector to test the SSID with the given password, with
 * results going to testConnectHandler. Nothing happens once the fragment has no activity.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiConnector;

class ConnectApRunnable implements Runnable {
    FragEasyLinkConnectNetwork_Stream fragment;
    ApScanItem apItem;
    String password;

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            // Scan items hold the SSID hex-encoded, so it is decoded before comparing with the
            // phone's current network.
            String ssid = ByteIntConverter.hexToString(apItem.ssid);
            String waitDialogMsg;

            if (WifiConnector.isConnectedToSsid(fragment.getActivity().getApplication(), ssid)) {
                WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                WAApplication.instance.showToast(fragment.getActivity(), true,
                        SkinResourcesUtils.resolveString("adddevice_Success"));
            } else {
                waitDialogMsg = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to ") + "\n" + ssid + ", " +
                        SkinResourcesUtils.resolveString("adddevice_Please_wait");
                WAApplication.instance.showLoading(fragment.getActivity(), true, waitDialogMsg);
                // The test handler must be set before testConnect so the outcome reaches
                // testConnectHandler, whose every outcome schedules reconnectToLinkPlay.
                fragment.wifiConnector.setTestHandler(fragment.testConnectHandler);
                DeviceItem tmpSelectedDevice = new DeviceItem();
                tmpSelectedDevice.ssidName = ssid;
                tmpSelectedDevice.name = ssid;
                fragment.wifiConnector.testConnect(tmpSelectedDevice, password);
                // Drops any earlier delayed work still queued on the fragment's shared handler
                // once the test has started.
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.handler.removeCallbacks(fragment.hideWaitRunnable);
            }

        }
    }
}
