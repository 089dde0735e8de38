package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 配网与设备发现的错误。
 */
@NotProguard
public enum DuerlinkError {
    /**
     * Codes are grouped by thousands: 1xxx covers environment, permission and login conditions,
     * 2xxx configuration failures and 3xxx LAN discovery failures.
     */
    NO_ACCESS_COARSE_LOCATION_PERMISSION(1001, "no ACCESS_COARSE_LOCATION permission"),
    LOCATION_NOT_ENABLED(1002, "location is not enabled"),
    NO_WRITE_SETTINGS_PERMISSION(1003, "no WRITE_SETTINGS permission"),
    WIFI_NOT_ENABLED(1004, "Wi-Fi is not enabled"),
    NOT_LOGIN(1005, "not logged in"),
    NETWORK_NOT_AVAILABLE(1006, "network is not available"),
    WIFI_CONFIG_AP_CONNECT_FAIL(2001, "cannot connect to the device's hotspot"),
    WIFI_CONFIG_AP_CONNECT_SOCKET_FAIL(2002, "cannot connect to the device's socket"),
    WIFI_CONFIG_AP_SOCKET_EXCEPTION(2003, "socket error while configuring"),
    WIFI_CONFIG_UNEXPECTED_RESPONSE(2004, "unexpected response from the device"),
    WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED(2005, "protocol version not supported"),
    WIFI_CONNECT_AP_FAIL(2006, "cannot connect to the target Wi-Fi"),
    WIFI_CONFIG_BLE_FAIL(2007, "BLE configuration failed"),
    LAN_DISCOVERY_FAIL(3001, "LAN discovery failed"),
    LAN_DISCOVERY_TARGET_DEVICE_NOT_FOUND(3002, "target device not found on the LAN");

    /**
     * Each constant has a distinct code, so a code identifies exactly one constant.
     */
    private final int code;
    private final String description;

    DuerlinkError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
