/*
 * Opens a remote link to one device through DlpClient, using the server host, the device's client
 * id and device id, and an access token. It keeps the last request's context, ids, token and
 * timeout, and uses its status to skip work. A repeat request for the device already linked only
 * re-announces onConnected, and a request made while one is in progress starts nothing new.
 * DlpClient results come back through dlpListener, which turns them into notify calls that set
 * status and reach registered listeners such as ConnectionManager.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote连接管理器，连接远程智能设备。
 */
public class RemoteConnectionManager {
    private DlpClient dlpClient = null;

    private Context context = null;                                 // Context
    private String clientId = null;                                 // 当前设备clientId
    private String deviceId = null;                                 // 当前设备id
    private String accessToken = null;                              // 当前users的accessToken

    /**
     * Copy-on-write, so notify loops iterate over a snapshot of the listeners.
     */
    private volatile List<IConnectionListener> listeners = new CopyOnWriteArrayList<>(); // 已有连接状态监听器 thread-safe volatile

    private ConnectionStatus status = ConnectionStatus.NONE;        // 当前连接状态

    /**
     * Replaced by the timeout passed to each connect() before any connectRemote call uses it.
     */
    private int timeout = 10000;                                // Remote连接超时时间

    public RemoteConnectionManager (DlpClient dlpClient) {
        this.dlpClient = dlpClient;
    }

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
        ConsoleLogger.logDebug(RemoteConnectionManager.class, "Remote notifyConnected");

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
        ConsoleLogger.logDebug(RemoteConnectionManager.class, "Remote notifyConnectionFailed");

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
        ConsoleLogger.logDebug(RemoteConnectionManager.class, "Remote notifyDisconnected");

        status = ConnectionStatus.DISCONNECTED;

        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Given to connectRemote; in this class, its callbacks are what move status on from
     * CONNECTING.
     */
    private IConnectionListener dlpListener = new IConnectionListener() {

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
     * 连接智能设备。
     *
     * @param context    Context对象
     * @param device  DuerDevice完整信息
     * @param accessToken accessToken
     * @param timeout 连接超时
     * @return 连接是否发起成功。
     */
    public boolean connect(Context context, DuerDevice device, String accessToken, int timeout) {
        // Stays false when context or device is null, or when there is neither a login nor an
        // access token.
        boolean result = false;

        if (context != null && device != null) {
            ConsoleLogger.logDebug(RemoteConnectionManager.class, "Remote connecting to " + device.toString());
            this.context = context;
            // The previous ids are kept so the CONNECTED shortcut applies only when the same
            // client id and device id are asked for again.
            String previousClientId = clientId;
            String previousDeviceId = deviceId;
            clientId = device.getClientId();
            deviceId = device.getDeviceId();
            this.accessToken = accessToken;
            this.timeout = timeout;

            // The fields above are overwritten even on these paths. CONNECTED to the same device,
            // while the DLP client is still connected, just repeats onConnected() to listeners
            // without reconnecting. CONNECTING returns true without starting another attempt.
            if (status == ConnectionStatus.CONNECTED && dlpClient.isRemoteConnected()
                    && TextUtils.equals(previousClientId, clientId)
                    && TextUtils.equals(previousDeviceId, deviceId)) {
                notifyConnected();
                result = true;
            } else if (status == ConnectionStatus.CONNECTING) {
                result = true;
            } else {
                // Needs either a login or a set access token. Otherwise failure is reported
                // synchronously, so ConnectionManager sees remote CONNECTION_FAILED inside its own
                // connect() call.
                if (!(DuerApp.getInstance().isLoggedIn() || DuerApp.getInstance().isAccessTokenSet())) {
                    ConsoleLogger.error(ConnectionManager.class, "please login or set accessToken");
                    notifyConnectionFailed();
                    status = ConnectionStatus.CONNECTION_FAILED;
                } else {
                    // CONNECTING is set before connectRemote. If a callback arrived during that
                    // call, setting it afterwards would overwrite the reported result.
                    status = ConnectionStatus.CONNECTING;
                    dlpClient.connectRemote(getServerHost(), clientId, deviceId, this.accessToken, this.timeout, dlpListener);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 断开连接。
     *
     * @return 断开是否成功。
     */
    public boolean disconnect() {
        // status is not changed here; it moves when DlpClient reports through dlpListener.
        dlpClient.disconnectRemote();
        return true;
    }

    /**
     * 查询当前是否已经连接智能设备。
     *
     * @return 是否已经连接智能设备
     */
    public boolean isConnected() {
        return dlpClient.isRemoteConnected();
    }

    // 去掉地址前7个字符（协议前缀）
    private String getServerHost() {
        String httpHost = WebUtils.getHttpHost();
        // Returns null when the host is missing or 7 characters or shorter, since nothing would
        // remain after the prefix. Example: a 20-character value yields its last 13 characters.
        return httpHost != null && httpHost.length() > 7 ? httpHost.substring(7) : null;
    }

}
