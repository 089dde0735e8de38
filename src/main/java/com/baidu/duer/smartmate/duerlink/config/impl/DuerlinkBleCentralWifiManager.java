package com.baidu.duer.smartmate.duerlink.config.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;

/**
 * BLE 中心配网：手机作为外设广播配网请求（服务 0x1111 的服务数据），由设备扫描读取。
 * 广播开始即报告成功（设备id取传入的token），到时停止广播；不能广播时报告失败。
 */
public class DuerlinkBleCentralWifiManager {
    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("00001111-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeAdvertiser mAdvertiser;
    private AdvertiseCallback mCallback;

    public DuerlinkBleCentralWifiManager(Context context) {
        mContext = context;
    }

    public void startConfig(String ssid, String password, byte encrypt, String token, int timeout, int rate,
                            final IDuerlinkBleWifiListener listener) {
        // Stops any earlier advertising and its pending stop task, so each instance runs only one
        // advertisement.
        stop();
        final DuerBleDevice device = new DuerBleDevice();
        device.setDeviceId(token);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter, Bluetooth being off, or no LE advertising support all leave this null
        // and fail at once.
        mAdvertiser = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
        if (mAdvertiser == null) {
            listener.onFail(device, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
            return;
        }
        // The request is sent as service data, so it must fit the advertising payload; if it does
        // not, onStartFailure reports WIFI_CONFIG_BLE_FAIL.
        byte[] request = DuerlinkMsg.getConfigWifiReqMsg(ssid, password, null, encrypt, null, -1, -1).toBytes();
        // A positive rate maps onto modes 0 to 2; for example, 4 gives 1. Zero or less uses low
        // latency. Timeout 0 leaves the end of advertising to mStopTask.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(rate > 0 ? rate % 3 : AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(SERVICE_UUID)
                .addServiceData(SERVICE_UUID, request)
                .build();
        mCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                // Success means only that advertising started, not that the device received the
                // request.
                listener.onSuccess(device);
            }

            @Override
            public void onStartFailure(int errorCode) {
                listener.onFail(device, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
            }
        };
        mAdvertiser.startAdvertising(settings, data, mCallback);
        // A zero or negative timeout uses 60 seconds.
        mHandler.postDelayed(mStopTask, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
    }

    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public void stop() {
        mHandler.removeCallbacks(mStopTask);
        // Exceptions from stopAdvertising are ignored so the fields are still cleared. A timed
        // stop reports nothing to the listener.
        if (mAdvertiser != null && mCallback != null) {
            try {
                mAdvertiser.stopAdvertising(mCallback);
            } catch (RuntimeException ignored) {
            }
        }
        mAdvertiser = null;
        mCallback = null;
    }
}
