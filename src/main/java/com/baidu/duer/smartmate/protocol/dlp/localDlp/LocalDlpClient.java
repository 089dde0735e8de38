/*
 * Keeps one TCP connection to a local server using three threads that start() launches together: a
 * connect thread that retries the connect for up to 18 seconds and then sends heartbeats, a send
 * thread that drains a bounded queue filled by sendMessage, and a receive thread that reads framed
 * messages. The threads share the socket, the running flag and lastHeartbeatTime; every parsed
 * incoming frame refreshes lastHeartbeatTime, and the connect thread disconnects once it grows
 * older than the timeout. Listener callbacks are posted to a main-looper Handler, so they run on
 * the Android main thread.
 */
package com.baidu.duer.smartmate.protocol.dlp.localDlp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dlp.localDlp.bean.TcpMessage;
import com.baidu.duer.smartmate.protocol.dlp.localDlp.bean.TcpMessageHeader;
import com.baidu.duer.smartmate.protocol.dlp.localDlp.utils.TcpCommonUtils;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocalDlpClient {

    // 服务器ip和端口
    private String serverIp;
    /**
     * -1 means no port; the connect thread treats any negative port, or a null ip, as an immediate
     * connection failure.
     */
    private int serverPort = -1;

    // 心跳报文
    private byte[] heartbeatMessage;

    // 心跳超时
    private int heartbeatTimeout;

    private Thread connectThread;
    private Thread sendThread;
    private Thread receiveThread;
    private IConnectionListener connectionListener;
    private IMessageListener messageListener;

    // 上一次心跳响应时间戳
    private long lastHeartbeatTime;


    // 运行状态，stop的是，置为false
    private boolean running;

    /**
     * Holds at most 20 outgoing strings; sendMessage waits up to one second for space, and the
     * send thread blocks on take while it is empty.
     */
    private BlockingQueue<String> sendQueue = new ArrayBlockingQueue<String>(20);

    /**
     * msg.what 0 to 3 selects connected, connection failed, disconnected or message, and msg.obj
     * carries the listener; a null listener drops the event.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:   // connected
                    IConnectionListener listener = (IConnectionListener) msg.obj;
                    if (listener != null) {
                        listener.onConnected();
                    }
                    break;
                case 1: { // connectionFailed
                    IConnectionListener l = (IConnectionListener) msg.obj;
                    if (l != null) {
                        l.onConnectionFailed();
                    }
                }
                break;
                case 2: { // disconnected
                    IConnectionListener l = (IConnectionListener) msg.obj;
                    if (l != null) {
                        l.onDisconnected();
                    }
                }
                break;
                case 3: // onMessage
                {
                    IMessageListener l = (IMessageListener) msg.obj;
                    // The text travels in the Bundle under ON_MESSAGE, the key notifyMessage
                    // writes.
                    String message = msg.getData().getString("ON_MESSAGE");
                    if (l != null) {
                        l.onMessage(message);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private Socket socket = new Socket();

    public LocalDlpClient(String serverIp, int serverPort, IConnectionListener connectionListener) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        // The heartbeat frame is serialized once here and rewritten unchanged on every heartbeat
        // tick.
        this.heartbeatMessage = TcpMessage.createHeartbeatRequest().toBytes();
        // Ten seconds without any parsed incoming frame counts as a dead link; with heartbeats
        // every five seconds, that is about two missed responses.
        this.heartbeatTimeout = 10000;
        this.connectionListener = connectionListener;

    }

    /**
     * 开启客户端
     */
    public void start() {
        // The receive thread starts at once on an unconnected socket and keeps polling, pausing
        // 100 ms after each exception, until the connect thread succeeds.
        connectThread = createConnectThread();
        sendThread = createSendThread();
        receiveThread = createReceiveThread();

        running = true;
        connectThread.start();
        sendThread.start();
        receiveThread.start();
    }

    /**
     * 关闭客户端并通知断开
     */
    public void disconnect() {
        // Unlike handleConnectFailure this reports onDisconnected; the connect thread calls it on
        // link loss or heartbeat timeout.
        closeSocket();
        notifyDisconnected(connectionListener);
    }

    /**
     * 关闭socket。
     */
    public void closeSocket() {
        try {
            // Clearing running first makes each loop exit at its next check; the interrupts wake
            // the send thread out of take and the threads out of sleep, and closing the socket
            // unblocks a pending read.
            running = false;
            if (connectThread != null) {
                connectThread.interrupt();
            }
            if (sendThread != null) {
                sendThread.interrupt();
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
            }
            if (socket != null) {
                socket.close();
            }

            // From here on isConnected and sendMessage treat the client as not connected.
            socket = null;
        } catch (Exception e) {
        }
    }

    /**
     * 当前客户端是否已连接
     */
    public boolean isConnected() {
        // Socket.isConnected only reports that a connect once succeeded, so this stays true after
        // the peer goes away and turns false only once closeSocket drops the socket.
        return socket != null ? socket.isConnected() : false;
    }

    /**
     * 设置消息监听器
     */
    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Returns true only once exactly len bytes have landed from b[off]; a read of zero or end of
     * stream returns false and leaves a partial fill. Example: len 6 read as 4 then 2 bytes
     * returns true.
     */
    private boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n <= 0) {
                return false;
            }
            off += n;
            len -= n;
        }
        return true;
    }

    private Thread createConnectThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                ConsoleLogger.logInfo(LocalDlpClient.class, "serverIp:" + serverIp + " serverPort: " + serverPort);
                if (serverIp == null || serverPort < 0) {
                    handleConnectFailure();
                    return;
                }
                long startTime = System.currentTimeMillis();
                // Each attempt is bounded by a 5-second connect timeout, so an attempt started
                // just before the 18-second deadline can run past it.
                while ((System.currentTimeMillis() - startTime) < 18000 && running) {
                    try {
                        socket.connect(new InetSocketAddress(serverIp, serverPort), 5000);
                        if (socket.isConnected()) {
                            break;
                        }
                    } catch (Exception e) {
                        // A socket whose connect threw is replaced before the next attempt instead
                        // of being connected again.
                        socket = new Socket();
                        sleepQuietly(100);
                    }
                }
                // socket can be null here if closeSocket ran during the retries.
                if (socket == null || !socket.isConnected()) {
                    ConsoleLogger.logInfo(LocalDlpClient.class, "connection timeout");
                    handleConnectFailure();
                    return;
                }
                ConsoleLogger.logInfo(LocalDlpClient.class, "connected to socket server");

                // Starts the heartbeat clock at connect time so the first timeout check does not
                // fire at once.
                lastHeartbeatTime = System.currentTimeMillis();
                notifyConnected(connectionListener);

                while (running) {
                    // Because isConnected stays true after a successful connect, loss of the peer
                    // is caught by the heartbeat timeout below.
                    if (socket != null && !socket.isConnected()) {
                        ConsoleLogger.logInfo(LocalDlpClient.class, "tcp socket disconnected");
                        disconnect();
                        return;
                    }

                    // A timeout is only noticed at a check, and checks come every five seconds
                    // plus write time.
                    if ((System.currentTimeMillis() - lastHeartbeatTime) > heartbeatTimeout) {
                        ConsoleLogger.logInfo(LocalDlpClient.class, "heartbeat timeout");
                        disconnect();
                        return;
                    }

                    try {
                        ConsoleLogger.logDebug(LocalDlpClient.class, "send heartbeat req");
                        if (socket != null) {
                            // Write errors are ignored; a broken link then shows up as a heartbeat
                            // timeout.
                            socket.getOutputStream().write(heartbeatMessage, 0, heartbeatMessage.length);
                            socket.getOutputStream().flush();
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    sleepQuietly(5000);
                }
            }
        });
    }

    private Thread createSendThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    String message = null;
                    try {
                        // An interrupt from closeSocket lands in the catch, and the loop then sees
                        // running as false.
                        message = sendQueue.take();
                    } catch (Exception e) {
                        sleepQuietly(100);
                        continue;
                    }

                    TcpMessage msg = TcpMessage.fromString(message);
                    ConsoleLogger.logInfo(LocalDlpClient.class, "send msg: " + message);
                    byte[] data = msg.toBytes();
                    try {
                        // If closeSocket has already dropped the socket, the message is discarded
                        // without error.
                        if (socket != null) {
                            socket.getOutputStream().write(data, 0, data.length);
                            socket.getOutputStream().flush();
                        }
                    } catch (Exception e) {
                        {
                            // The failed message is lost, not requeued, and the thread goes on
                            // draining the queue.
                            sleepQuietly(100);
                            ConsoleLogger.logThrowableWithMessage(LocalDlpClient.class, "send error", e);
                        }
                    }
                }
            }
        });
    }

    private Thread createReceiveThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at 64 KB and grows for larger frames; the grown buffer is kept for later
                // frames.
                byte[] buffer = new byte[64 * 1024];
                while (running) {
                    try
                    {
                        // frame: magic 0x88 0x99, 2 bytes, 4-byte total length, then the rest
                        if ((socket != null) && socket.getInputStream().read(buffer, 0, 1) == 1 && buffer[0] == (byte) 0x88 && 1 == socket.getInputStream().read(buffer, 1, 1) && buffer[1] == (byte) 0x99 && readFully(socket.getInputStream(), buffer, 2, 6))
                        {
                            // The four bytes at offset 4 give the total frame length, including
                            // the 8 bytes already read; a length of 20 leaves 12 more to read.
                            int length = TcpCommonUtils.bytesToInt(buffer, 4);

                            // Shorter frames are dropped after their first 8 bytes, and the loop
                            // then looks byte by byte for the next 0x88 0x99 pair.
                            if (length >= TcpMessageHeader.getHeaderLength())
                            {
                                // receive the extra message body
                                int received = 8;
                                // received is both the count so far and the write offset into
                                // buffer.
                                int restLen = length - received;
                                while (restLen > 0)
                                {
                                    // extend the buffer as the message body arrives
                                    if (received == buffer.length)
                                    {
                                        // Grows only when full, doubling but capped at length: a
                                        // 100000-byte frame fills 65536 bytes, then grows the
                                        // buffer to 100000, not 131072.
                                        buffer = Arrays.copyOf(buffer, (int) Math.min((long) length, 2L * buffer.length));
                                    }
                                    // Reads no more than the frame still needs, so bytes of the
                                    // next frame stay in the stream.
                                    int l = socket.getInputStream().read(buffer, received, Math.min(restLen, buffer.length - received));
                                    if (l <= 0)
                                    {
                                        // End of stream mid-frame becomes an exception; the catch
                                        // drops the partial frame and pauses 100 ms.
                                        throw new IOException();
                                    }
                                    received += l;
                                    restLen -= l;
                                }

                                // copy the whole message into the new buffer
                                TcpMessage message = TcpMessage.parse(java.util.Arrays.copyOf(buffer, length));
                                if (message != null)
                                {
                                    // Any parsed frame counts as proof of life; a null parse
                                    // result does not refresh the clock.
                                    lastHeartbeatTime = System.currentTimeMillis();
                                    // Type 1002 frames stop here and never reach the message
                                    // listener.
                                    if (message.getHeader().getMessageType() == 1002)
                                    {
                                        ConsoleLogger.logDebug(LocalDlpClient.class, "recv heartbeat resp");
                                    } else
                                    {
                                        ConsoleLogger.logInfo(LocalDlpClient.class, "recv msg: " + message.getContent());
                                        // messageListener is read at delivery time, so a listener
                                        // set after start still gets later messages.
                                        notifyMessage(message.getContent(), messageListener);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        sleepQuietly(100);
                    }
                }
            }
        });
    }

    /**
     * Besides reporting onConnectionFailed, closeSocket stops the send and receive threads that
     * start() launched alongside.
     */
    private void handleConnectFailure() {
        closeSocket();
        notifyConnectionFailed(connectionListener);
    }

    /**
     * true means only that the string was queued within one second, not that it was written; not
     * connected, stopped or a full queue give false.
     */
    public boolean sendMessage(String message) {
        try {
            if (socket == null || !socket.isConnected() || !running){
                return false;
            }
            return sendQueue.offer(message, 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    private void notifyConnected(IConnectionListener listener) {
        // Callbacks reach the main thread in the order they are posted.
        Message msg = eventHandler.obtainMessage(0);
        msg.obj = listener;
        eventHandler.sendMessage(msg);
    }

    private void notifyConnectionFailed(IConnectionListener listener) {
        Message msg = eventHandler.obtainMessage(1);
        msg.obj = listener;
        eventHandler.sendMessage(msg);
    }

    private void notifyDisconnected(IConnectionListener listener) {
        Message msg = eventHandler.obtainMessage(2);
        msg.obj = listener;
        eventHandler.sendMessage(msg);
    }

    private void notifyMessage(String message, IMessageListener listener) {
        Message msg = eventHandler.obtainMessage(3);
        msg.obj = listener;
        // The text goes in a Bundle because msg.obj already holds the listener.
        Bundle data = new Bundle();
        data.putString("ON_MESSAGE", message);
        msg.setData(data);
        eventHandler.sendMessage(msg);
    }
}
