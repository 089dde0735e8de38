/*
 * Provides empty default hooks so subclasses override only what they need. NetRequest calls them
 * around each request.
 */
package com.baidu.duer.net.result;

/**
 * 功能描述:NetCallBack
 */

public abstract class NetResultCallBack<T> implements NetResultInter<T> {
    public void doBefore(int requestId) {

    }

    public void doProgress(int requestId, int progress) {

    }

    public void doAfter(int requestId) {

    }

    /**
     * 网络请求返回时间点
     */
    public void arrivedResponseTime(long responseTime) {

    }
}
