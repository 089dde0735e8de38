/*
 * Listens on UDP port 5789 for a device's STOP_EZLINK message and ends EasyLink sending when that
 * message names this phone. openDatagram starts a DatagramIOImpl5789 with this handler and runs
 * its loop on a cached pool. Each packet is decoded on the pool and checked by handleMessage while
 * searching is on. On a match it turns searching off, closes the socket, calls EZLink.stop, and
 * notifies DeviceOnlineHandler observers.
 */
package com.bravevan.library.smartlinkver2.stopeasylink.bc5789;

import android.content.Context;

import com.galsaza.action.log.print_log.LogsUtil;
import com.wiimu.util.EZLink;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasylinkStopHandler extends Thread {


    /**
     * Gate for handleMessage; it is cleared on the first matching stop message.
     */
    private boolean searching = true;

    Context context;

    public EasylinkStopHandler(Context c) {
        this.context = c;
    }

    DatagramIOImpl5789 datagramIO;

    public void openDatagram(InetAddress bindAddress) {
        datagramIO = new DatagramIOImpl5789();
        try {
            datagramIO.start(bindAddress, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A start failure is only printed, and the receive loop is still submitted.
        getExecutor().execute(getDatagramIO());
    }

    public DatagramIOImpl5789 getDatagramIO() {
        return datagramIO;
    }

    ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void run() {
        // Thread.run has no target here, so running the thread only re-enables searching.
        super.run();
        enableSearching();
    }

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


    public void handlePacket(final DatagramPacket p) {
        getExecutor().execute(new Runnable() {
            public void run() {
                String ssid = new String(p.getData());
                handleMessage(ssid);
            }
        });
    }

    /**
     * Synchronized, so packets that arrive together are checked one at a time against searching.
     */
    private synchronized void handleMessage(String message) {
        if (getSearching()) {

            // The string covers the whole 640-byte buffer, and trim also strips the zero
            // characters after the datagram's end.
            message= message.trim();

            LogsUtil.logWarn("EZLINK", "received----for5789---" + message);
            if(message.startsWith("STOP_EZLINK"))
            {

                try {
                    String streaming_ip = message.split(":")[1].trim();
                    // Null when Wi-Fi is off or unavailable, and then the comparison fails and
                    // nothing is stopped.
                    String ipcompareto = WifiIPUtils.getWifiIp(context);
                    LogsUtil.logWarn("EZLINK", "received-- to compare ip "+streaming_ip+","+ipcompareto);
                    if(streaming_ip.equals(ipcompareto))
                    {
                        // Searching is cleared before the socket is closed, so packets still
                        // queued on the pool are dropped.
                        setSearching(false);
                        stopDatagram();
                        LogsUtil.logDebug("EZLINK","设备收到密码，停止发密码 ， EZLink.STOP()");
                        EZLink.stop();
                        DeviceOnlineHandler.getInstance().notifyStopEasyLink();

                        LogsUtil.logWarn("EZLINK", "received--" + streaming_ip + "," + message  );
                    }


                }catch (Exception e){

                }

            }
        }
    }

    private ExecutorService getExecutor() {
        return executor;
    }

}
