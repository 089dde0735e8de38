/*
 * Observer that receives TV-link status payloads through onStatus, without a device id.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;

@NotProguard
public interface TvLinkObserver extends DCSDataObserver<TvLinkStatusPayload> {
    void onStatus(TvLinkStatusPayload payload);
}
