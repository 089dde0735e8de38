package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state for the firmware upgrade: whether the phone is online, and its LAN address (where
 * a speaker reaches the app's NanoHTTPD).
 */
public class NetworkJudge {

    /** True when the phone has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The phone's IPv4 address on the local network (Wi-Fi first), e.g. "192.168.1.23"; null when
     * it has none.
     */
    public static String getLocalIpAddress(Context context) {
        String found = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and below, non-IPv4 addresses
                // too.
                if (!nif.isUp() || nif.isLoopback())
                    continue;
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (!(addr instanceof Inet4Address) || addr.isLoopbackAddress())
                        continue;
                    // A wlan* interface wins at once. Otherwise the first IPv4 found elsewhere,
                    // such as mobile data, is kept as a fallback.
                    if (nif.getName().startsWith("wlan"))
                        return addr.getHostAddress();
                    if (found == null)
                        found = addr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            // On error, returns whatever was found before it, or null.
            e.printStackTrace();
        }
        return found;
    }

    public static String getIpAddress(Context context) {
        return getLocalIpAddress(context);
    }
}
