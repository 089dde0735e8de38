/*
 * Represents one device: it holds the device's identity and network attributes, and owns a
 * DlpClient channel, a ConnectionManager built on that channel and a ControllerManager keyed by
 * deviceId. Incoming messages go from DlpClient through onMessage, which drops repeated remote
 * messages by messageId, and then to the controllers. Outgoing messages go through sendMessage,
 * which checks the connection first. The device listens to its own connection events and retries
 * with a 2000 ms delay on the main thread, up to a configurable count. A requested disconnect
 * cancels any pending retry, and account operations are delegated to the DuerApp singleton.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.ConnectionManager;
import com.baidu.duer.smartmate.proxy.ConnectionStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.IToClientDataParser;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package-private constructor, so instances are created inside this package; equality is by
 * deviceId alone.
 */
@NotProguard
public class DuerDevice implements IConnectionListener {
    private static final int RECONNECT_DELAY = 2 * 1000; // 2000毫秒
    private static final int DISCONNECT_DELAY = 2 * 1000; // 2000毫秒
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10 * 1000; // 10000毫秒
    /**
     * Capacity of the recent-messageId list used by onMessage; it is static and not final, so the
     * value is shared by every device.
     */
    private static int MAX_CACHED_MESSAGE_ID_NUM = 100;

    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 客户端id
     */
    private String clientId;
    /**
     * SDK内部使用, app 内不可见
     */
    private Context mApplicationContext = null;
    /**
     * 连接管理器
     */
    private ConnectionManager mConnectionManager = null;
    /**
     * 控制器管理器
     */
    private ControllerManager mControllerManager = null;
    /**
     * dlp client
     */
    private DlpClient mDlpClient = null;
    /**
     * ip
     */
    private String ip;
    /**
     * 端口
     */
    private int port;
    /**
     * mac地址
     */
    private String macAddress;
    /**
     * appId
     */
    private String appId;
    /**
     * app协议版本
     */
    private byte appProtocolVersion;
    /**
     * 配网版本
     */
    private byte configNetworkVersion;
    /**
     * 最大重连次数
     */
    private int mMaxReconnectTimes = 0;
    /**
     * 当前重连次数
     */
    private int mCurrentReconnectTimes = 0;
    /**
     * 是否主动断链
     */
    private boolean isRequestToDisconnect = false;

    /**
     * Bound to the main looper, so the reconnect and delayed-disconnect runnables run on the main
     * thread whatever thread triggered them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //记录服务器端下达消息的messageId,用来去重
    private List<String> mLastMessageIds = new CopyOnWriteArrayList<>();

    /**
     * Forwards every message the DlpClient receives into onMessage, so local and remote traffic
     * share one path.
     */
    private IMessageListener mMessageListener = new IMessageListener() {
        @Override
        public void onMessage2(String message) {
            DuerDevice.this.onMessage(message);
        }
    };

    /**
     * 构造方法
     *
     * @param deviceId deviceId
     * @param clientId clientId
     */
    DuerDevice(@NonNull String deviceId, @NonNull String clientId) {
        this.deviceId = deviceId;
        this.clientId = clientId;
        // The channel must exist and have its listener set before ConnectionManager wraps it on
        // the next lines.
        mDlpClient = new DlpClient();// 通道
        mDlpClient.setMessageListener(mMessageListener);
        mConnectionManager = new ConnectionManager(mDlpClient);// 连接管理器
        // Needs mConnectionManager to be non-null, so this must stay after its creation; it adds
        // this device's own retry logic as the first connection listener.
        registerConnectionListener(this); // app 内不可见
        mControllerManager = new ControllerManager(deviceId);// 控制器管理器
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public byte getAppProtocolVersion() {
        return appProtocolVersion;
    }

    public void setAppProtocolVersion(byte appProtocolVersion) {
        this.appProtocolVersion = appProtocolVersion;
    }

    public byte getConfigNetworkVersion() {
        return configNetworkVersion;
    }

    public void setConfigNetworkVersion(byte configNetworkVersion) {
        this.configNetworkVersion = configNetworkVersion;
    }

    /**
     * 是否连接
     *
     * @return boolean
     */
    public boolean isConnected() {
        // Reports false if the manager is missing, although the constructor always creates one.
        return mConnectionManager != null ? mConnectionManager.isConnected() : false;
    }

    /**
     * 连接
     *
     * @param context 上下文
     * @return true/false
     */
    public boolean connect(Context context) {
        return connect(context, null, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接
     *
     * @param context         上下文
     * @param connectListener connectListener
     * @return true/false
     */
    public boolean connect(Context context, IConnectionListener connectListener) {
        return connect(context, connectListener, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接
     *
     * @param context               上下文
     * @param connectListener       connectListener
     * @param connectionTimeOutInMs 连接超时时间
     * @return true/false
     */
    public boolean connect(Context context, IConnectionListener connectListener, int connectionTimeOutInMs) {
        // A null context or a negative timeout returns false without changing any state; a timeout
        // of 0 is accepted and passed through.
        if (context != null && connectionTimeOutInMs >= 0) {
            if (connectListener != null) {
                // The listener is added on every call, so calling connect again with the same
                // listener registers it again unless ConnectionManager filters duplicates.
                registerConnectionListener(connectListener);
            }
            ConsoleLogger.logDebug(DuerDevice.class, "connect to server");
            // Stored because the delayed reconnect runnables reuse this context long after the
            // caller returns.
            mApplicationContext = context.getApplicationContext();
            // Clearing the flag and the counter gives a fresh connect the full retry budget and
            // stops an earlier disconnect from cancelling its retries.
            isRequestToDisconnect = false;
            mCurrentReconnectTimes = 0;
            return mConnectionManager.connect(mApplicationContext, this, connectionTimeOutInMs);
        }
        return false;
    }

    /**
     * 断开连接
     *
     * @return true/false
     */
    public boolean disconnect() {
        // Set first so that any reconnect runnable already posted returns without reconnecting.
        // The flag stays set even when the method returns false.
        isRequestToDisconnect = true;
        if (mControllerManager != null) {
            // Clears controller verification, so verifyUser or setVerifySucc is needed again after
            // reconnecting.
            mControllerManager.setVerifySucc(false);
            return mConnectionManager.disconnect();
        }
        return false;
    }

    /**
     * 注册连接监听器
     *
     * @param connectionListener connectionListener
     */
    public void registerConnectionListener(IConnectionListener connectionListener) {
        mConnectionManager.addListener(connectionListener);
    }

    /**
     * 注销连接监听器
     *
     * @param connectionListener connectionListener
     */
    public void unregisterConnectionListener(IConnectionListener connectionListener) {
        mConnectionManager.removeListener(connectionListener);
    }

    private void unregisterAllConnectionListeners() {
        // Clears every app listener, then re-adds this device at the end so automatic reconnection
        // keeps working after reset.
        mConnectionManager.clearListeners();
        // app 内部监听器 永远不应该被移除,但可以向列表尾部添加一个,不影响app的其他监听器的回调顺序
        registerConnectionListener(this);
    }

    /**
     * 获取上一次连接状态
     *
     * @return connectionStatus
     */
    public ConnectionStatus getLastConnectionStatus() {
        return mConnectionManager.getStatus();
    }

    /**
     * The default of 0 disables automatic reconnection; a negative value has the same effect.
     */
    public void setMaxReconnectTimes(int reconnectTimes) {
        mMaxReconnectTimes = reconnectTimes;
    }

    public int getCurrentReconnectTimes() {
        return mCurrentReconnectTimes;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectionFailed() {
        // Failures and disconnects share one counter, and onConnected does not reset it; only
        // connect() and reset() do. For example, with a maximum of 3, the first three failures
        // each schedule a retry after 2000 ms, and the fourth is ignored.
        if (mCurrentReconnectTimes < mMaxReconnectTimes) {
            if (!isRequestToDisconnect) {
                mCurrentReconnectTimes++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because disconnect may be called during the 2000 ms wait.
                        if (isRequestToDisconnect) {
                            return;
                        }
                        mConnectionManager.connect(mApplicationContext, DuerDevice.this, DEFAULT_CONNECTION_TIMEOUT_MS);
                    }
                }, RECONNECT_DELAY);
            }
        }
    }

    /**
     * 连接断开后, 未主动断链时按需重连
     */
    @Override
    public void onDisconnected() {
        // Same retry rule as onConnectionFailed, using the same counter; a user-requested
        // disconnect never triggers a retry.
        if (mCurrentReconnectTimes < mMaxReconnectTimes) {
            if (!isRequestToDisconnect) {
                mCurrentReconnectTimes++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRequestToDisconnect) {
                            return;
                        }
                        mConnectionManager.connect(mApplicationContext, DuerDevice.this, DEFAULT_CONNECTION_TIMEOUT_MS);
                    }
                }, RECONNECT_DELAY);
            }
        }
    }

    @Override
    public void onLocalConnected() {

    }

    /**
     * oauth
     *
     * @param activity      context 一般为Activity
     * @param oauthParam    参数
     * @param oauthListener 回调
     */
    public void oauthDevice(Activity activity, OauthParam oauthParam, IOauthCallback oauthListener) {
        // A null activity is silently ignored. A null or empty parameter reports error 2001 to the
        // listener and skips the oauth flow.
        if (activity != null) {
            if (oauthParam == null || oauthParam.isParamEmpty()) {
                oauthListener.onError(2001, "oauth param is illegal");
                return;
            }
            DuerApp.getInstance().oauthDevice(activity, oauthParam, oauthListener);
        }
    }

    /**
     * 用于oauth 成功后关掉oauth 页面
     */
    public static void closeOauthView() {
        // Static, because the oauth page is owned by DuerApp, not by a device instance.
        DuerApp.getInstance().closeOauthView();
    }

    /**
     * app私有的oauth
     *
     * @param context  一般为Activity
     * @param callback 回调
     */
    public void privilegeOauth(Context context, IResponseCallback callback) {
        // Does nothing when the user is not logged in, the context is null or either id is empty;
        // the callback is not invoked in those cases.
        if (DuerSDK.isLogin()) {
            if (context != null && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(deviceId)) {
                DuerApp.getInstance().privilegeOauth(context, this, callback);
            }
        }
    }

    /**
     * verify 用户是否是Auth用户
     */
    public void verifyUser() {
        // Passes this device to DuerApp, which has access to its ids; a successful result is
        // marked through setVerifySucc.
        DuerApp.getInstance().verifyUser(this);
    }

    /**
     * 标记用户验证成功
     */
    public void setVerifySucc(){
        // Only disconnect resets this flag, to false.
        if(null != mControllerManager) {
            mControllerManager.setVerifySucc(true);
        }
    }

    /**
     * 获取控制器管理器
     *
     * @return 控制器管理器
     */
    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    /**
     * unoauth 接口
     *
     * @param callback 回调
     */
    public void unoauth(IResponseCallback callback) {
        // With a null callback nothing happens. Otherwise the controller state is reset, unoauth
        // is requested, and the connection is closed 2000 ms later whether or not unoauth
        // succeeds.
        if (callback != null) {
            getControllerManager().hardReset();
            DuerApp.getInstance().unoauth(this, callback);
            // 延迟断开连接,释放必要资源
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            }, DISCONNECT_DELAY);
        }
    }

    /**
     * Adapts the old listener to unoauth's callback; the long error code is narrowed to int.
     */
    @Deprecated
    public void unbind(final IUnbindListener unbindListener) {
        if (unbindListener != null) {
            unoauth(new IResponseCallback() {
                @Override
                public void onSuccess() {
                    unbindListener.onSuccess();
                }

                @Override
                public void onError(long errorCode, String errorMessage) {
                    unbindListener.onFail((int) errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * 设置设备名字
     *
     * @param context  UI上下文
     * @param name     设备名字
     * @param callback 回调
     */
    public void asyncSetDeviceName(Context context, String name,
                                   IResponseCallback callback) {
        // Uses the device's current clientId and deviceId, so a changed clientId is sent.
        DuerApp.getInstance().setDeviceName(context, name, this.getClientId(), this.getDeviceId(), callback);
    }

    /**
     * 同步获取设备名字
     *
     * @param context UI上下文
     * @return 设备名字
     */
    public String syncGetDeviceName(Context context) {
        // The name comes straight from DuerApp for the current clientId and deviceId.
        return DuerApp.getInstance().getDeviceName(context, this.getClientId(), this.getDeviceId());
    }


    /**
     * 重置重连状态、监听器和回调, 并断开连接
     */
    public void reset() {
        // Retry settings go back to no reconnection. Note that the disconnect call at the end sets
        // isRequestToDisconnect back to true, so a later connect() is needed to clear it.
        mMaxReconnectTimes = 0;
        mCurrentReconnectTimes = 0;
        isRequestToDisconnect = false;
        // 释放临时的配网版本
        configNetworkVersion = 0;

        // Listeners are cleared before disconnecting, so app listeners do not receive this
        // disconnect event.
        unregisterAllConnectionListeners();

        // Drops controller observers and per-message send callbacks.
        if (mControllerManager != null) {
            mControllerManager.unregisterAllObservers();
            mControllerManager.removeAllMsgSendCallback();
        }
        disconnect();
    }

    /**
     * 局域网 和 广域网 都要处理的消息
     *
     * @param message 消息
     */
    public void onMessage(String message) {

        //满足条件时解析消息，过滤重复消息，控制器不去重
        if (mConnectionManager != null && mConnectionManager.isRemote()
                && mConnectionManager.isRemoteConnected()) {
            // Dedup applies only while the connection is remote and remote-connected; local
            // messages skip it and always reach the controllers.
            try {
                IToClientDataParser parser = new ToClientDataParser(message);
                if (parser.getHeader2() == null) {
                    //如果解析出来的头为空， 说明消息不正确，直接返回，丢弃
                    return;
                }
                // The id is only recorded after a successful parse, so malformed messages never
                // fill the cache.
                String messageId = parser.getHeader2().getMessageId();
                //去重
                if (mLastMessageIds.contains(messageId)) {
                    return;
                }

                // Newest ids sit at index 0. When the list holds 100, index 99, the oldest, is
                // removed before the new id goes in, so the size stays at 100 and a repeat older
                // than the last 100 is accepted again.
                if (mLastMessageIds.size() == MAX_CACHED_MESSAGE_ID_NUM) {
                    mLastMessageIds.remove(MAX_CACHED_MESSAGE_ID_NUM - 1);
                }
                mLastMessageIds.add(0, messageId);
            } catch (Exception e) {
                // Any parse failure logs the raw message and drops it instead of dispatching it.
                ConsoleLogger.logThrowableWithMessage(DuerDevice.class, "parser json error: " + message, e);
                return;
            }
        }
        // Reached by local messages and by remote messages that passed the checks above.
        getControllerManager().dispatch(message);
    }

    /**
     * 发送消息
     *
     * @param message ism消息
     * @param handler 回调
     */
    public void sendMessage(String message, ISendMessageHandler handler) {
        // When not connected, nothing is sent. Both the given handler and the controller-level
        // handlers are told DISCONNECTED along with the original message.
        if (!isConnected()) {
            notifySendMessageStatus(handler, SendMessageStatus.DISCONNECTED, message);
            return;
        }
        mDlpClient.sendMessage(message, handler);
    }

    /**
     * 通知发送信息回调
     *
     * @param sendMessageHandler sendMessageHandler
     * @param status             状态
     * @param message            消息
     */
    public void notifySendMessageStatus(ISendMessageHandler sendMessageHandler,
                                        SendMessageStatus status, String message) {
        // A null handler is allowed; the controller-level handlers are notified in every case.
        if (sendMessageHandler != null) {
            sendMessageHandler.onStatus(status, message);
        }
        getControllerManager().notifySendMessageHandlers(status, message);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the deviceId only, so two instances with different clientId or ip still
        // compare equal.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DuerDevice that = (DuerDevice) o;

        return deviceId.equals(that.deviceId);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing deviceId alone.
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        // Lists identity and network fields, excluding the managers and reconnect state.
        return "DuerDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", macAddress='" + macAddress + '\'' +
                ", appProtocolVersion=" + appProtocolVersion +
                ", configNetworkVersion=" + configNetworkVersion +
                '}';
    }

    public void getDlpServerStatus(Context context, IResponseWithParamCallback<ServerStatus> callback) {
        // Requires either a logged-in user or a set access token; otherwise it logs, shows a toast
        // and returns without calling the callback.
        if (!DuerApp.getInstance().isLoggedIn() && !DuerApp.getInstance().isAccessTokenSet()) {
            ConsoleLogger.logError(DuerSDK.class, "please login or set accessToken");
            ToastUtil.showToast(context, "please login or set accessToken");
            return;
        }

        // A new HomeApi is created for each call, and the result reaches the caller only through
        // the callback.
        HomeApi homeApi = new HomeApi();
        homeApi.getServerStatus(context, clientId, deviceId, callback);
    }
}
