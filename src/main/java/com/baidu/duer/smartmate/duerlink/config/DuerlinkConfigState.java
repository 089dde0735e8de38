package com.baidu.duer.smartmate.duerlink.config;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 配网进度。
 */
@NotProguard
public enum DuerlinkConfigState {
    /**
     * Progress steps reported through IDuerlinkConfigListener.onStateChanged.
     */
    WIFI_CONFIGURED,
    CONNECTED_TO_TARGET_AP,
    FOUND_TARGET_DEVICE
}
