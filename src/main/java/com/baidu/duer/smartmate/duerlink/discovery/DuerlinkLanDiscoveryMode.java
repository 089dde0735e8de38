package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 局域网发现请求的发送方式。
 */
@NotProguard
public enum DuerlinkLanDiscoveryMode {
    /**
     * MULTICAST sends to a group address; BROADCAST sends to 255.255.255.255.
     */
    MULTICAST,
    BROADCAST
}
