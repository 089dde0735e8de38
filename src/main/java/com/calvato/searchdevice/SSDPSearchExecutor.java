package com.calvato.searchdevice;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.calvato.LogAp;
import com.calvato.SoftApDeviceObservable;
import com.calvato.SoftApScanResult;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * Looks for the speaker that was just set up: sends SSDP M-SEARCH requests to the multicast group
 * every 3 seconds (for at most 90 seconds) and, when an answer names the target's MAC address
 * (BSSID, with or without colons), tells SoftApDeviceObservable with the answering address.
 */
public class SSDPSearchExecutor extends Thread {

    private static final String GROUP = "239.255.255.250";
    private static final int PORT = 1900;
    private static final long TOTAL_MS = 90 * 1000;
    private static final String M_SEARCH = "M-SEARCH * HTTP/1.1\r\n"
            + "HOST: 239.255.255.250:1900\r\n"
            + "MAN: \"ssdp:discover\"\r\n"
            + "MX: 3\r\n"
            + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";

    private final Context context;
    private final String bssid;
    private SoftApScanResult target;
    private volatile boolean stopped;

    public SSDPSearchExecutor(Context context, String bssid) {
        // The application context is kept, so this long-lived thread holds no activity.
        this.context = context.getApplicationContext();
        this.bssid = bssid;
        setDaemon(true);
    }

    public void setTarget(SoftApScanResult target) {
        this.target = target;
    }

    public void stopSearch() {
        stopped = true;
    }

    private boolean matches(String answer) {
        // A bssid given to the constructor wins over the target's. With neither, no answer
        // matches.
        String mac = bssid != null ? bssid : target != null ? target.getBssid() : null;
        if (mac == null || mac.length() == 0)
            return false;
        String text = answer.toUpperCase(Locale.US);
        String m = mac.toUpperCase(Locale.US);
        // Both forms are tried, case ignored: "aa:bb:cc:dd:ee:ff" also matches "AABBCCDDEEFF" in
        // an answer.
        return text.contains(m) || text.contains(m.replace(":", ""));
    }

    @Override
    public void run() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wm == null ? null : wm.createMulticastLock("ssdp-search");
        MulticastSocket socket = null;
        try {
            if (lock != null)
                lock.acquire();
            socket = new MulticastSocket();
            // Each receive waits at most 3 s, the same as the resend period.
            socket.setSoTimeout(3000);
            InetAddress group = InetAddress.getByName(GROUP);
            byte[] req = M_SEARCH.getBytes("UTF-8");
            byte[] buf = new byte[2048];
            long end = System.currentTimeMillis() + TOTAL_MS;
            // Resends every 3 s until a match, stopSearch, or 90 s in total.
            while (!stopped && System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(req, req.length, group, PORT));
                long until = System.currentTimeMillis() + 3000;
                while (!stopped && System.currentTimeMillis() < until) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(p);
                    } catch (SocketTimeoutException e) {
                        // A silent 3 s ends this round, and the next request is sent.
                        break;
                    }
                    String answer = new String(p.getData(), 0, p.getLength(), "UTF-8");
                    if (matches(answer)) {
                        String ip = p.getAddress().getHostAddress();
                        LogAp.log("M-SEARCH found " + ip);
                        // Set before notifying, so both loops end after this first match and only
                        // one notification is sent.
                        stopped = true;
                        SoftApDeviceObservable.getInstance().notifyChangedWithData(ip);
                    }
                }
            }
        } catch (Exception e) {
            LogAp.log("M-SEARCH failed: " + e);
        } finally {
            // Runs on every exit, errors included, so the socket is closed and the multicast lock
            // is not left held.
            if (socket != null)
                socket.close();
            if (lock != null && lock.isHeld())
                lock.release();
        }
    }
}
