/*
 * Finds nearby Wi-Fi access points and reports them as AP devices. Construction turns Wi-Fi on if
 * it is off and registers a receiver for scan results. startDiscovery starts a background thread
 * that requests a scan every five seconds, and each scan-results broadcast feeds an SSID-keyed
 * map, reporting SSIDs not seen before. stopDiscovery ends the loop, unregisters the receiver and
 * reports the whole map. Listener callbacks are posted through a main-looper handler.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AP设备发现逻辑，提供AP设备发现的接口
 */
@NotProguard
public class DuerlinkApDiscoveryManager {
    private static String TAG = "ApDiscoveryManager";
    /**
     * 5 * 1000 = 5000 ms between scan requests; ending the thread can take up to this long, as it
     * checks the flag only after each sleep.
     */
    private static final int WIFI_SCAN_INTERVAL = 5 * 1000;
    private static final int FLAG_ON_DISCOVERY = 1;
    private static final int FLAG_ON_DISCOVERY_COMPLETE = 2;
    private static final int FLAG_ON_DISCOVERY_FAIL = 3;

    private Context mContext = null;
    private IDuerlinkApDiscoveryListener mListener = null;
    private WifiManager mWifiManager = null;
    private NetworkStateBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Written by start and stop on the caller's thread and read by the scan thread as its loop
     * condition.
     */
    private boolean mIsScanning = false;
    private Map<String, DuerApDevice> mDevices = null;

    public DuerlinkApDiscoveryManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        startMonitoringWifiState();
    }

    /**
     * 启动AP设备的发现
     *
     * @param listener 设备发现事件监听器
     */
    public void startDiscovery(IDuerlinkApDiscoveryListener listener) {
        if (listener == null) {
            return;
        }
        // The listener is replaced before the scanning check, so a second call during a scan only
        // swaps the listener and starts nothing.
        mListener = listener;
        if (mWifiManager == null || mIsScanning) {
            return;
        }
        Log.d(TAG, "Start scanning dueros devices");
        mIsScanning = true;
        // The receiver is null after a stop, so a restart registers it again; on the first start
        // the constructor has already registered it.
        if (mBroadcastReceiver == null) {
            startMonitoringWifiState();
        }
        // A fresh map per run makes every SSID new again, so a restart reports each one once more.
        mDevices = new HashMap<>();
        // Reads the results WifiManager already holds, so known networks are reported before the
        // first new scan completes.
        updateDevicesListFromScanResult();
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mIsScanning) {
                    mWifiManager.startScan();
                    try {
                        Thread.sleep(WIFI_SCAN_INTERVAL);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * 终止AP设备的发现
     */
    public void stopDiscovery() {
        mIsScanning = false;
        stopMonitoringWifiState();
        if (mDevices != null) {
            // Reported only if a run has started; the list is a copy of the map values, and the
            // map is kept, so a second stop reports the same list again.
            onDiscoveryComplete(new ArrayList<>(mDevices.values()));
        }
    }

    private void startMonitoringWifiState() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered, but the receiver acts on scan results only and ignores this action.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mBroadcastReceiver = new NetworkStateBroadcastReceiver();
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    private void stopMonitoringWifiState() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = null;
    }

    private void updateDevicesListFromScanResult() {
        if (mDevices != null) {
            List<ScanResult> scanResultList = mWifiManager.getScanResults();
            // Every scan result becomes a device, with no filter on the network name.
            for (ScanResult scanResult : scanResultList) {
                DuerApDevice device = new DuerApDevice();
                device.setSsid(scanResult.SSID);
                device.setMac(scanResult.BSSID);
                // Keyed by SSID: two access points both named Home with different BSSIDs give one
                // onDiscovery for the first, and the put below leaves the later BSSID in the map.
                if (mDevices.get(device.getSsid()) == null) {
                    //新增的设备
                    onDiscovery(device);
                }
                mDevices.put(device.getSsid(), device);
            }
        }
    }

    public void onDiscovery(DuerApDevice device) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY);
        msg.obj = device;
        msg.sendToTarget();
    }

    public void onDiscoveryComplete(List<DuerApDevice> devices) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY_COMPLETE);
        msg.obj = devices;
        msg.sendToTarget();
    }

    public void onDiscoveryFail(DuerlinkApDiscoveryError error) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY_FAIL);
        msg.obj = error;
        msg.sendToTarget();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no listener set, posted events are dropped rather than kept.
            if (mListener == null) {
                return false;
            }
            switch (msg.what) {
                case FLAG_ON_DISCOVERY: {
                    DuerApDevice device = (DuerApDevice) msg.obj;
                    mListener.onDiscovery(device);
                    break;
                }
                case FLAG_ON_DISCOVERY_COMPLETE: {
                    // The cast holds for lists from stopDiscovery, which passes an ArrayList.
                    ArrayList<DuerApDevice> devices = (ArrayList<DuerApDevice>) msg.obj;
                    mListener.onDiscoveryComplete(devices);
                    break;
                }
                case FLAG_ON_DISCOVERY_FAIL: {
                    DuerlinkApDiscoveryError error = (DuerlinkApDiscoveryError) msg.obj;
                    mListener.onDiscoveryFail(error);
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Wifi状态变化的广播接收器
     */
    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                return;
            }
            updateDevicesListFromScanResult();
        }
    }

}
