package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.calvato.WifiScanUtils;

/**
 * Moves the phone to one Wi-Fi network (a saved one, or a new one built from the scan result and
 * password) and tells the listener, on the main thread, once it is on it or after TIMEOUT_MS.
 */
public class WiFiSwitcher {

    private static final long TIMEOUT_MS = 30 * 1000;
    private static final long POLL_MS = 1000;

    private final Context context;
    private final String targetSsid;
    private final String password;
    private final OnConnectAPListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnConnectAPListener {
        void onSuccess();

        void onFailure();
    }

    public WiFiSwitcher(Context context, String targetSsid, String password, OnConnectAPListener listener) {
        this.context = context.getApplicationContext();
        this.targetSsid = WifiScanUtils.formatSsid(targetSsid);
        this.password = password;
        this.listener = listener;
    }

    /** Asks for the network and starts waiting for it. */
    public void start() {
        WifiAdmin admin = new WifiAdmin(context);
        WifiConfiguration saved = WifiScanUtils.getConfiguration(context, targetSsid);
        if (saved != null) {
            admin.connectNetwork(saved);
        } else {
            ScanResult scan = WifiScanUtils.getScanResult(context, targetSsid);
            int security = scan == null ? WifiScanUtils.SECURITY_NONE : WifiScanUtils.getSecurity(scan);
            admin.addAndConnect(admin.createConfiguration(targetSsid, password == null ? "" : password, security));
        }
        final long start = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WifiConnector.isConnectedToSsid(context, targetSsid)) {
                    if (listener != null)
                        listener.onSuccess();
                } else if (System.currentTimeMillis() - start > TIMEOUT_MS) {
                    if (listener != null)
                        listener.onFailure();
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }
}
