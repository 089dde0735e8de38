package com.galsaza.service.ipscan.util;

import android.os.Environment;

import com.galsaza.service.ipscan.entity.IPScanEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of IPScanService: the per-network cache of devices seen (one file per SSID, lines
 * "ip@uuid@statUuid"), port probes and project-name checks.
 */
public class IPScanUtils {

    private static final int CONNECT_TIMEOUT_MS = 1000;

    /** Folder of the per-SSID cache files. */
    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "galsaza" + File.separator + "ipscan";

    /** Devices found by the scan but not yet in the device list, by uuid. */
    public static ConcurrentHashMap<String, IPScanEntity> ipScanEntities = new ConcurrentHashMap<String, IPScanEntity>();

    /** Projects the app works with; empty means every project. */
    public static final Set<String> supportedProjects = Collections.synchronizedSet(new HashSet<String>());

    /** Project names of old devices the app no longer lists; empty means none. */
    public static final Set<String> legacyDeviceNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Quotes are stripped so the quoted and unquoted forms of an SSID share one file. Characters
     * other than letters, digits, '.', '_' and '-' become '_', e.g. "\"My Wi-Fi\"" ->
     * "My_Wi-Fi.txt". A null SSID gives ".txt", and "a b" and "a_b" share a file.
     */
    private static String fileName(String ssid) {
        String name = ssid == null ? "" : ssid.replace("\"", "").trim();
        return name.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt";
    }

    /** The cache file of the network ssid (quoted or not); it may not exist yet. */
    public static File getCacheFile(String ssid) {
        return new File(cacheDir, fileName(ssid));
    }

    /** Replaces the cache of the network ssid with data. */
    public static void writeHistoryData(String data, String ssid) {
        File file = getCacheFile(ssid);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        Writer w = null;
        try {
            // Append is off, so the old contents are replaced, not added to.
            w = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            w.write(data == null ? "" : data);
        } catch (IOException e) {
            // Errors are only printed; the method returns normally either way.
            e.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Drops the cache of the network ssid. */
    public static void deleteFile(String ssid) {
        File file = getCacheFile(ssid);
        if (file.exists())
            file.delete();
    }

    /** True when a TCP connection to ip:port opens within a second. */
    public static boolean isPortOpen(String ip, int port) {
        if (ip == null || ip.length() == 0)
            return false;
        Socket socket = new Socket();
        try {
            // A literal address needs no lookup. A host name would be resolved before the
            // one-second timeout starts.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Runs on both the open and the refused path, so no socket is left open.
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** True when both IPv4 addresses share the first three parts (a /24 network). */
    public static boolean isSameSubnet(String ip1, String ip2) {
        if (ip1 == null || ip2 == null)
            return false;
        int a = ip1.lastIndexOf('.');
        int b = ip2.lastIndexOf('.');
        return a > 0 && b > 0 && ip1.substring(0, a).equals(ip2.substring(0, b));
    }

    public static boolean isSupportedProject(String project) {
        // A null project passes only while the set is empty.
        return supportedProjects.isEmpty() || (project != null && supportedProjects.contains(project));
    }

    public static boolean isLegacyDeviceName(String project) {
        return project != null && legacyDeviceNames.contains(project);
    }
}
