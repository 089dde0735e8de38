/*
 * Front end for Wi-Fi provisioning over three paths: an AP path, a BLE path and a BLE-central
 * path, each run by its own lazily created worker manager. A start call stores the caller's
 * listener and hands the worker a private relay listener instead. The relay records the device ID,
 * keeps the device in a field and posts a flag to a main-looper handler, which passes the result
 * to the stored listener on the main thread. stopConfig stops and drops all workers, so the next
 * start builds new ones.
 */
package com.baidu.duer.smartmate.duerlink.config.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

/**
 * Wifi配网管理入口，同时管理AP配网和BLE配网的启动和停止
 */
@NotProguard
public class DuerlinkWifiManager {

    /**
     * Message codes for the main-thread handler; each pairs a path (AP or BLE) with an outcome.
     */
    private static final int FLAG_AP_SUCCESS = 1;
    private static final int FLAG_AP_FAIL = 2;
    private static final int FLAG_BLE_SUCCESS = 3;
    private static final int FLAG_BLE_FAIL = 4;

    private Context mContext = null;
    /**
     * Last device reported by a relay; messages carry only the flag and the error, so the handler
     * reads the device from here when the message is delivered.
     */
    private DuerApDevice mApDevice = null;
    private DuerBleDevice mBleDevice = null;
    private IDuerlinkApWifiListener mApListener = null;
    /**
     * Shared by the BLE and BLE-central paths, so results from either go to the listener passed to
     * the most recent BLE start call.
     */
    private IDuerlinkBleWifiListener mBleListener = null;
    private DuerlinkApWifiManager mDuerlinkApWifiManager = null;
    private DuerlinkBleWifiManager mDuerlinkBleWifiManager = null;
    private DuerlinkBleCentralWifiManager mDuerlinkBleCentralWifiManager = null;

    public DuerlinkWifiManager(Context context) {
        mContext = context;
    }

    /**
     * 开始AP配网
     *
     * @param apDevice 待配网的设备
     * @param ssid     要配网的Wifi的SSID
     * @param password 要配网的Wifi的密码
     * @param listener 监听器
     */
    public void startConfig(DuerApDevice apDevice, String ssid, String password, IDuerlinkApWifiListener listener) {
        // The worker is created before the argument check, so a call with a null device or
        // listener still leaves one in place, and it is reused until stopConfig.
        if (mDuerlinkApWifiManager == null) {
            mDuerlinkApWifiManager = new DuerlinkApWifiManager(mContext);
        }
        if (apDevice == null || listener == null) {
            return;
        }
        mApListener = listener;
        // The caller's listener is not handed down; a new relay is, so results pass through the ID
        // recording and the main-thread hop below.
        mDuerlinkApWifiManager.startConfig2(apDevice, ssid, password, new DuerlinkApWifiListenerImpl());
    }

    /**
     * 开始BLE配网
     *
     * @param bleDevice 待配网的设备
     * @param ssid      要配网的Wifi的SSID
     * @param password  要配网的Wifi的密码
     * @param listener  监听器
     */
    public void startConfig(DuerBleDevice bleDevice, String ssid, String password, IDuerlinkBleWifiListener listener) {
        if (mDuerlinkBleWifiManager == null) {
            mDuerlinkBleWifiManager = new DuerlinkBleWifiManager(mContext);
        }
        if (bleDevice == null || listener == null) {
            return;
        }
        mBleListener = listener;
        mDuerlinkBleWifiManager.startConfig(bleDevice, ssid, password, new DuerlinkBleWifiListenerImpl());
    }

    /**
     * 开始BLE中心配网，其余参数使用默认值
     *
     * @param ssid     要配网的Wifi的SSID
     * @param password 要配网的Wifi的密码
     * @param listener 监听器
     */
    public void startConfigBleCentral(String ssid, String password, IDuerlinkBleWifiListener listener) {
        // Fills in encrypt 0xFF, a null token and -1 for both timeout and rate, and passes them
        // unchanged to the full overload.
        startConfigBleCentral(ssid, password, (byte) 0xFF, null, -1, -1, listener);
    }

    /**
     * 开始BLE中心配网
     *
     * @param ssid          要配网的Wifi的SSID
     * @param password      要配网的Wifi的密码
     * @param encrypt       配网Wifi密码的方式
     * @param token         token
     * @param timeout       超时时间
     * @param rate          重发参数
     * @param listener      监听器
     */
    public void startConfigBleCentral(String ssid, String password, byte encrypt, String token, int timeout, int rate, IDuerlinkBleWifiListener listener) {
        if (mDuerlinkBleCentralWifiManager == null) {
            mDuerlinkBleCentralWifiManager = new DuerlinkBleCentralWifiManager(mContext);
        }
        // Unlike the other start methods, no device is needed; only a null listener ends the call
        // early.
        if (listener == null) {
            return;
        }
        mBleListener = listener;
        mDuerlinkBleCentralWifiManager.startConfig(ssid, password, encrypt, token, timeout, rate, new DuerlinkBleWifiListenerImpl());
    }

    /**
     * 停止配网
     */
    public void stopConfig() {
        // Each worker is stopped before its field is cleared; clearing makes the next start create
        // a fresh worker.
        if (mDuerlinkApWifiManager != null) {
            mDuerlinkApWifiManager.stop();
            mDuerlinkApWifiManager = null;
        }
        if (mDuerlinkBleWifiManager != null) {
            mDuerlinkBleWifiManager.stop();
            mDuerlinkBleWifiManager = null;
        }
        if (mDuerlinkBleCentralWifiManager != null) {
            mDuerlinkBleCentralWifiManager.stop();
            mDuerlinkBleCentralWifiManager = null;
        }
    }

    private class DuerlinkApWifiListenerImpl implements IDuerlinkApWifiListener {

        @Override
        public void onSuccess(DuerApDevice device) {
            // The device ID is recorded before the result is posted, so it is stored even if no
            // listener is set when the message arrives.
            DuerApp.getInstance().getDeviceRecorder().recordDeviceId(device.getDeviceId());
            mApDevice = device;
            handler.obtainMessage(FLAG_AP_SUCCESS).sendToTarget();
        }

        @Override
        public void onFail(DuerApDevice device, DuerlinkError error) {
            // Failure keeps the device too, so the caller's onFail gets the same device object the
            // worker reported.
            mApDevice = device;
            Message msg = handler.obtainMessage(FLAG_AP_FAIL);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    private class DuerlinkBleWifiListenerImpl implements IDuerlinkBleWifiListener {

        @Override
        public void onSuccess(DuerBleDevice device) {
            DuerApp.getInstance().getDeviceRecorder().recordDeviceId(device.getDeviceId());
            mBleDevice = device;
            handler.obtainMessage(FLAG_BLE_SUCCESS).sendToTarget();
        }

        @Override
        public void onFail(DuerBleDevice device, DuerlinkError error) {
            mBleDevice = device;
            Message msg = handler.obtainMessage(FLAG_BLE_FAIL);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Bound to the main looper, so caller callbacks run on the main thread whatever thread the
     * worker reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_AP_SUCCESS:
                    // With no listener set, the result is dropped; the message is still consumed.
                    if (mApListener != null) {
                        mApListener.onSuccess(mApDevice);
                    }
                    break;
                case FLAG_AP_FAIL:
                    if (mApListener != null) {
                        DuerlinkError error = (DuerlinkError) msg.obj;
                        mApListener.onFail(mApDevice, error);
                    }
                    break;
                case FLAG_BLE_SUCCESS:
                    if (mBleListener != null) {
                        mBleListener.onSuccess(mBleDevice);
                    }
                    break;
                case FLAG_BLE_FAIL:
                    if (mBleListener != null) {
                        DuerlinkError error = (DuerlinkError) msg.obj;
                        mBleListener.onFail(mBleDevice, error);
                    }
                    break;

            }
            // Returning false lets Handler.handleMessage run next, which for a plain Handler does
            // nothing.
            return false;
        }
    });
}
