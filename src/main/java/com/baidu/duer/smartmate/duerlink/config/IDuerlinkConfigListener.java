package com.baidu.duer.smartmate.duerlink.config;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

/**
 * 配网结果监听器，在主线程回调。
 */
@NotProguard
public interface IDuerlinkConfigListener {
    void onSuccess(DuerDevice device);

    /**
     * Receives one DuerlinkError; its code tells preconditions, configuration and discovery
     * failures apart.
     */
    void onFail(DuerlinkError error);

    void onStateChanged(DuerlinkConfigState state);
}
