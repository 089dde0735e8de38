package com.baidu.duer.smartmate.web.utils;

import com.baidu.duer.smartmate.out.WebType;

/**
 * DuerOS 云端地址。地址来自系统属性 duer.cloud.base（默认本机的替身服务），不访问外网。
 */
public class WebUtils {
    private static final String DEFAULT_BASE = "http://127.0.0.1:8766";

    /**
     * Base address with its "http://" prefix, e.g. http://127.0.0.1:8766.
     */
    public static String getHttpHost() {
        // Read on every call, so changing the property changes all later URLs. The value must
        // include the scheme and have no trailing slash.
        return System.getProperty("duer.cloud.base", DEFAULT_BASE);
    }

    public static String getDlpServerUrl() {
        return getHttpHost() + "/dlp";
    }

    /**
     * Page shown for a web type; the device, when given, is named by its client id and device id.
     */
    public static String getWebUrl(WebType type, String clientId, String deviceId) {
        // The path segment is the WebType constant name in lower case, so renaming a constant
        // changes the URL.
        String url = getHttpHost() + "/saiya/web/" + type.name().toLowerCase();
        if (clientId != null || deviceId != null) {
            url += "?client_id=" + clientId + "&device_id=" + deviceId;
        }
        return url;
    }
}
