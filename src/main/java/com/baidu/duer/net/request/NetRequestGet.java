/*
 * Builds the GET request from the builder's URL, tag, query params and headers.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

public class NetRequestGet extends NetRequest {

    public NetRequestGet(NetBuilder builder) {
        super(builder);
    }

    /**
     * 返回请求
     */
    @Override
    protected RequestCall createRequestCall() {
        // The builder's own read, write and connect timeouts are set on this call, on top of the
        // defaults from NetRequest.
        RequestCall call = OkHttpUtils.get().url(builder.getUrl())
                .tag(builder.getTag())
                .params(builder.getParams())
                .headers(builder.getHeaders())
                .build().readTimeOut(builder.getReadTimeout())
                .writeTimeOut(builder.getWriteTimeout())
                .connTimeOut(builder.getConnectTimeout());
        return call;
    }
}
