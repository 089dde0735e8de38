package com.calvato.wificonfig;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a speaker's open setup network.
 */
public class Wifi {

    private Wifi() {
    }

    /** Adds the open network ssid (or reuses its saved entry) and switches to it; -1 on failure. */
    public static int connectToNetwork(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Saved configurations hold the SSID in double quotes, so both the lookup and a new entry
        // use that form.
        String quoted = "\"" + ssid + "\"";
        int id = -1;
        if (wm.getConfiguredNetworks() != null) {
            for (WifiConfiguration c : wm.getConfiguredNetworks()) {
                if (quoted.equals(c.SSID)) {
                    id = c.networkId;
                    break;
                }
            }
        }
        if (id < 0) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            // KeyMgmt.NONE makes this an open network with no password.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            id = wm.addNetwork(config);
        }
        if (id < 0)
            return -1;
        // Disconnects first, so the reconnect goes to the entry just enabled.
        wm.disconnect();
        if (!wm.enableNetwork(id, true))
            return -1;
        wm.reconnect();
        return id;
    }
}
