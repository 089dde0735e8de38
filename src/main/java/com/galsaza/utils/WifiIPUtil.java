package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's IPv4 addresses on the Wi-Fi network (the host its media server is reached at).
 */
public class WifiIPUtil {

    /** Dotted form of an address as WifiManager gives it (lowest byte first). */
    static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    private static WifiManager wifiManager(Context context) {
        if (context == null)
            return null;
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi connection, or null when the phone is not on Wi-Fi. */
    public static WifiInfo getWifiInfo(Context context) {
        if (context == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wm = wifiManager(context);
        if (net == null || !net.isConnected() || wm == null)
            return null;
        return wm.getConnectionInfo();
    }

    /** The phone's Wi-Fi address, e.g. "192.168.1.23"; "0.0.0.0" when it has none. */
    public static String getIpAddress(Context context) {
        WifiManager wm = wifiManager(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return intToIp(info == null ? 0 : info.getIpAddress());
    }

    public static String getWifiIp(Context context) {
        return getIpAddress(context);
    }

    public static String getWifiIP(Context context) {
        return getIpAddress(context);
    }

    public static String getWifiIpAddress(Context context) {
        return getIpAddress(context);
    }

    public static String getLocalIp(Context context) {
        return getIpAddress(context);
    }

    public static String getLocalIpAddress(Context context) {
        return getIpAddress(context);
    }

    public static String getLinkAddress(Context context) {
        return getIpAddress(context);
    }

    /** The Wi-Fi gateway, e.g. "10.10.10.254" on a speaker's own access point. */
    public static String getGatewayIp(Context context) {
        WifiManager wm = wifiManager(context);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        return intToIp(dhcp == null ? 0 : dhcp.gateway);
    }
}
