/*
 * Provisions a device over its own Wi-Fi hotspot. startConfig2 checks permissions and settings on
 * the calling thread. A worker thread then joins the device hotspot, opens a TCP socket to the
 * gateway on one of the module's ports, and runs a fixed request/reply exchange: protocol version,
 * a random-number swap that forms the message key, device id, then SSID and password. Each reply
 * is read by readMessage and checked for its expected type and elements; a mismatch ends the run
 * through notifyFailure, and only a zero status in the last reply reaches notifySuccess. A
 * receiver registered in the constructor re-requests the target network while a hotspot join is in
 * progress, and stop() unregisters it.
 */
package com.baidu.duer.smartmate.duerlink.config.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.duer.libcore.module.permission.PermissionHelper;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgHeader;
import com.baidu.duer.smartmate.duerlink.utils.DuWifiManager;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;
import com.baidu.duer.smartmate.duerlink.utils.SocketUtils;
import com.baidu.duer.smartmate.statistic.StatisticHelper;
import com.baidu.duer.smartmate.util.DuUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 设备配网流程：
 * a、连接设备wi-fi
 * b、连接server socket
 * c、通过协议配网
 */
public class DuerlinkApWifiManager {

    /**
     * 这个数组是对应于模组端server socket的端口
     * 模组端会在这3个端口开启server socket, 供APP连接
     */
    private final static int[] ports = new int[]{50000, 50001, 50002};

    /**
     * 当前正在配网的设备
     */
    private DuerApDevice device = null;

    /**
     * 用来监听配网过程的监听器
     */
    private IDuerlinkApWifiListener listener;

    /**
     * 表示当前正在配网中的Socket
     */
    private Socket socket = null;

    /**
     * 代表Socket是否已成功绑定到Wi-Fi网络
     */
    private volatile boolean socketBound = false;

    /**
     * 要连接的设备热点的ssid
     */
    private String targetSsid = null;

    /**
     * 当前连接的Wi-Fi热点的ssid, 有可能是设备热点或其他(比如用户手机原先连接的路由)
     */
    private String connectedSsid = null;

    /**
     * Set to START_CONNECTING_TO_DUEROS_DEVICE by the worker before it joins the hotspot.
     * onWifiConnected moves it to CONNECTED_TO_DUEROS_DEVICE once the target SSID shows up.
     */
    private ConnectionState connectionState = ConnectionState.INIT;

    /**
     * Number of reconnect requests onWifiConnected has made during one hotspot join. It is reset
     * to zero when the worker starts and when the target SSID is reached, and it stops growing at
     * ten.
     */
    private int retryCount = 0;

    private Context context;

    /**
     * Wrapper used to join the hotspot, re-request it and read the gateway address. In
     * checkEnvironment a local platform WifiManager shadows this field.
     */
    private DuWifiManager wifiManager;

    /**
     * Set to null after unregistering, so a second stop() skips unregisterReceiver.
     */
    private NetworkStateBroadcastReceiver stateReceiver;

    /**
     * 当前环境是否满足配网要求
     */
    private boolean environmentReady = false;

    /**
     * 配网状态.
     */
    public enum ConnectionState {
        INIT,
        START_CONNECTING_TO_DUEROS_DEVICE,
        CONNECTED_TO_DUEROS_DEVICE,
        CONFIGURE_SSID_AND_PWD_SUCCEED,
        CONFIGURE_SSID_AND_PWD_FAILED
    }

    /**
     * The receiver is registered right away, so each instance needs stop() to release it.
     * connectedSsid starts as an empty string, not null.
     */
    public DuerlinkApWifiManager(Context context) {
        this.context = context;
        wifiManager = new DuWifiManager(context);
        this.connectionState = ConnectionState.INIT;
        this.retryCount = 0;
        this.targetSsid = null;
        this.connectedSsid = "";
        wifiManager.init();
        registerStateReceiver();
    }

    /**
     * 检查当前的环境, 每一项不符合配网的要求时都会报错.
     */
    private void checkEnvironment() {
        // Cleared first, so a failed check leaves it false even if an earlier call set it true.
        // Each check reports one error and returns, so at most one failure is reported per call.
        // The order is location permission, location switch, write-settings permission, then Wi-Fi
        // enabled.
        environmentReady = false;
        if (!PermissionHelper.hasPermissions(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            notifyFailure(DuerlinkError.NO_ACCESS_COARSE_LOCATION_PERMISSION);
            return;
        }

        // 判断系统当前的位置开关是否打开
        if (!DuUtils.isLocationEnabled(this.context)) {
            notifyFailure(DuerlinkError.LOCATION_NOT_ENABLED);
            return;
        }

        // android 6.0 上需要修改系统设置的权限
        if (android.os.Build.VERSION.SDK_INT == 23
                && "6.0".equals(Build.VERSION.RELEASE)
                && !Settings.System.canWrite(this.context)) {
            // Reached only when the API level is exactly 23 and the release string is exactly
            // "6.0"; other 6.x release strings skip this check.
            notifyFailure(DuerlinkError.NO_WRITE_SETTINGS_PERMISSION);
            return;
        }

        // The platform service is taken from the application context. A disabled Wi-Fi radio fails
        // here, before any worker thread starts.
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            notifyFailure(DuerlinkError.WIFI_NOT_ENABLED);
            return;
        }
        environmentReady = true;

    }

    /**
     * Listens only for NETWORK_STATE_CHANGED_ACTION. With no handler given, onReceive runs on the
     * main thread and passes connections to onWifiConnected.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.stateReceiver = new DuerlinkApWifiManager.NetworkStateBroadcastReceiver();
        this.context.registerReceiver(this.stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "stopMonitoringWifiState");
        if (this.stateReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // It is swallowed here so stop() can be called more than once.
                this.context.unregisterReceiver(this.stateReceiver);
            } catch (Exception ignored) {
                ;
            }
        }
        this.stateReceiver = null;
    }

    /**
     * 开始通过AP直连软AP的方式来配网
     * @param apDevice 要配网的设备
     * @param ssid 要配置给设备的wifi的ssid
     * @param pwd   要配置给设备的wifi的密码
     * @param listener  配网结果监听器
     */
    public void startConfig2(final DuerApDevice apDevice, final String ssid, final String pwd,
                             IDuerlinkApWifiListener listener) {
        // A null device or listener returns with no callback, since notifyFailure would have no
        // listener to report to.
        if (apDevice == null || listener == null) {
            return;
        }
        // Both are stored before checkEnvironment, so an environment failure is reported to this
        // listener with this device.
        device = apDevice;
        this.listener = listener;

        checkEnvironment();
        if (!environmentReady) {
            return;
        }

        // All waits and socket I/O happen on this new thread, so the listener gets its success and
        // protocol callbacks off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                targetSsid = apDevice.getSsid();
                retryCount = 0;
                // The state must be set before connectAndWait, so broadcasts that arrive during
                // the wait go through onWifiConnected's retry logic.
                connectionState = ConnectionState.START_CONNECTING_TO_DUEROS_DEVICE;
                // Waits up to 60,000 ms for the device hotspot; a timeout is reported as
                // WIFI_CONFIG_AP_CONNECT_FAIL with no socket opened.
                boolean connected = wifiManager.connectAndWait(targetSsid, 60 * 1000);
                if (!connected) {
                    notifyFailure(DuerlinkError.WIFI_CONFIG_AP_CONNECT_FAIL);
                    return;
                }

                try {
                    // Tries the gateway address on ports 50000, 50001 and 50002 in turn, for up to
                    // 20,000 ms in all. On success the open socket is left in the socket field for
                    // the writes below.
                    boolean tcpSuccess = connectToServer(getGatewayIp(), ports, 20000);
                    if (!tcpSuccess) {
                        notifyFailure(DuerlinkError.WIFI_CONFIG_AP_CONNECT_SOCKET_FAIL);
                        return;
                    }

                    //获取版本号
                    DuerlinkMsg.setConfigWifiProtocolVersion((byte) 2);
                    // Version 2 is set before this request is built, so the first message is built
                    // under version 2 for every device. The version in the reply then replaces it
                    // for the rest of the exchange.
                    DuerlinkMsg msg = DuerlinkMsg.getVersionReqMsg();
                    ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "startConfig()::获取版本号:"
                            + DuerlinkCommonUtils.bytesToHexString(msg.toBytes()));
                    SocketUtils.write(socket, msg.toBytes());

                    DuerlinkMsg resMsg = readMessage(socket, 10000);
                    // Each request expects the reply type that follows it: 2, then 4, 6 and 8. On
                    // a missing or wrong reply, sendStatistic logs the expected type before the
                    // failure is reported.
                    if (resMsg == null || resMsg.getMsgType() != 2) {
                        sendStatistic((byte) 2);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    DuerlinkMsgElement element = resMsg.getElementByTag((byte) 0x1);
                    if (element == null) {
                        sendStatistic((byte) 2);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    // Only the first byte of the tag 0x1 value is used. An empty value would
                    // throw, and the catch below reports it as WIFI_CONFIG_AP_SOCKET_EXCEPTION.
                    byte version = element.getValue()[0];
                    //只支持v3和v2
                    if (version != 0x2 && version != 0x3) {
                        notifyFailure(DuerlinkError.WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED);
                        return;
                    }
                    // The accepted version is stored on the device and in DuerlinkMsg. It later
                    // decides whether a client id is read and whether the access token goes into
                    // the Wi-Fi request.
                    device.setVersion(version);
                    DuerlinkMsg.setConfigWifiProtocolVersion(version);

                    //交换随机数
                    int randomNumberLen = 8;
                    // Eight random bytes from the app; the device must answer with exactly eight
                    // of its own.
                    byte[] myRandomNumber = DuerlinkMsgUtils.generateRandomBytes(randomNumberLen);
                    msg = DuerlinkMsg.getRandomNumReqMsg(myRandomNumber);
                    ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "startConfig()::交换随机数:"
                            + DuerlinkCommonUtils.bytesToHexString(msg.toBytes()));
                    SocketUtils.write(socket, msg.toBytes());

                    resMsg = readMessage(socket, 10000);
                    if (resMsg == null || resMsg.getMsgType() != 0x4) {
                        sendStatistic((byte) 4);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }

                    element = resMsg.getElementByTag((byte) 0x2);
                    if (element == null) {
                        sendStatistic((byte) 4);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    byte[] hisRandomNumber = element.getValue();
                    if (hisRandomNumber.length != randomNumberLen) {
                        sendStatistic((byte) 4);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    // 双方的随机数拼接成协议的key
                    byte[] key = new byte[myRandomNumber.length + hisRandomNumber.length];
                    // The key is the app's bytes followed by the device's. For example, A0..A7 and
                    // B0..B7 give the 16 bytes A0..A7 B0..B7.
                    System.arraycopy(myRandomNumber, 0, key, 0, myRandomNumber.length);
                    System.arraycopy(hisRandomNumber, 0, key, myRandomNumber.length, hisRandomNumber.length);
                    // Stored statically on DuerlinkMsg before the device-id and Wi-Fi requests are
                    // built.
                    DuerlinkMsg.setKey(key);

                    //获取device id
                    msg = DuerlinkMsg.getDeviceIdReqMsg();
                    ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "startConfig()::获取device id:"
                            + DuerlinkCommonUtils.bytesToHexString(msg.toBytes()));
                    SocketUtils.write(socket, msg.toBytes());

                    resMsg = readMessage(socket, 10000);
                    if (resMsg == null || resMsg.getMsgType() != 0x6) {
                        sendStatistic((byte) 6);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }

                    // Version 3 replies must also carry tag 0x0c, which is not checked for version
                    // 2. Both ids are decoded from bytes with the platform default charset.
                    if (device.getVersion() == 0x3) {
                        element = resMsg.getElementByTag((byte) 0x0c);  //client id
                        if (element == null) {
                            notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                            return;
                        }
                        device.setClientId(new String(element.getValue()));
                    }
                    element = resMsg.getElementByTag((byte) 0x3);
                    if (element == null) {
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    device.setDeviceId(new String(element.getValue()));

                    //配置wifi
                    if (device.getVersion() == 0x3) {
                        //判断有没有登陆,没有登陆就报错
                        if (TextUtils.isEmpty(DuerApp.getInstance().getAccessToken())) {
                            // For version 3, a null or empty access token stops the run before the
                            // Wi-Fi request is sent.
                            notifyFailure(DuerlinkError.NOT_LOGIN);
                            return;
                        }
                        msg = DuerlinkMsg.getConfigWifiReqMsg(ssid, pwd, DuerApp.getInstance().getAccessToken());
                    } else {
                        msg = DuerlinkMsg.getConfigWifiReqMsg(ssid, pwd);
                    }
                    ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "startConfig()::配置ssid和password:"
                            + DuerlinkCommonUtils.bytesToHexString(msg.toBytes()));
                    SocketUtils.write(socket, msg.toBytes());

                    resMsg = readMessage(socket, 10000);
                    if (resMsg == null || resMsg.getMsgType() != 0x8) {
                        sendStatistic((byte) 8);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    element = resMsg.getElementByTag((byte) 0x6);
                    if (element == null) {
                        sendStatistic((byte) 8);
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    // A nonzero first byte in the tag 0x6 value means failure; only zero reaches
                    // notifySuccess.
                    if (element.getValue()[0] != 0) {
                        //配网状态不为0表示设置失败
                        notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        return;
                    }
                    notifySuccess();
                } catch (Exception exception) {
                    // Any exception from socket I/O, message parsing or element access ends up
                    // here and is reported as WIFI_CONFIG_AP_SOCKET_EXCEPTION.
                    ConsoleLogger.error(DuerlinkApWifiManager.class, "startConfig()", exception);
                    notifyFailure(DuerlinkError.WIFI_CONFIG_AP_SOCKET_EXCEPTION);
                } finally {
                    try {
                        // Runs on every path out of the try, success included, so each run uses
                        // one connection once. Errors on close are ignored.
                        socket.close();
                    } catch (Exception ex) {
                        ;
                    }
                }
            }
        }).start();
    }

    /**
     * 停止监听Wi-Fi状态
     */
    public void stop() {
        // Only releases the broadcast receiver. A worker thread that is already running is not
        // interrupted, and its socket is not closed here.
        unregisterStateReceiver();
    }

    /**
     * 读取指定的Socket, 并生成Message
     * @param socket TCP Socket
     * @param timeout 超时时长
     * @return  message
     */
    private DuerlinkMsg readMessage(Socket socket, int timeout) {

        // Returns null rather than throwing on a timeout, a short header, a bad length or an early
        // end of stream, so callers only test for null.
        DuerlinkMsg resMsg = null;
        // This 256-byte buffer is reused for the header and for each payload chunk; payloads
        // longer than 256 bytes are collected across several reads.
        byte[] data = new byte[256];
        try {
            // The timeout applies to each read call, not to the whole message, so a slow but
            // steady sender can take longer than timeout in total.
            socket.setSoTimeout(timeout);

            // 读取这头8个字节
            if (socket.getInputStream().read(data, 0, 8) != 8) {
                // The header comes from a single read call. If it returns fewer than 8 bytes (say
                // 5), this path is taken even if the rest would have come later.
                ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "readDuerlinkMsg() ::  DuerlinkMsg header长度异常");
            } else {
                DuerlinkMsgHeader msgHeader = DuerlinkMsgHeader.fromBytes(Arrays.copyOf(data, 8));
                if (msgHeader == null || msgHeader.getTotalLength() < 8) {
                    ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "readDuerlinkMsg() :: DuerlinkMsg 数据包总长度异常");
                } else {
                    // For example, a total length of 20 gives remainLen 12, and each read asks for
                    // min(256, 12 - received) bytes.
                    int remainLen = msgHeader.getTotalLength() - 8;

                    //读取剩下的数据, 按实际收到的数据逐块累积
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(data, 0, 8);
                    InputStream in = socket.getInputStream();
                    int received = 0;
                    while (received < remainLen) {
                        int n = in.read(data, 0, Math.min(data.length, remainLen - received));
                        // A result of -1 means the peer closed the stream. Leaving early keeps
                        // received below remainLen, which gives null below.
                        if (n < 0) {
                            break;
                        }
                        out.write(data, 0, n);
                        received += n;
                    }
                    if (received != remainLen) {
                        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "readDuerlinkMsg() :: DuerlinkMsg 读取剩余payload异常");
                    } else {
                        // The full frame, header included, is parsed, because out began with the 8
                        // header bytes.
                        resMsg = DuerlinkMsg.fromBytes(out.toByteArray());
                    }
                }
            }
        } catch (Exception ex) {
            ConsoleLogger.error(DuerlinkApWifiManager.class, "readDuerlinkMsg() ", ex);
        }
        return resMsg;
    }

    /**
     * Callbacks run on whichever thread calls this: the worker for protocol results, the caller
     * for checkEnvironment failures.
     */
    private void notifySuccess() {
        if (this.listener != null) {
            this.listener.onSuccess(device);
        }
    }

    private void notifyFailure(DuerlinkError error) {
        if (this.listener != null) {
            this.listener.onFail(device, error);
        }
    }

    /**
     * Runs on the main thread from the receiver and ignores every connection outside
     * START_CONNECTING_TO_DUEROS_DEVICE. WifiInfo reports UTF-8 SSIDs in quotes, so the target
     * MyAP is compared as "MyAP" with quotes. Any other network triggers another connect request,
     * up to ten per join; later mismatches are ignored.
     */
    private void onWifiConnected(WifiInfo wifiInfo) {

        if (this.connectionState == ConnectionState.START_CONNECTING_TO_DUEROS_DEVICE) {
            if (wifiInfo.getSSID().equals(DuerlinkCommonUtils.convertToQuotedString(this.targetSsid))) {
                this.retryCount = 0;
                this.connectionState = ConnectionState.CONNECTED_TO_DUEROS_DEVICE;
            } else if (this.retryCount < 10) {
                ++this.retryCount;
                this.wifiManager.connect(this.targetSsid);
            }
        }

    }

    /**
     * Records each connected SSID in connectedSsid before passing it on. Broadcasts that are not
     * CONNECTED, or carry no NetworkInfo or WifiInfo, are dropped.
     */
    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        public NetworkStateBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }

                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (wifiInfo != null) {
                        connectedSsid = wifiInfo.getSSID();
                        ConsoleLogger.logDebug(DuerlinkApWifiManager.class,
                                "Wi-Fi Connected. SSID:" + connectedSsid
                                + " BSSID:" + wifiInfo.getBSSID()
                                + " IP:" + DuerlinkCommonUtils.intToIp(wifiInfo.getIpAddress()));

                        onWifiConnected(wifiInfo);
                    }
                }
            }
        }
    }

    /**
     * Binding is asynchronous. This polls the shared socketBound flag every 300 ms until onBound
     * sets it, returning the socket, or until bindTimeout ms pass, returning null. onBindFailed
     * does nothing, so a failed bind only shows up as a timeout.
     */
    private Socket createBoundSocket(final int bindTimeout) {
        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Socket binding to Wi-Fi network...");

        Socket socket = new Socket();
        socketBound = false;
        SocketUtils.bindSocketToWifi(this.context, socket, new SocketUtils.IBindSocketListener() {
                @Override
                public void onBound() {
                    socketBound = true;
                }

                @Override
                public void onBindFailed() {

                }
            });

        long startTime = System.currentTimeMillis();
        while (true) {
            long linkTime = System.currentTimeMillis() - startTime;

            if (linkTime >= bindTimeout) {
                break;
            }
            if (socketBound) {
                ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Socket bind to Wi-Fi network");
                return socket;
            }

            DuerlinkCommonUtils.sleep(300L);
        }

        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Socket binding to Wi-Fi network timeout");

        return null;
    }

    /**
     * 依次尝试连接模组端的各个端口, 连接成功的Socket保存在socket中
     */
    private boolean connectToServer(String serverIp, int[] ports, int timeout) {
        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Connecting to server socket...");
        int portIndex = -1;
        long startTime = System.currentTimeMillis();

        // portIndex runs -1, 0, 1, 2, 0 and so on across the three ports. Each try has a 2000 ms
        // connect timeout plus a 300 ms pause after failure, and the deadline is only checked at
        // the top of the loop.
        while (System.currentTimeMillis() - startTime < timeout) {
            ++portIndex;
            portIndex %= ports.length;

            try {
                ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "server ip " + serverIp + " " + ports[portIndex]);

                // Below Lollipop a plain socket is used. From Lollipop on, the socket is first
                // bound to the Wi-Fi network, waiting up to 1000 ms, so its traffic goes over
                // Wi-Fi.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    socket = new Socket();
                } else {
                    socket = this.createBoundSocket(1000);
                }

                socket.connect(new InetSocketAddress(serverIp, ports[portIndex]), 2000);
                if (!socket.isConnected()) {
                    continue;
                }
                ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Connected to server socket");
                return true;
            } catch (Exception ex) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                    ;
                }

                DuerlinkCommonUtils.sleep(300L);
            }
        }

        ConsoleLogger.logDebug(DuerlinkApWifiManager.class, "Connecting to server socket timeout");
        return false;
    }

    /**
     * Read from the wrapper after the hotspot join, so it gives the gateway of the network joined
     * then.
     */
    private String getGatewayIp() {
        return wifiManager.getGatewayIp();
    }

    private void sendStatistic(byte msgType) {
        Map<String, String> args = new HashMap<>();
        // The & 0xFF gives the unsigned value: (byte) 8 becomes "8", and (byte) 0x80 would become
        // "128", not "-128".
        args.put("message_type", Integer.toString(msgType & 0xFF));
        final String eventId = "RD_AP_6";
        String eventLabel = DuerApp.getInstance().getEventLabel(eventId);
        StatisticHelper.logEvent(context, eventId, eventLabel, 1, args);
    }
}
