/*
 * Reasons a BLE device discovery can fail; only one value exists.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

/**
 * BLE设备发现错误
 */
public enum DuerlinkBleDiscoveryError {
    UNKNOWN
}
