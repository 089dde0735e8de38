package com.galsaza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.calvato.WifiScanUtils;
import com.galsaza.model.DeviceItem;

/**
 * Moves the phone onto a network named by a DeviceItem (its ssidName, else its name): a speaker's
 * own access point or the home router. Results come on the main thread through the handlers.
 */
public class WifiConnector {

    /**
     * Polls every second for about 30 s. Example: the first check comes after 1 s, and the timeout
     * fires at the first check past 30 s, around 31 checks.
     */
    private static final long TIMEOUT_MS = 30 * 1000;
    private static final long POLL_MS = 1000;

    private final Context context;
    /**
     * On the main looper, so every result and each poll runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showDialog = true;
    private ProgressDialog dialog;
    private IConfigResultHandle resultHandler;
    private ITestWifiConnectHandler testHandler;

    /**
     * Results of connectDevice. Each result falls back to a more general one when not overridden:
     * onConnected to onSuccess to onConnectSuccess; onNotFound to onConnectNotFound to onFailure to
     * onConnectFailure; onTimeout, onConnectRejected and onDisconnected to onFailure.
     */
    public interface IConfigResultHandle {
        default void onConnected(DeviceItem device) { onSuccess(device); }

        default void onSuccess(DeviceItem device) { onConnectSuccess(device); }

        default void onConnectSuccess(DeviceItem device) { }

        default void onNotFound(DeviceItem device) { onConnectNotFound(device); }

        default void onConnectNotFound(DeviceItem device) { onFailure(device); }

        default void onTimeout(DeviceItem device) { onFailure(device); }

        default void onConnectRejected(DeviceItem device) { onFailure(device); }

        default void onDisconnected(DeviceItem device) { onFailure(device); }

        default void onFailure(DeviceItem device) { onConnectFailure(device); }

        default void onConnectFailure(DeviceItem device) { }
    }

    /** Results of testConnect and resetWifi. */
    public interface ITestWifiConnectHandler {
        /** routerWifi: the SSID the phone is on now. */
        void onConnected(DeviceItem device, String routerWifi);

        /** The network was not reached in time. */
        void onDisconnected(DeviceItem device);

        /** The network is in range but did not take the phone (wrong password). */
        void onConnectRejected(DeviceItem device);
    }

    public WifiConnector(Context context) {
        this.context = context;
    }

    /** True when the phone is on the Wi-Fi network ssid (quoted or not). */
    public static boolean isConnectedToSsid(Context context, String ssid) {
        if (context == null || ssid == null || !WifiScanUtils.isWifiConnected(context))
            return false;
        android.net.wifi.WifiInfo info = WifiScanUtils.getConnectionInfo(context);
        return info != null && WifiScanUtils.formatSsid(ssid).equals(WifiScanUtils.formatSsid(info.getSSID()));
    }

    /** The strongest scan result named ssid, or null. */
    public ScanResult findScanResult(String ssid) {
        return WifiScanUtils.getScanResult(context, ssid);
    }

    /** Whether connectDevice shows its own progress dialog (only over an activity). */
    public void setShowDialog(boolean show) {
        this.showDialog = show;
    }

    public void setResultHandler(IConfigResultHandle handler) {
        this.resultHandler = handler;
    }

    public void setTestHandler(ITestWifiConnectHandler handler) {
        this.testHandler = handler;
    }

    private static String ssidOf(DeviceItem device) {
        if (device == null)
            return null;
        return WifiScanUtils.formatSsid(device.ssidName != null ? device.ssidName : device.name);
    }

    /** Starts joining ssid; false when it is neither saved nor in range. */
    private boolean join(String ssid, String password) {
        WifiAdmin admin = new WifiAdmin(context);
        WifiConfiguration saved = WifiScanUtils.getConfiguration(context, ssid);
        // With a saved entry and no new password, the saved entry is reused without a scan.
        if (saved != null && password == null)
            return admin.connectNetwork(saved);
        ScanResult scan = findScanResult(ssid);
        if (scan == null)
            return saved != null && admin.connectNetwork(saved);
        // A new password replaces the saved entry. The old one is removed before the new config is
        // added.
        if (saved != null)
            admin.removeNetwork(saved, true);
        // A null password here means no saved entry exists; it is passed as an empty one, and the
        // security type comes from the scan.
        WifiConfiguration config = admin.createConfiguration(ssid, password == null ? "" : password,
                WifiScanUtils.getSecurity(scan));
        return admin.addAndConnect(config);
    }

    /** Joins the device's network without a password (a speaker's open access point, or saved). */
    public void connectDevice(final DeviceItem device) {
        final String ssid = ssidOf(device);
        // The handler is captured now, so a later setResultHandler does not affect this attempt.
        final IConfigResultHandle h = resultHandler;
        // A start that fails reports onNotFound at once, with no dialog and no wait.
        if (ssid == null || !join(ssid, null)) {
            if (h != null)
                h.onNotFound(device);
            return;
        }
        // The dialog needs a live activity window, so other contexts and finishing activities get
        // no dialog.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing())
            dialog = ProgressDialog.show(context, null, ssid, true, false);
        // Both outcomes dismiss the dialog before reporting.
        waitFor(ssid, new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (h != null)
                    h.onConnected(device);
            }
        }, new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (h != null)
                    h.onTimeout(device);
            }
        });
    }

    /** Joins the device's network with password and reports through the test handler. */
    public void testConnect(final DeviceItem device, String password) {
        final String ssid = ssidOf(device);
        // Captured now, like the result handler in connectDevice.
        final ITestWifiConnectHandler h = testHandler;
        if (ssid == null || !join(ssid, password)) {
            if (h != null)
                h.onDisconnected(device);
            return;
        }
        waitFor(ssid, new Runnable() {
            @Override
            public void run() {
                if (h != null)
                    h.onConnected(device, ssid);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (h == null)
                    return;
                // After a timeout, an SSID still in range counts as rejected; one that cannot be
                // found counts as disconnected.
                if (findScanResult(ssid) != null)
                    h.onConnectRejected(device);
                else
                    h.onDisconnected(device);
            }
        });
    }

    /** Goes back to the device's network with its saved settings. */
    public void resetWifi(DeviceItem device) {
        // A null password makes join reuse the saved entry when there is one.
        testConnect(device, null);
    }

    /**
     * Nothing cancels the wait: each call polls until it connects or times out, and calls that
     * overlap poll independently.
     */
    private void waitFor(final String ssid, final Runnable onConnected, final Runnable onTimeout) {
        final long start = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnectedToSsid(context, ssid))
                    onConnected.run();
                else if (System.currentTimeMillis() - start > TIMEOUT_MS)
                    onTimeout.run();
                else
                    handler.postDelayed(this, POLL_MS);
            }
        }, POLL_MS);
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // activity already gone
            }
            // Cleared even when dismiss throws, so the next attempt shows a new dialog.
            dialog = null;
        }
    }
}
