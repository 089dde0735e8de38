/*
 * Combines a local (LAN) link and a remote link to one device into a single connection state for
 * outside listeners. The constructor builds both sub-managers over the same DlpClient and
 * registers a private listener on each. Those listeners record each side's status and pass the
 * event to the handle methods, which decide whether this manager's own listeners are told.
 * connect() clears the one-shot notify flags and starts both sides at once, so callers hear
 * onConnected when the first side connects, and hear failure or disconnection only once neither
 * side is connected or still connecting.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 连接管理器，对各种连接进行统一管理。
 */
public class ConnectionManager {

    /**
     * Set by connect(); while it is null, isConnected() returns false even if a sub-manager
     * reports a live link.
     */
    private String deviceId = null;                                 // 当前被操作设备id

    private LocalConnectionManager localManager = null;             // Local连接管理器
    private RemoteConnectionManager remoteManager = null;           // Remote连接管理器

    /**
     * Created on the first addListener(); until then the notify methods only update status.
     */
    private volatile List<IConnectionListener> listeners = null;    // 已有连接状态监听器 thread-safe volatile

    /**
     * Both flags start true and are never reassigned in this class, so the constructor always
     * creates both sub-managers.
     */
    private boolean localEnabled = true;                            // 是否支持本地连接
    private boolean remoteEnabled = true;                           // 是否支持远程连接

    /**
     * Holds the outward state from the last notify call, not a merge of both sides: a local
     * failure that is suppressed while remote later connects leaves CONNECTED here.
     */
    private ConnectionStatus status = ConnectionStatus.NONE;        // 当前连接状态
    private ConnectionStatus localStatus = ConnectionStatus.NONE;   // Local连接状态
    private ConnectionStatus remoteStatus = ConnectionStatus.NONE;  // Remote连接状态

    /**
     * These three flags make each outward event fire at most once per connect() call; only
     * connect() clears them.
     */
    private boolean connectedNotified = false;                      // 是否已通知Connected
    private boolean failedNotified = false;                         // 是否已通知Connected Failed
    private boolean disconnectedNotified = false;                   // 是否已通知Disconnected

    /**
     * 将Local连接事件转交给本管理器处理
     */
    private IConnectionListener localListener = new IConnectionListener() {

        @Override
        public void onConnected() {
            localStatus = ConnectionStatus.CONNECTED;
            handleConnected();
            // onLocalConnected has no one-shot flag, so every local connection announces it again,
            // after the guarded onConnected.
            handleLocalConnected();
        }

        @Override
        public void onLocalConnected() {

        }

        @Override
        public void onConnectionFailed() {
            // The status must be stored first, because handleConnectionFailed() reads both side
            // statuses to decide whether the other side can still succeed.
            localStatus = ConnectionStatus.CONNECTION_FAILED;
            handleConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            // Same ordering as for failures: handleDisconnected() reads this status.
            localStatus = ConnectionStatus.DISCONNECTED;
            handleDisconnected();
        }
    };

    /**
     * Mirrors localListener, but a remote connection does not fire onLocalConnected.
     */
    private IConnectionListener remoteListener = new IConnectionListener() {

        @Override
        public void onConnected() {
            remoteStatus = ConnectionStatus.CONNECTED;
            handleConnected();
        }

        @Override
        public void onLocalConnected() {

        }

        @Override
        public void onConnectionFailed() {
            remoteStatus = ConnectionStatus.CONNECTION_FAILED;
            handleConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            remoteStatus = ConnectionStatus.DISCONNECTED;
            handleDisconnected();
        }
    };

    /**
     * Both sub-managers share the given DlpClient, and their events reach this manager only
     * through the listeners registered here.
     */
    public ConnectionManager(DlpClient dlpClient) {
        if (localEnabled) {
            localManager = new LocalConnectionManager(dlpClient);
            localManager.addListener(localListener);
        }
        if (remoteEnabled) {
            remoteManager = new RemoteConnectionManager(dlpClient);
            remoteManager.addListener(remoteListener);
        }
    }

    /**
     * 处理已连接事件
     */
    private void handleConnected() {
        // Example: local connects, then remote connects; the first call notifies and sets the
        // flag, and the second does nothing.
        if (!connectedNotified) {
            notifyConnected();
            connectedNotified = true;
        }
    }

    /**
     * 处理连接失败事件
     */
    private void handleConnectionFailed() {
        if (!failedNotified) {
            if (localEnabled && remoteEnabled) {
                // Failure is held back while the other side is CONNECTED or CONNECTING. Example:
                // local fails while remote is CONNECTING, so nothing is sent; when remote fails
                // too, both are CONNECTION_FAILED and listeners get one onConnectionFailed.
                if (localStatus != ConnectionStatus.CONNECTED
                        && localStatus != ConnectionStatus.CONNECTING
                        && remoteStatus != ConnectionStatus.CONNECTED
                        && remoteStatus != ConnectionStatus.CONNECTING) {
                    notifyConnectionFailed();
                    failedNotified = true;
                }
            } else {
                notifyConnectionFailed();
                failedNotified = true;
            }
        }
    }

    /**
     * 处理已断开连接事件
     */
    private void handleDisconnected() {
        if (!disconnectedNotified) {
            if (localEnabled && remoteEnabled) {
                // Uses the same rule as failures. If local drops while remote stays CONNECTED,
                // nothing is sent; onDisconnected goes out only when neither side is connected or
                // connecting.
                if (localStatus != ConnectionStatus.CONNECTED
                        && localStatus != ConnectionStatus.CONNECTING
                        && remoteStatus != ConnectionStatus.CONNECTED
                        && remoteStatus != ConnectionStatus.CONNECTING) {
                    notifyDisconnected();
                    disconnectedNotified = true;
                }
            } else {
                notifyConnectionFailed();
                connectedNotified = true;
            }
        }
    }

    private void handleLocalConnected() {
        notifyLocalConnected();
    }

    /**
     * Returns the state set by the notify methods, which can differ from isConnected(), which asks
     * the sub-managers directly.
     */
    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * 添加连接状态监听器。
     *
     * @param listener IConnectionListener
     */
    public void addListener(IConnectionListener listener) {
        // Created lazily; the volatile field makes the new list visible to threads that later
        // notify.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }

        // 防止重复添加
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除连接状态监听器。
     *
     * @param listener IConnectionListener
     */
    public void removeListener(IConnectionListener listener) {
        if (listeners != null) {
            // 防止移除不存在的监听器
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 删除所有的监听器。
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 通知所有监听器，已建立连接。
     */
    public void notifyConnected() {
        ConsoleLogger.logDebug(ConnectionManager.class, "notifyConnected");

        status = ConnectionStatus.CONNECTED;

        if (listeners != null) {
            // A copy-on-write list iterates over a snapshot, so listeners added or removed inside
            // a callback do not change the current pass.
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onConnected();
                }
            }
        }
    }

    /**
     * 通知所有监听器，连接失败。
     */
    public void notifyConnectionFailed() {
        ConsoleLogger.logDebug(ConnectionManager.class, "notifyConnectionFailed");

        status = ConnectionStatus.CONNECTION_FAILED;

        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onConnectionFailed();
                }
            }
        }
    }

    /**
     * 通知所有监听器，已经断开连接。
     */
    public void notifyDisconnected() {
        ConsoleLogger.logDebug(ConnectionManager.class, "notifyDisconnected");

        status = ConnectionStatus.DISCONNECTED;

        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    }

    /**
     * 通知所有监听器，已经局域网连接。
     */
    public void notifyLocalConnected() {
        ConsoleLogger.logDebug(ConnectionManager.class, "notifyLocalConnected");

        // A local connection also sets the outward status to CONNECTED.
        status = ConnectionStatus.CONNECTED;

        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onLocalConnected();
                }
            }
        }
    }

    /**
     * 连接到智能设备。
     *
     * @param context Android Context
     * @param device  DuerDevice对象
     * @param timeout 连接超时
     * @return 连接是否发起成功。
     */
    public boolean connect(Context context, DuerDevice device, int timeout) {
        // Returns true whenever context and device are non-null; that means the attempts were
        // started, and the outcomes arrive later through listeners.
        boolean result = false;

        if (context != null && device != null) {
            deviceId = device.getDeviceId();
            // Clearing the flags re-arms the one-shot events for this attempt. Without this, a
            // second connect() after an earlier success would never send onConnected again.
            connectedNotified = false;
            failedNotified = false;
            disconnectedNotified = false;

            // 尝试同时连接localManager和remoteManager；一旦已经连接，调用先前的监听器
            if (localEnabled) {
                // A side that is already linked is reported at once through handleConnected()
                // instead of reconnecting, and its stored status is left as it was.
                if (localManager.isConnected()) {
                    handleConnected();
                    handleLocalConnected();
                } else {
                    // CONNECTING is set before the call, so a failure reported on the other side
                    // meanwhile waits for this side to finish.
                    localStatus = ConnectionStatus.CONNECTING;
                    localManager.connect(context, device, timeout);
                }
            }

            if (remoteEnabled) {
                if (remoteManager.isConnected()) {
                    handleConnected();
                } else {
                    remoteStatus = ConnectionStatus.CONNECTING;
                    // The access token is fetched from DuerApp at the time of each call.
                    remoteManager.connect(context, device, DuerApp.getInstance().getAccessToken(context), timeout);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * 断开连接。
     *
     * @return 断开是否成功。
     */
    public boolean disconnect() {
        boolean result = false;

        if (localEnabled && remoteEnabled) {
            // In the shown sub-managers both disconnect() calls return true, so both sides are
            // asked to disconnect and the result is true. Outward events then come through the
            // listeners, not from this method.
            result = localManager.disconnect() && remoteManager.disconnect();
        } else {
            if (localEnabled) {
                result = localManager.disconnect();
            } else if (remoteEnabled) {
                result = remoteManager.disconnect();
            }
        }

        return result;
    }

    /**
     * 查询当前是否已经连接智能设备。
     *
     * @return 是否已经连接智能设备
     */
    public boolean isConnected() {
        boolean result = false;

        if (deviceId != null) {
            if (localEnabled && remoteEnabled) {
                // True if either side reports a live link, but only after connect() has set
                // deviceId.
                result = localManager.isConnected() || remoteManager.isConnected();
            } else {
                if (localEnabled) {
                    result = localManager.isConnected();
                } else if (remoteEnabled) {
                    result = remoteManager.isConnected();
                }
            }
        }

        return result;
    }

    /**
     * 本地连接管理器是否连接。
     *
     * @return 本地连接管理器是否连接
     */
    public boolean isLocalConnected() {
        // Asks the DlpClient through the sub-manager rather than reading localStatus.
        return localEnabled && localManager.isConnected();
    }

    /**
     * 远程连接管理器是否连接。
     *
     * @return 远程连接管理器是否连接
     */
    public boolean isRemoteConnected() {
        return remoteEnabled && remoteManager.isConnected();
    }

    /**
     * Reports only whether remote support is enabled, not whether the remote link is up.
     */
    public boolean isRemote() {
        return remoteEnabled;
    }
}
