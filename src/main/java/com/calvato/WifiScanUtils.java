package com.calvato;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wi-Fi helpers of the setup flows: the phone's connection and address, scan results, saved
 * networks looked up by SSID, and the security type of a network. Security types: 0 open, 1 WEP,
 * 2 WPA/WPA2-PSK, 3 EAP.
 */
public class WifiScanUtils {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private WifiScanUtils() {
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID without the double quotes Android puts around it. */
    public static String formatSsid(String ssid) {
        if (ssid == null)
            return "";
        // Needs at least two characters: a lone quote both starts and ends with a quote, and
        // substring(1, 0) would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            return ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    public static String normalizeSsid(String ssid) {
        return formatSsid(ssid);
    }

    /** Upper-case hex of the bytes, as the speaker's HTTP API takes SSIDs and passwords. */
    public static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        return sb.toString();
    }

    public static WifiInfo getConnectionInfo(Context context) {
        return wifi(context).getConnectionInfo();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }

    private static String dotted(int ip) {
        // The int holds the first octet in its low byte: 0x0100A8C0 becomes 192.168.0.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /** The phone's Wi-Fi address, "0.0.0.0" when it has none. */
    public static String getIpAddress(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return dotted(info == null ? 0 : info.getIpAddress());
    }

    /** The phone's Wi-Fi address, or null when it has none. */
    public static String getWifiIp(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null || info.getIpAddress() == 0 ? null : dotted(info.getIpAddress());
    }

    public static String getGatewayIp(Context context) {
        DhcpInfo dhcp = wifi(context).getDhcpInfo();
        return dhcp == null ? null : dotted(dhcp.gateway);
    }

    /** Starts a scan, waits waitMs, and returns what the scan list holds then. */
    public static List<ScanResult> getScanResults(Context context, long waitMs) {
        WifiManager wm = wifi(context);
        // The result of startScan is ignored. With waitMs 0 the list is whatever the last finished
        // scan left.
        wm.startScan();
        if (waitMs > 0)
            SystemClock.sleep(waitMs);
        List<ScanResult> list = wm.getScanResults();
        // Never null, so callers can iterate the result without checking.
        return list == null ? new ArrayList<ScanResult>() : list;
    }

    /** The strongest scan result named ssid, or null. */
    public static ScanResult getScanResult(Context context, String ssid) {
        ScanResult best = null;
        for (ScanResult r : getScanResults(context, 0)) {
            // A null ssid becomes "" and so matches entries with an empty SSID. On equal signal,
            // the first result seen is kept.
            if (r.SSID != null && r.SSID.equals(formatSsid(ssid)) && (best == null || r.level > best.level))
                best = r;
        }
        return best;
    }

    public static ScanResult matchScanResult(String ssid, Context context) {
        return getScanResult(context, ssid);
    }

    /** The saved network named ssid (quoted or not), or null. */
    public static WifiConfiguration getConfiguration(Context context, String ssid) {
        List<WifiConfiguration> list = wifi(context).getConfiguredNetworks();
        if (list == null || ssid == null)
            return null;
        String plain = formatSsid(ssid);
        for (WifiConfiguration c : list) {
            // Both sides are stripped, so quoted and unquoted forms match. With duplicate entries,
            // the first in the list wins.
            if (c.SSID != null && formatSsid(c.SSID).equals(plain))
                return c;
        }
        return null;
    }

    public static WifiConfiguration findConfiguration(Context context, String ssid) {
        return getConfiguration(context, ssid);
    }

    public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        return getConfiguration(context, ssid);
    }

    public static WifiConfiguration getSavedConfiguration(Context context, String ssid) {
        return getConfiguration(context, ssid);
    }

    public static WifiConfiguration getWifiConfiguration(Context context, String ssid) {
        return getConfiguration(context, ssid);
    }

    public static int getSecurity(ScanResult result) {
        // The order decides mixed strings: WEP beats PSK, and PSK beats EAP, so
        // "[WPA2-PSK-CCMP][WPA2-EAP-CCMP]" reads as PSK. Null and unknown capabilities count as
        // open.
        if (result == null || result.capabilities == null)
            return SECURITY_NONE;
        String cap = result.capabilities;
        if (cap.contains("WEP"))
            return SECURITY_WEP;
        if (cap.contains("PSK"))
            return SECURITY_PSK;
        if (cap.contains("EAP"))
            return SECURITY_EAP;
        return SECURITY_NONE;
    }

    public static int getSecurityType(ScanResult result) {
        return getSecurity(result);
    }

    public static int getAuthType(ScanResult result) {
        return getSecurity(result);
    }

    /** Joins the saved network, leaving the others enabled. */
    public static boolean connectWithConfiguration(Context context, WifiConfiguration config) {
        if (config == null)
            return false;
        WifiManager wm = wifi(context);
        int id = config.networkId;
        // A negative networkId marks a config that is not saved yet. It is added first, and the id
        // stays negative if adding fails.
        if (id < 0)
            id = wm.addNetwork(config);
        // Short-circuits: reconnect runs only after a valid id was enabled.
        return id >= 0 && wm.enableNetwork(id, true) && wm.reconnect();
    }

    public static boolean removeNetwork(Context context, int networkId) {
        WifiManager wm = wifi(context);
        boolean ok = wm.removeNetwork(networkId);
        // saveConfiguration runs even when removal failed; the return value reports only the
        // removal.
        wm.saveConfiguration();
        return ok;
    }
}
