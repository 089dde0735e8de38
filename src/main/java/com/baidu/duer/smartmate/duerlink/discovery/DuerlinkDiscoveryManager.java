/*
 * Single entry point for AP, BLE and LAN device discovery, delegating to one lazily created
 * manager per kind. Each manager is built on the first start call of its kind and reused after
 * that, and each stop call does nothing if that kind was never started.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 设备发现逻辑管理，提供AP设备、BLE设备和局域网设备发现的接口
 */
@NotProguard
public class DuerlinkDiscoveryManager {
    private Context mContext = null;
    private DuerlinkApDiscoveryManager mApManager = null;
    private DuerlinkBleDiscoveryManager mBleManager = null;
    private DuerlinkLanDiscoveryManager mLanManager = null;

    public DuerlinkDiscoveryManager(Context context) {
        // Stored as the application context, so each manager receives it rather than the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    /**
     * 启动AP设备的发现
     *
     * @param listener 设备发现事件监听器
     */
    public void startApDiscovery(IDuerlinkApDiscoveryListener listener) {
        if (mApManager == null) {
            // Building this manager already turns Wi-Fi on and registers its scan receiver, before
            // discovery starts.
            mApManager = new DuerlinkApDiscoveryManager(mContext);
        }
        mApManager.startDiscovery(listener);
    }

    /**
     * 终止AP设备的发现
     */
    public void stopApDiscovery() {
        if (mApManager != null) {
            mApManager.stopDiscovery();
        }
    }

    /**
     * 启动Ble设备的发现
     *
     * @param listener 设备发现事件监听器
     */
    public void startBleDiscovery(IDuerlinkBleDiscoveryListener listener) {
        if (mBleManager == null) {
            mBleManager = new DuerlinkBleDiscoveryManager(mContext);
        }
        // The success flag returned by startScan is not passed back to the caller.
        mBleManager.startScan(listener);
    }

    /**
     * 终止BLE设备的发现
     */
    public void stopBleDiscovery() {
        if (mBleManager != null) {
            mBleManager.stopScan();
        }
    }

    /**
     * 启动局域网设备的发现，使用默认参数
     *
     * @param listener 设备发现事件监听器
     */
    public void startLanDiscovery(IDuerlinkLanDiscoveryListener listener) {
        if (mLanManager == null) {
            mLanManager = new DuerlinkLanDiscoveryManager(mContext);
        }
        mLanManager.startDiscovery(listener);
    }

    /**
     * 启动局域网设备的发现
     *
     * @param interval 搜索间隔
     * @param mode     局域网设备的发现模式，仅在首次创建时生效
     * @param listener 设备发现事件监听器
     */
    public void startLanDiscovery(int interval, DuerlinkLanDiscoveryMode mode, IDuerlinkLanDiscoveryListener listener) {
        if (mLanManager == null) {
            mLanManager = new DuerlinkLanDiscoveryManager(mContext);
            // Example: if startLanDiscovery(listener) ran first, the manager already exists and
            // this mode is never applied.
            mLanManager.setDiscoveryMode(mode);
        }
        mLanManager.startDiscovery(interval, listener);
    }

    /**
     * 启动局域网设备的发现
     *
     * @param interval 搜索间隔
     * @param listener 设备发现事件监听器
     */
    public void startLanDiscovery(int interval, IDuerlinkLanDiscoveryListener listener) {
        if (mLanManager == null) {
            mLanManager = new DuerlinkLanDiscoveryManager(mContext);
        }
        mLanManager.startDiscovery(interval, listener);
    }

    /**
     * 终止局域网设备的发现
     */
    public void stopLanDiscovery() {
        if (mLanManager != null) {
            mLanManager.stopDiscovery();
        }
    }

}
