package com.galsaza.service;

import com.galsaza.action.DeviceDebugAction;
import com.galsaza.model.DeviceItem;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Before logs are sent: asks every known speaker for its slave list, extended status and debug
 * info, whose replies DeviceDebugAction writes to the app log.
 */
public class DeviceDebugLogManager {

    /** Speakers found by the IP scan but maybe not yet listed, ip to ip. */
    public static ConcurrentHashMap<String, String> pendingDevices = new ConcurrentHashMap<String, String>();

    private static DeviceDebugLogManager instance;

    private DeviceDebugLogManager() {
    }

    public static synchronized DeviceDebugLogManager getInstance() {
        if (instance == null)
            instance = new DeviceDebugLogManager();
        return instance;
    }

    /** Sends the three debug requests to each listed and each pending speaker once. */
    public static void runDebugTasks() {
        // A LinkedHashSet drops an ip that is both listed and pending, so each speaker gets the
        // requests once, listed speakers first.
        Set<String> ips = new LinkedHashSet<String>();
        for (DeviceItem item : WAUpnpDeviceManager.getInstance().getAllDevices()) {
            // Devices without an ip are skipped.
            if (item != null && item.ip != null && item.ip.length() > 0)
                ips.add(item.ip);
        }
        ips.addAll(pendingDevices.keySet());
        for (String ip : ips) {
            // No listener is passed, and DeviceDebugAction handles the replies.
            DeviceDebugAction.getSlaveList(ip, null);
            DeviceDebugAction.getStatusEx(ip, null);
            DeviceDebugAction.getDebugInfo(ip, null);
        }
    }
}
