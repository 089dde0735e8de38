package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * DuerOS 网页的种类。
 */
@NotProguard
public enum WebType {
    /**
     * Constant names are public; renaming one breaks callers that use valueOf.
     */
    SMARTHOME,
    SKILLSTORE,
    RESOURCE_ACCOUNT,
    UNICAST,
    ORDER_CENTER,
    CHAT_FLOW
}
