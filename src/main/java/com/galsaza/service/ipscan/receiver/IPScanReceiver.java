package com.galsaza.service.ipscan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.action.log.print_log.LogsUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Receives IPSCAN_NOTIFY_DEVICE (extra "ip", maybe "uuid") for a speaker that IPScanService found
 * by its open port, and asks that speaker for itself with a unicast SSDP M-SEARCH, so that it
 * announces itself to the UPnP discovery.
 */
public class IPScanReceiver extends BroadcastReceiver {

    private static final int SSDP_PORT = 1900;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ip = intent == null ? null : intent.getStringExtra("ip");
        if (ip == null || ip.length() == 0)
            return;
        LogsUtil.logVerbose("IPSCAN", "notify device " + ip + " uuid " + intent.getStringExtra("uuid"));
        // Android does not allow network sends on the main thread, where onReceive runs, so a
        // short-lived thread does the send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ST upnp:rootdevice asks the speaker to answer for its root device, and MX 1 asks
                // for the reply within one second.
                String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + ip + ":" + SSDP_PORT + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: upnp:rootdevice\r\n\r\n";
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    byte[] data = msg.getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), SSDP_PORT));
                } catch (Exception e) {
                    LogsUtil.logWarn("IPSCAN", "M-SEARCH to " + ip + " failed: " + e.getMessage());
                } finally {
                    // The socket is closed whether or not the send worked.
                    if (socket != null)
                        socket.close();
                }
            }
        }).start();
    }
}
