package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 局域网设备发现：每2秒用UDP（组播或广播）发送发现请求，收集设备的发现响应，
 * 到时后报告完整列表。地址和端口可用系统属性 duerlink.discovery.host / duerlink.discovery.port 改写。
 */
@NotProguard
public class DuerlinkLanDiscoveryManager {
    private static final String MULTICAST_GROUP = "239.255.88.99";
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    private static final int DEFAULT_PORT = 50020;
    private static final int DEFAULT_DURATION = 10 * 1000;
    private static final int SEND_INTERVAL = 2 * 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DuerlinkLanDiscoveryMode mMode = DuerlinkLanDiscoveryMode.MULTICAST;
    /**
     * These three are volatile because the discovery thread reads them while start and stop run on
     * the caller's thread.
     */
    private volatile boolean mRunning = false;
    private volatile DatagramSocket mSocket;
    private volatile Thread mThread;

    public DuerlinkLanDiscoveryManager(Context context) {
        mContext = context;
    }

    public void setDiscoveryMode(DuerlinkLanDiscoveryMode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public void startDiscovery(IDuerlinkLanDiscoveryListener listener) {
        startDiscovery(DEFAULT_DURATION, listener);
    }

    /**
     * Runs for the given number of milliseconds; a running discovery is stopped first.
     */
    public synchronized void startDiscovery(final int duration, final IDuerlinkLanDiscoveryListener listener) {
        // Stopping first closes the old socket, so a blocked receive ends; the old thread then
        // finds mThread replaced and exits without reporting.
        stopDiscovery();
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 or less means the 10 s default.
                discover(duration > 0 ? duration : DEFAULT_DURATION, listener);
            }
        }, "DuerlinkLanDiscovery");
        mThread.start();
    }

    /**
     * Stops without reporting the list.
     */
    public synchronized void stopDiscovery() {
        // Closing the socket throws the worker out of receive. finishRun then returns false, so no
        // fail callback follows.
        mRunning = false;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
        mSocket = null;
    }

    private void discover(int duration, final IDuerlinkLanDiscoveryListener listener) {
        final Map<String, DuerDevice> found = new LinkedHashMap<>();
        DatagramSocket socket = null;
        try {
            // System properties override host and port; otherwise multicast uses the group address
            // and broadcast mode uses 255.255.255.255.
            InetAddress target = InetAddress.getByName(System.getProperty("duerlink.discovery.host",
                    mMode == DuerlinkLanDiscoveryMode.MULTICAST ? MULTICAST_GROUP : BROADCAST_ADDRESS));
            int port = Integer.getInteger("duerlink.discovery.port", DEFAULT_PORT);
            socket = mMode == DuerlinkLanDiscoveryMode.MULTICAST ? new MulticastSocket() : new DatagramSocket();
            socket.setBroadcast(true);
            // The 500 ms receive timeout keeps the loop checking stop, elapsed time and the 2 s
            // resend. A 10 s run sends about five requests.
            socket.setSoTimeout(500);
            // Published so that stopDiscovery can close it from another thread.
            mSocket = socket;
            byte[] request = DuerlinkMsg.getDiscoveryReqMsg().toBytes();
            // A response longer than 1024 bytes is cut to the buffer; getLength() gives the part
            // received.
            byte[] buffer = new byte[1024];
            long start = System.currentTimeMillis();
            long lastSend = 0;
            // The thread check ends a replaced run even after the new run has set mRunning back to
            // true.
            while (mRunning && mThread == Thread.currentThread() && System.currentTimeMillis() - start < duration) {
                if (System.currentTimeMillis() - lastSend >= SEND_INTERVAL) {
                    socket.send(new DatagramPacket(request, request.length, target, port));
                    lastSend = System.currentTimeMillis();
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                final DuerDevice device = toDevice(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
                // Devices are keyed by device id. Only the first response per device is kept and
                // reported, on the main thread.
                if (device != null && !found.containsKey(device.getDeviceId())) {
                    found.put(device.getDeviceId(), device);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDiscovery(device);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Only the run that still owns mRunning reports failure; a socket closed by
            // stopDiscovery ends silently.
            if (finishRun()) {
                ConsoleLogger.logThrowableWithMessage(DuerlinkLanDiscoveryManager.class, "discovery failed", e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDiscoveryFail(DuerlinkError.LAN_DISCOVERY_FAIL);
                        }
                    }
                });
            }
            return;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // The full list keeps discovery order because found is a LinkedHashMap.
        if (finishRun()) {
            final List<DuerDevice> devices = new ArrayList<>(found.values());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDiscoveryComplete(devices);
                    }
                }
            });
        }
    }

    /**
     * Device of a discovery response; the sender's address stands in for a missing ip element.
     */
    private DuerDevice toDevice(byte[] data, InetAddress sender) {
        DuerlinkMsg msg = DuerlinkMsg.fromBytes(data);
        if (msg == null || msg.getMsgType() != DuerlinkMsg.MSG_TYPE_DISCOVERY_RESP) {
            return null;
        }
        // A response without a device id is dropped.
        String deviceId = text(msg.getElementByTag(DuerlinkMsgElement.TAG_DEVICE_ID));
        if (deviceId == null) {
            return null;
        }
        String appId = text(msg.getElementByTag(DuerlinkMsgElement.TAG_APP_ID));
        String clientId = text(msg.getElementByTag(DuerlinkMsgElement.TAG_CLIENT_ID));
        // The client id is preferred; the app id is used when it is missing.
        DuerDevice device = DuerSDK.getDuerDevice(deviceId, clientId != null ? clientId : appId);
        device.setAppId(appId);
        DuerlinkMsgElement version = msg.getElementByTag(DuerlinkMsgElement.TAG_APPLICATION_PROTOCOL_VERSION);
        if (version != null && version.getValue().length > 0) {
            device.setAppProtocolVersion(version.getValue()[0]);
        }
        DuerlinkMsgElement mac = msg.getElementByTag(DuerlinkMsgElement.TAG_MAC);
        if (mac != null) {
            device.setMacAddress(DuerlinkCommonUtils.bytesToHexString(mac.getValue()));
        }
        DuerlinkMsgElement ip = msg.getElementByTag(DuerlinkMsgElement.TAG_IP);
        // The ip element must be 4 bytes and non-zero. Otherwise the address the packet came from
        // is used.
        if (ip != null && ip.getValue().length == 4 && ByteBuffer.wrap(ip.getValue()).getInt() != 0) {
            device.setIp(DuerlinkCommonUtils.intToIp(ByteBuffer.wrap(ip.getValue()).order(DuerlinkMsg.DEFAULT_BYTE_ORDER).getInt()));
        } else if (sender != null) {
            device.setIp(sender.getHostAddress());
        }
        DuerlinkMsgElement port = msg.getElementByTag(DuerlinkMsgElement.TAG_PORT);
        if (port != null && port.getValue().length == 2) {
            // The mask makes the port unsigned: a short of -1 becomes 65535.
            device.setPort(ByteBuffer.wrap(port.getValue()).order(DuerlinkMsg.DEFAULT_BYTE_ORDER).getShort() & 0xFFFF);
        }
        return device;
    }

    /**
     * Synchronized with start and stop, so each run either reports its own end or has been
     * stopped, never both.
     */
    private synchronized boolean finishRun() {
        if (mRunning && mThread == Thread.currentThread()) {
            mRunning = false;
            return true;
        }
        return false;
    }

    private static String text(DuerlinkMsgElement element) {
        // A missing element gives null.
        return element != null ? new String(element.getValue(), StandardCharsets.UTF_8) : null;
    }
}
