package com.baidu.duer.libcore.api;

/**
 * BDUSS过期回调（接口返回 status 2 时调用）。
 */
public interface IBdussExpiredCallback {
    void bdussHasExpired(int code, String msg);
}
