/*
 * Waits for a device's pairing reply on UDP port 18983 and reports the first valid one.
 * openDatagram creates a DatagramIOImpl18983, starts it with this handler, and runs its receive
 * loop on a cached thread pool. Each packet is decoded to a string on that pool and passed to
 * handleMessage. While searching is on, that method parses the text with MessageResponse. A valid
 * reply turns searching off, sends the stop request over HTTP to the reported IP, and notifies
 * DeviceOnlineHandler observers with the parsed map.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import android.content.Context;

import com.bravevan.library.smartlinkver2.stopeasylink.bc5789.DeviceOnlineHandler;
import com.galsaza.action.log.print_log.LogsUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 配对建立
 */
public class EasylinkMatchHandler extends Thread {

    /**
     * Gate for handleMessage; it is cleared after the first accepted reply and set again by
     * enableSearching.
     */
    private boolean searching = true;

    Context context;

    public EasylinkMatchHandler(Context c) {
        this.context = c;
    }

    DatagramIOImpl18983 datagramIO;

    /**
     * If start throws, the exception is printed and the receive loop is still handed to the
     * executor.
     */
    public void openDatagram(InetAddress bindAddress) {
        datagramIO = new DatagramIOImpl18983();
        try {
            datagramIO.start(bindAddress, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getExecutor().execute(getDatagramIO());
    }

    public DatagramIOImpl18983 getDatagramIO() {
        return datagramIO;
    }

    /**
     * Shared by the receive loop and the per-packet tasks; a cached pool creates threads as tasks
     * arrive.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void run() {
        // Thread.run does nothing here because no target Runnable was passed, so running the
        // thread only re-enables searching.
        super.run();
        enableSearching();
    }

    /**
     * Needs openDatagram to have been called first, otherwise the datagram object is null.
     */
    public void stopDatagram() {
        getDatagramIO().stop();
    }

    /**
     * enable handling of received messages
     */
    public void enableSearching() {
        setSearching(true);
    }

    public synchronized void setSearching(boolean searching) {
        this.searching = searching;
    }

    public boolean getSearching() {
        return this.searching;
    }


    /**
     * Called on the receive thread; decoding and handling are moved to the pool so the loop can
     * return to receive at once.
     */
    public void handlePacket(final DatagramPacket p) {
        getExecutor().execute(new Runnable() {
            public void run() {
                String ssid = new String(p.getData());
                handleMessage(ssid);
            }
        });
    }

    /**
     * Synchronized so the check of searching and its clearing happen as one step, and two replies
     * arriving together cannot both be accepted.
     */
    private synchronized void handleMessage(String message) {

        if (getSearching()) {
            LogsUtil.logWarn("EZLINK","received--" + message);

            Map<String, Object> searchRespons = MessageResponse.parse(message);

            if (searchRespons != null) {
                setSearching(false);
                // Safe to dereference because parse returns null for any reply without an IP
                // entry.
                String host = searchRespons.get("IP").toString();
                LogsUtil.logDebug("EZLINK","获得设备IP,  通知设备 command=EasyLinkResponseStop");
                // This blocking HTTP call, with its possible retry, runs while the lock is held,
                // so other queued messages wait for it.
                EasylinkStopHTTPProxy.sendStopRequest(host);
                DeviceOnlineHandler.getInstance().notifyDeviceOnline(searchRespons);
            }
        }
    }

    private ExecutorService getExecutor() {
        return executor;
    }

}
