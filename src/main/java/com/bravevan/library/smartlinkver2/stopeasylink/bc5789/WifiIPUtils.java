/*
 * Reads this device's Wi-Fi IPv4 address as a dotted string. The result is null when there is no
 * context, no WifiManager, Wi-Fi is disabled, or there is no connection info.
 */
package com.bravevan.library.smartlinkver2.stopeasylink.bc5789;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiIPUtils {

    public static String ipToString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static String getWifiIp(Context c) {

        if (c == null)
            return null;
        // The application context is used for the service lookup, whatever kind of context was
        // passed in.
        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        if (!wifiManager.isWifiEnabled())
            return null;

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        return ipToString(info.getIpAddress());
    }
}
