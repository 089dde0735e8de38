/*
 * Checks device ids against a fixed list of prefixes and sends a hide-SSID command to a device's
 * HTTP API.
 */
package com.galsaza.utils;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;

public class Util {

    public static boolean isKnownDeviceId(String deviceId) {
        // A match on any one prefix is enough; a null id throws.
        return deviceId.startsWith("FF31F004") ||
                deviceId.startsWith("FF310018") ||
                deviceId.startsWith("FF310003") ||
                deviceId.startsWith("FF310011") ||
                deviceId.startsWith("FF310012") ||
                deviceId.startsWith("FF31F005") ||
                deviceId.startsWith("FF31A") ||
                deviceId.startsWith("FF28A");

    }

    public static void setHideSsid(String host, String value, IOkHttpRequestCallback cb) {
        // host is inserted as given, so it may include a port; the GET goes through OkHttpUtils,
        // and cb is passed along.
        String url = String.format("http://%s/httpapi.asp?command=setHideSSID:%s",
                host, value);
        OkHttpUtils.get(url, cb);
    }
}
