/*
 * Reasons an AP device discovery can fail; only one value exists.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

/**
 * AP设备发现错误
 */
public enum DuerlinkApDiscoveryError {
    UNKNOWN

}
