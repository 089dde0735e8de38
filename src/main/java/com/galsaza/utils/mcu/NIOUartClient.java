/*
 * Talks to a device MCU over a non-blocking TCP channel, using packets that have a 20-byte header
 * (magic, payload length, source, 8 zero bytes) followed by text. A connect thread runs connect
 * and then pollEvents, and each readable event goes to handleRead. handleRead matches status
 * strings in the payload, updates DeviceItem fields and posts events on the EventBus. The running
 * flag, channel, selector, lastActivityTime and timedOut are shared between the connect thread,
 * the inactivity task and callers of reconnect, stop and shutdown. reconnect tears everything
 * down, waits 1 s and starts a new connect thread, unless shutdown has set stopped.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusMessage;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.equalizersettings.utils.BaseCmdFinalUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class NIOUartClient {
    public String logTag = "NIOUartClient";
    private SocketChannel channel;
    private Selector selector;
    private Timer timer;
    private volatile Thread connectThread;
    /**
     * Its position records how much of the current incoming packet has arrived, across several
     * readable events.
     */
    private final ByteBuffer readBuf = ByteBuffer.allocate(256);
    /**
     * Set only by shutdown; once it is true, reconnect and startConnectThread return at once.
     */
    private boolean stopped;
    /**
     * Written as the first header int of every outgoing packet.
     */
    private final int magicNumber = 538482200;
    /**
     * The loop condition of pollEvents; stop and reconnect clear it and connect sets it again.
     */
    private boolean running = false;
    private int port;

    /**
     * Refreshed on every readable event and after each connect attempt; the inactivity task
     * compares it against the current time.
     */
    long lastActivityTime = System.currentTimeMillis();
    /**
     * Set by the inactivity task and cleared when a connect thread ends, so at most one timeout
     * reconnect is pending at a time.
     */
    boolean timedOut = false;
    String host;
    String deviceId;
    public static String usbSourceStatus = "AXX+USB+000";

    public static String mmcSourceOn = "AXX+MMC+001";
    public static String mmcSourceOff = "AXX+MMC+000";

    /**
     * Only stores the target; nothing connects until startConnectThread runs.
     */
    public NIOUartClient(String deviceId, String host, int port) {
        this.host = host;
        this.port = port;
        this.deviceId = deviceId;
        this.running = true;
    }


    /**
     * Opens a fresh channel and selector, then checks finishConnect at most twice with a 1 s sleep
     * between checks. If the first check fails, count becomes 1 and the thread sleeps; if the
     * second check fails, count becomes 2 and it gives up. The parameters shadow the fields of the
     * same names, and later reconnects use the fields.
     */
    public void connect(String host, int port) {
        boolean connWiFi = true;
        running = true;
        try {
            readBuf.clear();
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            selector = Selector.open();
            channel.socket().setSoTimeout(10000);
            channel.connect(new InetSocketAddress(host, port));
            int count = 0;
            boolean connected = false;
            while (!connected) {
                try {
                    connected = channel.finishConnect();

                    if (connected) {
                        break;
                    }

                    count++;
                    if (count < 2) {
                        Thread.sleep(1000);
                        // A new connect is issued only if the earlier attempt is no longer
                        // pending.
                        if (!channel.isConnectionPending()) {
                            channel.connect(new InetSocketAddress(host, port));
                        }
                    } else {
                        connWiFi = false;
                        break;
                    }
                } catch (AssertionError er) {
                    // This returns at once: no reconnect runs and the activity timestamp isn't
                    // updated.
                    er.printStackTrace();
                    return;
                } catch (Exception e) {
                    // a failed check means the socket is not connected
                    connWiFi = false;
                    e.printStackTrace();
                    break;
                }
            }

            if (connWiFi) {
                // These status queries are queued on the dispatch pool; their replies are read
                // once pollEvents runs on the registered selector.
                sendCommand("MCU+USB+GET&MCU+MMC+GET&");
                sendCommand("MCU+PAS+GET&");
                channel.register(selector, SelectionKey.OP_READ);
                LogsUtil.debug(logTag, host + " " + deviceId + " 连接成功");

            } else {
                LogsUtil.debug(logTag, host + " " + deviceId + " 连接不成功");

                // This runs on the current connect thread: it sleeps 1 s and starts a newer
                // thread, which replaces connectThread, so this thread skips pollEvents.
                reconnect();
            }
            // Reached after either outcome, so the inactivity check measures from the latest
            // attempt.
            lastActivityTime = System.currentTimeMillis();
        } catch (AssertionError er) {
            er.printStackTrace();
            LogsUtil.error(logTag, "initClient AssertionError " + er.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogsUtil.error(logTag, "initClient Exception " + e.getMessage());
        }
    }

    /**
     * Each select waits at most 1000 ms, so a cleared running flag or a closed or nulled selector
     * ends the loop within about a second.
     */
    public void pollEvents() throws IOException {

        while (this.running && this.selector != null && this.selector.isOpen()) {

            int num = this.selector.select(1000);
            if (num < 1)
                continue;
            Iterator<SelectionKey> keys = this.selector.selectedKeys().iterator();

            while (keys.hasNext()) {
                SelectionKey key = keys.next();
                // The key must leave the selected set, or it would stay selected and be handled
                // again after the next select.
                keys.remove();

                if (key.isConnectable()) {
                    SocketChannel sc = (SocketChannel) key.channel();
                    if (sc.isConnectionPending()) {
                        sc.finishConnect();
                    }

                    sc.configureBlocking(false);
                    sc.register(this.selector, SelectionKey.OP_READ);
                } else if (key.isReadable()) {
                    // Set before reading, so any readable event counts as activity, end of stream
                    // included.
                    lastActivityTime = System.currentTimeMillis();
                    handleRead(key);
                }
            }
        }
    }

    /**
     * Reads one packet of at most 256 bytes: its 20-byte header, then the payload length the
     * header gives; a part that hasn't come yet is read on the next readable event.
     */
    public void handleRead(SelectionKey key) throws IOException {
        SocketChannel channel = (SocketChannel) key.channel();

        byte[] targets = readBuf.array();
        ByteBuffer buf = readBuf;

        try {
            // Capping the limit at 20 while the header is incomplete keeps bytes of a following
            // packet out of this buffer.
            if (buf.position() < 20)
                buf.limit(20);
            int numRead = channel.read(buf);
            // Any result that isn't positive, end of stream (-1) or zero bytes, goes to stop
            // below.
            if (numRead > 0) {
                if (buf.position() < 20)
                    return;
                // header: magic, payload length, source; payload starts at byte 20
                ByteIntConverter.readInt(targets, 0);
                int datalen = ByteIntConverter.readInt(targets, 4);
                ByteIntConverter.readInt(targets, 8);

                // A payload must fit in the 236 bytes after the header; for example, a length of
                // 300 discards the buffer, and reading restarts at a new header.
                if (datalen < 0 || datalen > targets.length - 20) {
                    buf.clear();
                    return;
                }
                // For example, a length of 12 with position 25 raises the limit to 32, and the
                // next readable event goes on filling the buffer.
                if (buf.position() < 20 + datalen) {
                    buf.limit(20 + datalen);
                    return;
                }
                // clear resets position and limit for the next packet but leaves the bytes in
                // targets, which are copied below.
                buf.clear();

                byte[] datas = new byte[datalen];
                for (int i = 0; i < datalen; i++) {
                    datas[i] = targets[i + 20];
                }

                String data = new String(datas, "utf-8");
                LogsUtil.debug(logTag, Thread.currentThread().getId() + " " + host + " " + deviceId + " " + data);
                LogsUtil.debug("AMAZON-ALEXA", Thread.currentThread().getId() + " " + host + " " + deviceId + " " + data);



                DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
                DeviceItem playingDevice = WAApplication.instance.currentDevice;
                // If either lookup gives null the packet is only logged, and no state changes.
                if (playingDevice == null || deviceItem == null)
                    return;

                // The first matching branch wins, and contains searches the whole payload. USB
                // replies are stored in hostName and MMC replies in vendor.
                if (data.contains("AXX+USB+001") || data.contains("AXX+USB+FFF")){
                    playingDevice.hostName = data;
                    deviceItem.hostName = data;
                    setUsbState(true);

                }else if (data.contains(mmcSourceOn) || data.contains("AXX+MMC+FFF")){
                    playingDevice.vendor = data;
                    deviceItem.vendor = data;

                    setMmcState(true);
                }else if (data.contains(usbSourceStatus)){
                    playingDevice.hostName = data;
                    deviceItem.hostName = data;
                    setUsbState(false);

                }else if (data.contains(mmcSourceOff)){
                    playingDevice.vendor = data;
                    deviceItem.vendor = data;

                    setMmcState(false);
                }else if (data.contains("MCU+PAS+B") || data.contains("MCU+PAS+T")) {
                    LogsUtil.debug("BASS_TREBLE","1111111111111: "+data);
                        deviceItem.group = data;
                        if (data.contains("MCU+PAS+T")){
                            deviceItem.position = parseTreble(data, deviceItem.position);
                            LogsUtil.debug("BASS_TREBLE","trebleVlue: "+deviceItem.position);
                        }else if (data.contains("MCU+PAS+B")){
                            deviceItem.sortIndex = parseBass(data, deviceItem.sortIndex);
                            LogsUtil.debug("BASS_TREBLE","bassValue: "+deviceItem.sortIndex);
                        }
                        LogsUtil.debug("BASS_TREBLE","trebleVlue"+deviceItem.position+"       bassValue: "+deviceItem.sortIndex);
                } else if (data.contains("AXX+VIS+")){
                    // Each matched status is posted with deviceId; any other text after "AXX+VIS+"
                    // is ignored.
                    if(data.contains("AXX+VIS+TTS")){
                        EventBus.getDefault().post(new AlexaStatusMessage("AXX+VIS+TTS",deviceId));
                    } else if(data.contains("AXX+VIS+IDL")){
                        EventBus.getDefault().post(new AlexaStatusMessage("AXX+VIS+IDL",deviceId));
                    } else if(data.contains("AXX+VIS+THK")){
                        EventBus.getDefault().post(new AlexaStatusMessage("AXX+VIS+THK",deviceId));
                    } else if(data.contains("AXX+VIS+LSN")){
                        EventBus.getDefault().post(new AlexaStatusMessage("AXX+VIS+LSN",deviceId));
                    }
                }else if (data.contains("MCU+PAS+EQ:")){
                    // The same fields as the PAS branch get the parsed values, and a callback
                    // status tagged with deviceId is posted.
                    if (data.contains("MCU+PAS+EQ:bass:")){
                        int parseBass =BaseCmdFinalUtils.parseBass(data);
                        deviceItem.sortIndex = parseBass;

                        MCUCmdCallbackStatus status = new MCUCmdCallbackStatus("MCU+PAS+EQ:bass:", parseBass);
                        status.setTag(deviceId);
                        EventBus.getDefault().post(status);
                    }else if (data.contains("MCU+PAS+EQ:treble:")){
                        int parseTreble =BaseCmdFinalUtils.parseTreble(data);
                        deviceItem.position = parseTreble;
                        MCUCmdCallbackStatus status = new MCUCmdCallbackStatus("MCU+PAS+EQ:treble:", parseTreble);
                        status.setTag(deviceId);
                        EventBus.getDefault().post(status);
                    }
                }
            } else {
                // This ends the poll loop, so the connect thread finishes and clears timedOut; a
                // new connection needs reconnect, for example from the inactivity check.
                stop();
            }
        } catch (SocketException se) {
            se.printStackTrace();
            // A broken link keeps failing on every read: end the poll loop as at end of stream.
            stop();
        }
    }

    /**
     * Removes the prefix, every '&' and any leading '0's before parsing. For example, "MCU+PAS+T05&"
     * gives 5 and "MCU+PAS+T10&" gives 10. Nothing left after stripping gives 0; text that doesn't
     * parse keeps defval.
     */
    private int parseTreble(String origin,int defval){
        int parseTreble = defval;
        if (origin != null) {
            origin = origin.replace("MCU+PAS+T", "");
            origin = origin.replaceAll("&", "");
            origin = origin.replaceFirst("^0+", "");
            if (origin.length() == 0) {
                parseTreble = 0;
            } else {
                try {
                    parseTreble = Integer.parseInt(origin);
                } catch (Exception ex) {
                }
            }
        }
        return parseTreble;
    }

    /**
     * Same steps as parseTreble with the "MCU+PAS+B" prefix: "MCU+PAS+B007&" gives 7,
     * "MCU+PAS+B000&" strips to empty and gives 0, and "MCU+PAS+Bx&" keeps defval.
     */
    private int parseBass(String origin,int defval){
        int parseBass = defval;
        if (origin != null) {
            origin = origin.replace("MCU+PAS+B", "");
            origin = origin.replaceAll("&", "");
            origin = origin.replaceFirst("^0+", "");
            if (origin.length() == 0) {
                parseBass = 0;
            } else {
                try {
                    parseBass = Integer.parseInt(origin);
                } catch (Exception ex) {
                }
            }
        }

        return parseBass;
    }

    /**
     * Expects both device lookups to be non-null, as handleRead checks before calling it. The menu
     * is notified only when the current device's flag actually changes, so repeated status replies
     * don't refresh it, while the looked-up device's flag is written every time.
     */
    private void setUsbState(boolean enabled) {
        DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        if (deviceItem.uuid.equals(playingDevice.uuid)) {
            if (playingDevice.online != enabled) {
                playingDevice.online = enabled;
                MenuSlideInstaller.getInstance().notifyPlmChanged();
                MenuSlideInstaller.getInstance().notifyLocalMusicBars();
            }
        }

        deviceItem.online = enabled;
    }

    /**
     * Follows setUsbState's pattern, using the checked flag in place of online.
     */
    private void setMmcState(boolean enabled) {
        DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
        DeviceItem playingDevice = WAApplication.instance.currentDevice;
        if (deviceItem.uuid.equals(playingDevice.uuid)) {
            if (playingDevice.checked != enabled) {
                playingDevice.checked = enabled;
                MenuSlideInstaller.getInstance().notifyPlmChanged();
                MenuSlideInstaller.getInstance().notifyLocalMusicBars();
            }
        }

        deviceItem.checked = enabled;
    }


    public void shutdown() {
        // Setting stopped first turns any later reconnect into a no-op. pollEvents then exits
        // through its selector checks, since running isn't cleared here.
        this.stopped = true;
        closeChannel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (this.selector != null && this.selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears running and closes the channel and the selector. A later reconnect can still start a
     * new connection.
     */
    public void stop() {
        this.running = false;
        closeChannel();
        if (this.selector != null && this.selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field still holds the closed channel afterwards; connect replaces it on the next
     * attempt.
     */
    private void closeChannel() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling thread for 1 s; callers include the inactivity timer and a failing
     * connect thread. Clearing running and closing the selector end the old thread's poll loop
     * before the new thread starts.
     */
    public void reconnect() {
        if (stopped)
            return;

        this.running = false;
        closeChannel();
        if (this.selector != null && this.selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startConnectThread();
    }

    public void startConnectThread() {
        if (stopped)
            return;

        Thread t = new Thread() {
            @Override
            public void run() {
                LogsUtil.debug(logTag, "doTask");
                try {
                    connect(host, port);
                    // A failed connect hands over to a newer thread, which does the polling.
                    if (connectThread == this) {
                        pollEvents();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Runs only after this thread's connect and poll have ended. Clearing the flag lets the inactivity
                // check trigger another reconnect.
                timedOut = false;
            }
        };

        // Assigned before start so the new thread sees itself as connectThread; the field is
        // volatile, so older threads see the replacement.
        connectThread = t;
        t.start();
    }


    /**
     * Queues a command for the MCU on the dispatch pool.
     */
    public void sendCommand(final String command) {
        // The write runs later on a pool thread, and a command queued before the first connect
        // creates a channel is dropped. Several commands can share one packet, joined by '&'.
        LogsUtil.debug(logTag, "command: " + command);
        MCUDispatchThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (channel != null) {
                    writeString(channel, command);
                }
            }
        });

    }

    private void writeString(SocketChannel socketChannel, String data) {
        // The length is the byte count in the default charset, the same encoding that writePacket
        // copies.
        writePacket(socketChannel, data, magicNumber, data.getBytes().length, 0);
    }

    private void writePacket(SocketChannel sendSocketChannel, String data, int magic, int datalen,
                             int from) {
        // A payload longer than 2028 bytes overflows this array in the copy loop, which is outside
        // the try.
        byte[] targets = new byte[2048];

        int lmagic = (int) UnsignedUtils.toUnsignedLong(magic);
        int ldatalen = (int) UnsignedUtils.toUnsignedLong(datalen);
        int lfrom = (int) UnsignedUtils.toUnsignedLong(from);

        // header: magic, payload length, source, then 8 zero bytes
        ByteIntConverter.writeInt(targets, 0, lmagic);
        ByteIntConverter.writeInt(targets, 4, ldatalen);
        ByteIntConverter.writeInt(targets, 8, lfrom);

        // The new array is already zeroed; this loop only makes the padding explicit.
        for (int i = 12; i < 20; i++) {
            targets[i] = 0x00;
        }

        byte[] datas = data.getBytes();
        for (int i = 0; i < datas.length; i++) {
            targets[i + 20] = datas[i];
        }

        int count = datas.length + 20;
        char[] retDatas = new char[count];
        for (int i = 0; i < count; i++) {
            retDatas[i] = (char) targets[i];
        }
        // Only the header and payload are sent; for example, "MCU+PAS+GET&" is 12 bytes and gives
        // a 32-byte packet.
        ByteBuffer buf = ByteBuffer.wrap(targets, 0, count);

        try {
            // On a channel that isn't connected, the packet is dropped without an error.
            if (sendSocketChannel.isConnected()) {

                sendSocketChannel.write(buf);
            }
        } catch (AssertionError er) {
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        buf.clear();
    }
}
