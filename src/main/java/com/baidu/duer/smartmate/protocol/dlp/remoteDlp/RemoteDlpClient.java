/*
 * Keeps a long-lived HTTP link between the app and a remote DLP proxy for one device. connect()
 * polls the server-status endpoint until the device is online or the timeout passes. It then opens
 * a streaming receive request whose multipart body is parsed into messages. Listener callbacks and
 * every change to the connected flag go through one main-looper Handler. While connected, a status
 * check every 5 s disconnects when the device is offline, and a ping goes out every 30 s. Outgoing
 * messages are POSTed separately, and each outcome is reported as a SendMessageStatus.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.utils.NetUtil;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.util.BaiduCookieStore;
import com.leon.parser.JsonHelper;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
* RemoteDLP Client.
*/
public class RemoteDlpClient {
    /**
     * Result of one server-status check. Each caller decides what offline means: retry during
     * connect, or disconnect while connected.
     */
    public interface IServerStatusListener {
        public void onOnline();

        public void onOffline();
    }

    /**
     * Handler message codes. Each notify method posts one of them, so listeners are called on the
     * main thread even when the event came from an OkHttp callback thread.
     */
    private final static int MSG_CONNECTED = 0;
    private final static int MSG_CONNECTION_FAILED = 1;
    private final static int MSG_DISCONNECTED = 2;
    private final static int MSG_SERVER_MESSAGE = 3;
    private final static int MSG_SEND_STATUS = 4;

    private OkHttpClient httpClient = null;
    private String accessToken = null;
    private String deviceId = null;
    private String clientId = null;
    private String uuid = null;
    private IConnectionListener connectionListener = null;
    private IMessageListener messageListener = null;
    /**
     * The open receive stream, kept so that closeResponse() can close it later. It is never reset
     * to null, so a later call closes the same response again.
     */
    private Response recvResponse = null;
    private boolean connected = false;
    /**
     * Set by connect(). Together with timeoutMillis it bounds how long offline answers are
     * retried.
     */
    private long connectStartTime;
    private int timeoutMillis;
    /**
     * Connect-phase listener. Online opens the receive stream. Offline schedules another check in
     * 2 s until timeoutMillis has passed since connect(). For example, with a timeout of 10000, an
     * offline answer at 9 s retries, while one at 11 s reports connection failure.
     */
    private IServerStatusListener serverStatusListener = new IServerStatusListener() {
        @Override
        public void onOnline() {
            startReceiving();
        }

        @Override
        public void onOffline() {
            if (System.currentTimeMillis() - connectStartTime < timeoutMillis) {
                handler.postDelayed(waitOnlineRetryTask, 2000L);
            } else {
                ConsoleLogger.logInfo(RemoteDlpClient.class, "waitServerOnlineListener timeout:" + timeoutMillis);
                notifyConnectionFailed(connectionListener);
            }
        }
    };
    /**
     * Re-runs the check with the same connect-phase listener. This forms a loop that ends on
     * online, on timeout, or when MSG_DISCONNECTED removes the pending run.
     */
    private Runnable waitOnlineRetryTask = new Runnable() {
        @Override
        public void run() {
            ConsoleLogger.logInfo(RemoteDlpClient.class, "waitServerOnlineListener retry");
            checkServerStatus(serverStatusListener);
        }
    };

    /**
     * While connected, checks status every 5 s, and any offline answer or failed request calls
     * disconnect(). The next run is scheduled before the asynchronous result arrives, so only
     * stopStatusPolling() ends the chain.
     */
    private Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            checkServerStatus(new IServerStatusListener() {
                @Override
                public void onOnline() {
                    // do nothing
                }

                @Override
                public void onOffline() {
                    disconnect();
                }
            });
            handler.postDelayed(this, 5000L);
        }
    };

    /**
     * Heartbeat: the first ping is sent as soon as the task is posted, then one every 30 s until
     * stopPing() removes it.
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            ping();
            handler.postDelayed(this, 30000L);
        }
    };

    /**
     * Bound to the main looper. Each case casts msg.obj to the listener type that the matching
     * notify method stored there; a null listener is skipped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The flag is set before the listener runs, so isConnected() is already true
                // inside onConnected(). Polling and ping start only from here.
                case MSG_CONNECTED:
                    connected = true;
                    IConnectionListener connectedListener = (IConnectionListener) msg.obj;
                    if (connectedListener != null) {
                        connectedListener.onConnected();
                    }
                    startStatusPolling();
                    startPing();
                    break;
                // Failure stops the periodic tasks in case they were started earlier.
                case MSG_CONNECTION_FAILED:
                    connected = false;
                    IConnectionListener failedListener = (IConnectionListener) msg.obj;
                    if (failedListener != null) {
                        failedListener.onConnectionFailed();
                    }
                    stopStatusPolling();
                    stopPing();
                    break;
                // Also cancels a pending connect-phase retry, so a disconnect during the wait loop
                // stops it.
                case MSG_DISCONNECTED:
                    connected = false;
                    IConnectionListener disconnectedListener = (IConnectionListener) msg.obj;
                    if (disconnectedListener != null) {
                        disconnectedListener.onDisconnected();
                    }
                    stopStatusPolling();
                    stopPing();
                    handler.removeCallbacks(waitOnlineRetryTask);
                    break;
                // The listener is the one captured when the message was posted, so
                // setMessageListener() affects only messages that arrive later.
                case MSG_SERVER_MESSAGE:
                    IMessageListener messageListener = (IMessageListener) msg.obj;
                    String message = msg.getData().getString("ON_MESSAGE");
                    if (messageListener != null) {
                        messageListener.onMessage(message);
                    }
                    break;
                case MSG_SEND_STATUS:
                    ISendMessageHandler sendMessageCallback = (ISendMessageHandler) msg.obj;
                    if (sendMessageCallback != null) {
                        sendMessageCallback.onStatus((SendMessageStatus) msg.getData().getSerializable("SEND_STATUS")
                                , msg.getData().getString("SEND_MESSAGE"));
                    }
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param accessToken
     * @param clientId
     * @param deviceId
     * @param uuid
     * @param timeout
     * @param isCloudControl
     * @param connectionListener
     */
    public RemoteDlpClient(String accessToken, String clientId, String deviceId, String uuid, int timeout, boolean isCloudControl, IConnectionListener connectionListener) {
        // No network work happens here. timeout is in milliseconds and only bounds the
        // connect-phase retries.
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.timeoutMillis = timeout;
        this.connectionListener = connectionListener;

        // isCloudControl selects a cookie store or no cookies. All three timeouts are 86400000 ms,
        // which is 24 h, so an idle receive stream is not cut by the read timeout. Retry on
        // connection failure is off, so a failed attempt reaches onFailure.
        httpClient = new OkHttpClient.Builder()
                .cookieJar(isCloudControl ? new CookieJarImpl(new BaiduCookieStore()) : CookieJar.NO_COOKIES)
                .retryOnConnectionFailure(false)
                .connectTimeout(86400000L, TimeUnit.MILLISECONDS)
                .readTimeout(86400000L, TimeUnit.MILLISECONDS)
                .writeTimeout(86400000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Bridges the parser to the Handler. Each body part is sent to the current messageListener
     * field, and end of stream reports a disconnect to the given listener.
     */
    private MultipartParser.IMultipartParserListener createRecvListener(final String deviceId, final IConnectionListener listener) {
        return new MultipartParser.IMultipartParserListener() {
            @Override
            public void onData(String body) {
                ConsoleLogger.logInfo(RemoteDlpClient.class, "recvToClient: " + body);
                notifyMessage(body, messageListener);
            }

            @Override
            public void onClose() {
                ConsoleLogger.logDebug(RemoteDlpClient.class, "onClose");
                notifyDisconnected(listener);
            }
        };
    }

    /**
     * The start time must be recorded before the first check, because the offline branch measures
     * the timeout from it. The receive stream opens only once the server reports online.
     */
    public void connect() {
        connectStartTime = System.currentTimeMillis();
        checkServerStatus(serverStatusListener);
    }

    /**
     * Closes the stream first, then reports the disconnect to the constructor's listener.
     */
    public void disconnect() {
        closeResponse();
        notifyDisconnected(connectionListener);
    }

    /**
     * Does nothing when no stream was opened. Exceptions from close are ignored.
     */
    public void closeResponse() {
        if (recvResponse != null) {
            try {
                recvResponse.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String message, ISendMessageHandler sendMessageCallback) {
        sendToServer(message, sendMessageCallback);
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Opens the streaming GET. When the app uses client-id auth, the client_id header is sent;
     * otherwise a bearer token is sent. Every request in this class also carries the device id,
     * uuid and a log id.
     */
    private void startReceiving() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://remote-dlp.example/dlp/proxy/recv_to_client");
        if (DuerApp.getInstance().isClientIdAuth()) {
            builder.addHeader("client_id", clientId);
        } else {
            builder.addHeader("authorization", "Bearer " + accessToken);
        }

        builder.addHeader("dueros-device-id", this.deviceId);
        builder.addHeader("uuid", uuid);
        builder.addHeader("saiyalogid", this.generateLogId());
        Request request = builder.build();
        // maskToken replaces the access token with *** before the headers are logged.
        ConsoleLogger.logInfo(RemoteDlpClient.class, "recvToClient Request: " + maskToken(request.headers().toString()));
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyConnectionFailed(connectionListener);
                ConsoleLogger.logDebug(RemoteDlpClient.class, "recvToClient onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP response counts as connected, whatever its status code. The parser then
                // reads the body on this OkHttp callback thread.
                recvResponse = response;
                notifyConnected(connectionListener);
                ConsoleLogger.logInfo(RemoteDlpClient.class, "recvToClient onResponse: code=" + response.code() + " message=" + response.message());
                MultipartParser parser = new MultipartParser(createRecvListener(deviceId, connectionListener));
                parser.parse(response.body().byteStream(), MultipartParser.getBoundary(response), 0);
            }
        });
    }

    /**
     * 发送消息到服务端
     *
     * @param message
     */
    public void sendToServer(final String message, final ISendMessageHandler sendMessageCallback) {
        // POSTs the message as JSON. Only 204 No Content yields SUCCESS; any other status, or a
        // network failure, yields UNKNOWN. The result reaches the callback through the Handler.
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType, message);
        Request.Builder builder = new Request.Builder();
        builder.url("https://remote-dlp.example/dlp/controller/send_to_server");
        if (DuerApp.getInstance().isClientIdAuth()) {
            builder.addHeader("client_id", clientId);
        } else {
            builder.addHeader("authorization", "Bearer " + this.accessToken);
        }
        builder.addHeader("dueros-device-id", this.deviceId);
        builder.addHeader("uuid", uuid);
        builder.addHeader("saiyalogid", this.generateLogId());
        builder.post(body);

        Request request = builder.build();
        ConsoleLogger.logInfo(RemoteDlpClient.class, "sendToServer: " + maskToken(request.headers().toString()) + message);
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConsoleLogger.logError(RemoteDlpClient.class, "sendToServer: " + e.getMessage());
                notifySendStatus(SendMessageStatus.UNKNOWN, message, sendMessageCallback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + response.toString());
                if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    notifySendStatus(SendMessageStatus.SUCCESS, message, sendMessageCallback);
                } else {
                    notifySendStatus(SendMessageStatus.UNKNOWN, message, sendMessageCallback);
                }
                // Closing the body releases the connection, since this response is never read.
                response.body().close();
            }
        });
    }

    /**
     * 查询设备在线状态
     */
    private void checkServerStatus(final IServerStatusListener listener) {
        requestServerStatus(new IResponseWithParamCallback<ServerStatus>() {
            @Override
            public void onSuccess(ServerStatus serverStatus) {
                handleStatus(serverStatus);
            }

            public void handleStatus(ServerStatus serverStatus) {
                if (serverStatus != null && serverStatus.getDeviceStatus()) {
                    listener.onOnline();
                } else {
                    listener.onOffline();
                }
            }

            @Override
            public void onError(long errorCode, String message) {
                listener.onOffline();
            }
        });
    }

    /**
     * With a null callback, returns without sending anything. The callback runs on the OkHttp
     * callback thread, not through the Handler.
     */
    public void requestServerStatus(final IResponseWithParamCallback<ServerStatus> callback) {
        if (callback == null) {
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url("https://remote-dlp.example/dlp/controller/server_status");

        if (DuerApp.getInstance().isClientIdAuth()) {
            builder.addHeader("client_id", clientId);
        } else {
            builder.addHeader("authorization", "Bearer " + this.accessToken);
        }
        builder.addHeader("dueros-device-id", this.deviceId);
        builder.addHeader("uuid", this.uuid);
        builder.addHeader("saiyalogid", this.generateLogId());

        Request request = builder.build();
        ConsoleLogger.logInfo(RemoteDlpClient.class, "ServerStatus Request: " + maskToken(request.headers().toString()));
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // NetUtil converts the IOException into an error code and message for the
                // callback.
                ErrorResult errorResult = NetUtil.toErrorResult(e);
                if (callback != null) {
                    callback.onError(errorResult.getCode(), errorResult.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Starts empty so that the catch block can log whatever body text was read before
                // parsing failed.
                String deviceStatus = "";
                try {
                    deviceStatus = response.body().string();
                    ConsoleLogger.logInfo(RemoteDlpClient.class, "ServerStatus Response: " + deviceStatus);
                    ServerStatus json = new JsonHelper().fromJson(deviceStatus, ServerStatus.class);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                } catch (Exception e) {
                    ConsoleLogger.logThrowableWithMessage(RemoteDlpClient.class, deviceStatus, e);
                    if (callback != null) {
                        // Any exception while reading or parsing the body, including one thrown by
                        // onSuccess, is reported as TYPE_PASE_ERROR.
                        callback.onError(ErrorResult.TYPE_PASE_ERROR.getCode(), ErrorResult.TYPE_PASE_ERROR.getMessage());
                    }
                }
            }
        });

    }

    /**
     * protocol的心跳
     */
    private void ping() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://remote-dlp.example/dlp/controller/ping");
        if (DuerApp.getInstance().isClientIdAuth()) {
            builder.addHeader("client_id", clientId);
        } else {
            builder.addHeader("authorization", "Bearer " + this.accessToken);
        }

        builder.addHeader("dueros-device-id", this.deviceId);
        builder.addHeader("uuid", this.uuid);
        builder.addHeader("saiyalogid", this.generateLogId());

        Request request = builder.build();
        ConsoleLogger.logInfo(RemoteDlpClient.class, "ping Request: " + maskToken(request.headers().toString()));
        this.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ConsoleLogger.logInfo(RemoteDlpClient.class, "ping onResponse: code=" + response.code() + " body=" + response.body().string());
            }
        });
    }

    /**
     * post() runs the task at once; each run then reschedules itself.
     */
    private void startStatusPolling() {
        handler.post(statusPollTask);
    }

    /**
     * Removes only pending runs. A status request already in flight still delivers its result.
     */
    private void stopStatusPolling() {
        handler.removeCallbacks(statusPollTask);
    }

    private void startPing() {
        handler.post(pingTask);
    }

    private void stopPing() {
        handler.removeCallbacks(pingTask);
    }

    /**
     * Packs the listener into msg.obj, so that the Handler calls it on the main thread.
     */
    private void notifyConnected(IConnectionListener listener) {
        Message subMsg = handler.obtainMessage(MSG_CONNECTED);
        subMsg.obj = listener;
        handler.sendMessage(subMsg);
    }

    private void notifyConnectionFailed(IConnectionListener listener) {
        Message subMsg = handler.obtainMessage(MSG_CONNECTION_FAILED);
        subMsg.obj = listener;
        handler.sendMessage(subMsg);
    }

    private void notifyDisconnected(IConnectionListener listener) {
        Message subMsg = handler.obtainMessage(MSG_DISCONNECTED);
        subMsg.obj = listener;
        handler.sendMessage(subMsg);
    }

    /**
     * The text travels in the Bundle under ON_MESSAGE, which the Handler reads back.
     */
    private void notifyMessage(String message, IMessageListener listener) {
        Message subMsg = handler.obtainMessage(MSG_SERVER_MESSAGE);
        subMsg.obj = listener;
        Bundle bundle = new Bundle();
        bundle.putString("ON_MESSAGE", message);
        subMsg.setData(bundle);
        handler.sendMessage(subMsg);
    }

    /**
     * Despite its name, the timeout parameter carries whatever status the caller reports, stored
     * under SEND_STATUS.
     */
    private void notifySendStatus(SendMessageStatus timeout, String message, ISendMessageHandler listener) {
        Message subMsg = handler.obtainMessage(MSG_SEND_STATUS);
        subMsg.obj = listener;
        Bundle bundle = new Bundle();
        bundle.putSerializable("SEND_STATUS", timeout);
        bundle.putString("SEND_MESSAGE", message);
        subMsg.setData(bundle);
        handler.sendMessage(subMsg);
    }

    /*
    * log id
    */
    private String generateLogId() {
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId).append("_").append(System.currentTimeMillis());
        return sb.toString();
    }

    /*
    * hides the access token in logged headers
    */
    private String maskToken(String text) {
        if (accessToken == null || accessToken.isEmpty()) {
            return text;
        }
        return text.replace(accessToken, "***");
    }

}
