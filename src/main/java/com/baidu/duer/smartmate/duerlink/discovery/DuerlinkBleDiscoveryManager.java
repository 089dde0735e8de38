/*
 * Scans for BLE devices advertising one fixed service UUID and reports each newly named device to
 * a listener. startScan resets the found map, starts an LE scan and schedules stopScan after 60
 * seconds. The scan callback fills the name-keyed map, and stopScan turns the map into a list for
 * the completion event. Both events reach the listener through a main-looper handler, as message
 * codes 1 and 2.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE设备发现逻辑，提供BLE设备发现的接口
 */
public class DuerlinkBleDiscoveryManager {
    private static String tag = "BleDiscoveryManager";
    private Context mContext = null;
    private IDuerlinkBleDiscoveryListener mListener = null;
    private BluetoothAdapter mAdapter = null;
    private Map<String, BluetoothDevice> mFoundDevices = null;
    private static String serviceUuid = "00001111-0000-1000-8000-00805f9b34fb";

    public DuerlinkBleDiscoveryManager(Context context) {
        if (context != null) {
            mContext = context;
            if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                //不做检查，每次start的时候都做检查
            }
        }
    }

    /**
     * 启动BLE设备的发现
     *
     * @param listener 设备发现事件监听器
     *
     * @return true:成功 false:失败
     */
    public boolean startScan(IDuerlinkBleDiscoveryListener listener) {
        boolean result = false;
        // LE scanning needs API 18 (JELLY_BEAN_MR2); below that, or with no listener, the call
        // returns false before any state changes.
        if (listener == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return result;
        }
        // Cleared on each start, so devices found in an earlier run are reported again.
        mFoundDevices = new HashMap<>();
        mListener = listener;
        // The adapter check runs only while no adapter is cached; once one is stored, later starts
        // skip the enabled test.
        if (mAdapter == null) {
            // 初始化bluetoothAdapter
            mAdapter = BluetoothAdapter.getDefaultAdapter();

            // 检查设备上是否支持蓝牙
            if (mAdapter == null || !mAdapter.isEnabled()) {
                return result;
            }
        }
        UUID[] uuids = {UUID.fromString(serviceUuid)};

        // Filtered to the single service UUID, so devices not advertising it never reach the
        // callback.
        if (mAdapter.startLeScan(uuids, mLeScanCallback)) {
            Log.d(tag, "Ble scan started");
            // 60 * 1000 = 60000 ms: the scan stops itself after a minute unless stopScan runs
            // first and removes this task.
            mHandler.postDelayed(mStopScanTask, 60 * 1000);
            result = true;
        } else {
            Log.d(tag, "Ble scan failed");
        }
        return result;
    }

    /**
     * 终止BLE设备的发现
     */
    public void stopScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        // Removes the pending auto-stop so a manual stop does not post a second completion a
        // minute later.
        mHandler.removeCallbacks(mStopScanTask);
        if (mAdapter != null) {
            mAdapter.stopLeScan(mLeScanCallback);
            if (mAdapter.isDiscovering())
                mAdapter.cancelDiscovery();
        }
        List<DuerBleDevice> devices = new ArrayList<DuerBleDevice>();
        if (mFoundDevices != null && !mFoundDevices.isEmpty()) {
            for (Map.Entry<String, BluetoothDevice> entry : mFoundDevices.entrySet()) {
                BluetoothDevice device = entry.getValue();
                DuerBleDevice duerDev = new DuerBleDevice();
                duerDev.setBleDeviceName(device.getName());
                duerDev.setMac(device.getAddress());
                duerDev.setBluetoothDevice(device);
                devices.add(duerDev);
            }
        }
        // Posted even when nothing was found, as an empty list.
        postDiscoveryComplete(devices);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices without a name are skipped, since the name is the map key.
            if (device.getName() == null) {
                return;
            }
            // Deduplicated by name: of two devices sharing a name only the first is reported, and
            // later sightings of a known name are ignored.
            if (mFoundDevices.get(device.getName()) == null) {
                mFoundDevices.put(device.getName(), device);
                DuerBleDevice devDuer = new DuerBleDevice();
                devDuer.setBleDeviceName(device.getName());
                devDuer.setMac(device.getAddress());
                devDuer.setBluetoothDevice(device);
                postDiscovery(devDuer);
            }

        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Events are dropped when no listener is set.
            if (mListener == null) {
                return false;
            }
            switch (msg.what) {
                case 1: {
                    DuerBleDevice devDuer = (DuerBleDevice) msg.obj;
                    mListener.onDiscovery(devDuer);
                    break;
                }
                case 2: {
                    ArrayList<DuerBleDevice> devices = (ArrayList<DuerBleDevice>) msg.obj;
                    mListener.onDiscoveryComplete(devices);
                    break;
                }
            }
            return false;
        }
    });

    private Runnable mStopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public void postDiscovery(DuerBleDevice device) {
        Message msg = mHandler.obtainMessage(1);
        msg.obj = device;
        msg.sendToTarget();
    }

    public void postDiscoveryComplete(List<DuerBleDevice> devices) {
        Message msg = mHandler.obtainMessage(2);
        msg.obj = devices;
        msg.sendToTarget();
    }


}
