package com.baidu.duer.smartmate.duerlink.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Wi-Fi 连接工具：连接指定热点并等待连上，读取网关地址。
 */
public class DuWifiManager {
    private final WifiManager wifiManager;

    public DuWifiManager(Context context) {
        // The application context is used so this object does not hold on to an Activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Switches Wi-Fi on when it is off.
     */
    public void init() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Asks the system to join an open hotspot (device hotspots have no password).
     */
    public boolean connect(String ssid) {
        return connect(ssid, null);
    }

    private boolean connect(String ssid, String password) {
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes; a name that is already quoted is
        // kept as is.
        config.SSID = DuerlinkCommonUtils.convertToQuotedString(ssid);
        if (TextUtils.isEmpty(password)) {
            // Only an empty or null password makes the network open; otherwise just the pre-shared
            // key is filled in.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = DuerlinkCommonUtils.convertToQuotedString(password);
        }
        int networkId = wifiManager.addNetwork(config);
        // -1 means the system refused the configuration.
        if (networkId == -1) {
            return false;
        }
        // true asks the system to join this network now; a true result only means the request was
        // accepted, not that the phone is connected.
        return wifiManager.enableNetwork(networkId, true);
    }

    public boolean connectAndWait(String ssid, int timeoutMs) {
        return connectToWifi(ssid, null, timeoutMs);
    }

    /**
     * Joins the network and polls every 500 ms until the phone reports that SSID with an address,
     * or the time runs out.
     */
    public boolean connectToWifi(String ssid, String password, int timeoutMs) {
        // Already on that SSID with an address, so no network is added again.
        if (isConnectedTo(ssid)) {
            return true;
        }
        if (!connect(ssid, password)) {
            return false;
        }
        long start = System.currentTimeMillis();
        // A timeout of 0 or less skips polling and returns false after one connect request.
        while (System.currentTimeMillis() - start < timeoutMs) {
            if (isConnectedTo(ssid)) {
                return true;
            }
            DuerlinkCommonUtils.sleep(500L);
        }
        return false;
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // An address of 0 means not yet connected; getSSID reports the name quoted, hence quoting
        // before comparing.
        return info != null && info.getIpAddress() != 0
                && DuerlinkCommonUtils.convertToQuotedString(ssid).equals(info.getSSID());
    }

    /**
     * Gateway of the current Wi-Fi network, where a device hotspot serves its sockets.
     */
    public String getGatewayIp() {
        DhcpInfo dhcp = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        // 0 means no gateway is known, e.g. when not on Wi-Fi.
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        return DuerlinkCommonUtils.intToIp(dhcp.gateway);
    }
}
