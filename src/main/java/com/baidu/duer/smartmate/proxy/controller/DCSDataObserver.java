/*
 * Callback receiving one piece of data of type T tagged with its device id.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface DCSDataObserver<T> {
    void onDataChanaged(String deviceId, T data);
}
