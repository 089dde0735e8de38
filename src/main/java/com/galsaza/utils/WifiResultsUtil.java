package com.galsaza.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi state, read from WifiManager and ConnectivityManager: the current network, and
 * whether the phone sits on a speaker's own access point (setup mode, where the speaker is the
 * gateway at DEVICE_AP_GATEWAY).
 */
public class WifiResultsUtil {

    /** The speaker's address on its own access point. */
    static final String DEVICE_AP_GATEWAY = "10.10.10.254";

    /** RSSI (dBm) last reported by the current speaker. */
    private static volatile int lastRssi = -100;

    /** The running application, found without a caller handing it in. */
    static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static WifiManager getWifiManager() {
        Context context = appContext();
        return context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getConnectionInfo() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public static WifiInfo getCurrentWifiInfo() {
        return getConnectionInfo();
    }

    public static WifiInfo getConnectedWifiInfo() {
        return getConnectionInfo();
    }

    public static WifiInfo getWifiInfo() {
        return getConnectionInfo();
    }

    /** The SSID of the current network without quotes, or null when there is none. */
    public static String getCurrentSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID()))
            return null;
        return normalizeSsid(info.getSSID());
    }

    public static boolean isWifiEnabled() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** True when the active network is Wi-Fi and connected. */
    public static boolean isWifiConnected() {
        Context context = appContext();
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isWifiDisconnected() {
        return !isWifiConnected();
    }

    public static boolean isWifiUnavailable() {
        return !isWifiConnected();
    }

    /** True when the phone is on a speaker's own access point: the gateway is the speaker. */
    public static boolean isConnectedToDeviceAp() {
        if (!isWifiConnected())
            return false;
        WifiManager wifiManager = getWifiManager();
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        return dhcp != null && System.getProperty("speaker.setup.host", DEVICE_AP_GATEWAY).equals(WifiIPUtil.intToIp(dhcp.gateway));
    }

    public static boolean isDeviceApConnected() {
        return isConnectedToDeviceAp();
    }

    public static boolean isConnectedToDeviceHotspot() {
        return isConnectedToDeviceAp();
    }

    public static boolean isDeviceHotspot() {
        return isConnectedToDeviceAp();
    }

    public static boolean isDirectlyConnected() {
        return isConnectedToDeviceAp();
    }

    public static boolean isDirectConnected() {
        return isConnectedToDeviceAp();
    }

    public static boolean isDirectLinkReady() {
        return isConnectedToDeviceAp();
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAndroidOOrLater() {
        return isAndroidO();
    }

    /**
     * From Android O on, the phone does not leave a speaker's access point by itself, so the user
     * has to be sent back to the home network.
     */
    public static boolean needsNetworkSwitch() {
        return isAndroidOOrLater() && isConnectedToDeviceAp();
    }

    /** The SSID without the quotes Android puts around it. */
    public static String normalizeSsid(String ssid) {
        if (ssid == null)
            return null;
        String s = ssid.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            s = s.substring(1, s.length() - 1);
        return s;
    }

    public static String getDisplaySsid(String ssid) {
        return normalizeSsid(ssid);
    }

    public static String getDisplayName(String ssid) {
        return normalizeSsid(ssid);
    }

    public static String formatSsid(String ssid) {
        return normalizeSsid(ssid);
    }

    public static String cleanSsid(String ssid) {
        return normalizeSsid(ssid);
    }

    /** Keeps the speaker's last reported signal (dBm, as text). */
    public static void updateRssi(String rssi) {
        try {
            lastRssi = Integer.parseInt(rssi.trim());
        } catch (Exception e) {
            // not a number: keep the last value
        }
    }

    /** Signal strength in percent: -100 dBm or less is 0, -50 dBm or more is 100. */
    public static int getSignalPercent(String rssi) {
        int dbm = lastRssi;
        try {
            dbm = Integer.parseInt(rssi.trim());
        } catch (Exception e) {
            // not a number: use the last reported value
        }
        if (dbm <= -100)
            return 0;
        if (dbm >= -50)
            return 100;
        return 2 * (dbm + 100);
    }

    /**
     * Scan results with a name, one per SSID (the strongest), strongest first; with a keyword, only
     * the networks whose SSID contains it.
     */
    public static List<ScanResult> filterScanResults(List<ScanResult> results, String keyword) {
        Map<String, ScanResult> bySsid = new LinkedHashMap<String, ScanResult>();
        if (results != null) {
            for (ScanResult r : results) {
                if (r == null || r.SSID == null || r.SSID.length() == 0)
                    continue;
                if (keyword != null && !r.SSID.contains(keyword))
                    continue;
                ScanResult old = bySsid.get(r.SSID);
                if (old == null || r.level > old.level)
                    bySsid.put(r.SSID, r);
            }
        }
        List<ScanResult> list = new ArrayList<ScanResult>(bySsid.values());
        java.util.Collections.sort(list, new java.util.Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        return list;
    }
}
