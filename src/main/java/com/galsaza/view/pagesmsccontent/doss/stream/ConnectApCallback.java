/*
 * Reacts to the outcome of the request that tells the device to join a router. On success it hides
 * the loading dialog and starts a background thread that asks for the device's current wireless
 * connection once per second. On error it logs the message and hides the loading dialog.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

class ConnectApCallback extends IOkHttpRequestCallback {
    FragEasyLinkConnectNetwork_Stream fragment;

    @Override
    public void onSuccess2(Object result) {
        super.onSuccess2(result);
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        // Holds the selected device's IP, captured once before the thread starts so every poll
        // targets the same address.
        final String ssid = WAApplication.instance.selectedDevice.ip;
        new Thread() {
            @Override
            public void run() {
                // Forty rounds with a one-second sleep after each give roughly 40 seconds of
                // polling; each query is posted to the fragment's handler rather than run on this
                // thread.
                for (int i = 0; i < 40; i++) {
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApcliConfigAction.getCurrentWirelessConnect(ssid, null);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onError2(Exception exception) {
        super.onError2(exception);
        LogsUtil.logVerbose("directLink2", "connectAp onFailure " + exception.getMessage());
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
    }
}
