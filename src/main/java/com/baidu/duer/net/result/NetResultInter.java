package com.baidu.duer.net.result;

/**
 * 网络请求结果回调。
 */
public interface NetResultInter<T> {
    /**
     * Every callback carries the requestId, so one listener can serve several requests.
     */
    void doBefore(int requestId);

    void doProgress(int requestId, int progress);

    void doSuccess(int requestId, boolean isCache, T result);

    void doError(int requestId, int errno, String errmsg);

    void doAfter(int requestId);

    void arrivedResponseTime(long responseTime);
}
