/*
 * Connects to one device over the local network through DlpClient, either directly at the device's
 * known address or after a LAN discovery scan finds it by id. DlpClient results come back to
 * connectionListener, which turns them into notify calls. Those calls set status and forward the
 * event to every registered listener, which is how ConnectionManager learns the local outcome. The
 * discovery manager is created on first use and reused, and disconnect() ends any running scan
 * before dropping the link.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local连接管理器，连接局域网发现的智能设备。
 */
public class LocalConnectionManager {

    /**
     * Discovery callbacks read this field when they fire, so a later connect() for another device
     * changes which device a scan still in progress will match.
     */
    private String deviceId = null;                                 // 当前设备id

    /**
     * Copy-on-write, so notify loops iterate over a snapshot, and the synchronized blocks lock
     * this same list object.
     */
    private volatile List<IConnectionListener> listeners = new CopyOnWriteArrayList<>(); // 已有连接状态监听器 thread-safe volatile

    private DlpClient dlpClient;                                    // DLP客户端
    private DuerlinkDiscoveryManager discoveryManager = null;       // 局域网设备发现服务管理
    private ConnectionStatus status = ConnectionStatus.NONE;        // 当前连接状态

    public LocalConnectionManager(@NonNull DlpClient dlpClient) {
        this.dlpClient = dlpClient;
    }

    /**
     * Passed to every connectLocal call; it bridges DlpClient results to this manager's listeners.
     */
    private IConnectionListener connectionListener = new IConnectionListener() {

        @Override
        public void onConnected() {
            notifyConnected();
        }

        @Override
        public void onLocalConnected() {

        }

        @Override
        public void onConnectionFailed() {
            notifyConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            notifyDisconnected();
        }
    };

    /**
     * 添加连接状态监听器。
     *
     * @param listener IConnectionListener
     */
    public void addListener(IConnectionListener listener) {
        // 防止重复添加
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通知所有监听器，已建立连接。
     */
    public void notifyConnected() {
        ConsoleLogger.logDebug(LocalConnectionManager.class, "Local notifyConnected");

        status = ConnectionStatus.CONNECTED;

        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }
    }

    /**
     * 通知所有监听器，连接失败。
     */
    public void notifyConnectionFailed() {
        ConsoleLogger.logDebug(LocalConnectionManager.class, "Local notifyConnectionFailed");

        status = ConnectionStatus.CONNECTION_FAILED;

        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnectionFailed();
            }
        }
    }

    /**
     * 通知所有监听器，已经断开连接。
     */
    public void notifyDisconnected() {
        ConsoleLogger.logDebug(LocalConnectionManager.class, "Local notifyDisconnected");

        status = ConnectionStatus.DISCONNECTED;

        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * 连接到局域网智能设备。
     *
     * @param context Android Context
     * @param device  智能设备完整信息
     * @param timeout 连接超时时间
     * @return 连接是否发起成功。
     */
    public boolean connect(Context context, DuerDevice device, int timeout) {
        // Starts true and becomes false only when context or device is missing, so true means an
        // attempt began, not that it succeeded.
        boolean result = true;

        if (context != null && device != null) {
            ConsoleLogger.logDebug(LocalConnectionManager.class, "Local connecting to " + device.toString());
            this.deviceId = device.getDeviceId();

            // Example: a first attempt (reconnect count 0) with an ip and port 8080 connects at
            // once. A reconnect, a null ip, or port 0 falls back to a scan lasting up to timeout.
            if (device.getCurrentReconnectTimes() == 0 && device.getIp() != null && device.getPort() > 0) { // 第一次连接，可以直接尝试连接
                ConsoleLogger.info(LocalConnectionManager.class, "Try to connect without discovery");
                dlpClient.connectLocal(device.getIp(), device.getPort(), connectionListener);
            } else { // 需要扫描
                if (discoveryManager == null) {
                    discoveryManager = new DuerlinkDiscoveryManager(context);
                }
                discoveryManager.startLanDiscovery(timeout, new IDuerlinkLanDiscoveryListener() {
                    @Override
                    public void onDiscovery(DuerDevice discoveredDevice) {
                        // Matches on device id. The scan is stopped once the target is seen, and
                        // the link opens at the address the scan reported, which may differ from
                        // the stored one.
                        if (discoveredDevice.getDeviceId().equals(deviceId)) {
                            if (discoveryManager != null) {
                                discoveryManager.stopLanDiscovery();
                            }
                            ConsoleLogger.logDebug(LocalConnectionManager.class, "device discovered");
                            dlpClient.connectLocal(discoveredDevice.getIp(), discoveredDevice.getPort(), connectionListener);
                        }
                    }

                    @Override
                    public void onDiscoveryComplete(List<DuerDevice> devices) {
                        // Finding the target in the final list leads to no action here. Failure is
                        // reported only when the list is null or lacks the device id.
                        boolean discoveryCompleted = false;
                        if (devices != null) {
                            for (DuerDevice discoveredDevice : devices) {
                                if (discoveredDevice.getDeviceId().equals(deviceId)) {
                                    discoveryCompleted = true;
                                    break;
                                }
                            }
                        }

                        if (!discoveryCompleted) {
                            notifyConnectionFailed();
                        }
                    }

                    @Override
                    public void onDiscoveryFail(DuerlinkError error) {
                        // A discovery error is reported as a connection failure, which
                        // ConnectionManager records as the local side failing.
                        notifyConnectionFailed();
                    }
                });
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 断开局域网连接。
     *
     * @return 断开是否成功。
     */
    public boolean disconnect() {
        // Ends a scan that may still be in progress before the link is dropped; a null manager
        // means no scan was ever started.
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
        dlpClient.disconnectLocal();

        return true;
    }

    /**
     * 查询当前是否已经连接智能设备。
     *
     * @return 是否已经连接智能设备
     */
    public boolean isConnected() {
        // Live state from DlpClient, not the status field.
        return dlpClient.isLocalConnected();
    }

}
