/*
 * Chains GET settings onto the shared builder fields and builds a NetRequestGet from itself in
 * createRequest.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.net.request.NetRequestGet;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.Map;

/**
 * 网络项目构建者
 */
public class NetGetBuilder extends NetBuilder {

    /**
     * Stores into the field named headers, which getParams reads back.
     */
    public NetGetBuilder setParams(Map<String, String> headers) {
        this.headers = headers;

        return this;
    }

    @Override
    public Map<String, String> getParams() {
        return this.headers;
    }

    public NetGetBuilder setUrl(String url) {
        this.url = url;

        return this;
    }

    public NetGetBuilder setRetries(int retries) {
        this.retries = retries;

        return this;
    }

    public NetGetBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;

        return this;
    }

    public NetGetBuilder requestCode(int requestCode) {
        this.requestId = requestCode;
        return this;
    }

    public NetGetBuilder setTag(String tag) {
        this.tag = tag;

        return this;
    }

    /**
     * Returns the base type, so anything chained after it can only call NetBuilder methods such as
     * createRequest.
     */
    public NetBuilder setHeaders(Map<String, String> headers) {
        this.params = headers;
        return this;
    }

    public NetGetBuilder setParser(NetParser parser) {
        this.parser = parser;

        return this;
    }

    @Override
    public RequestInter createRequest() {
        return new NetRequestGet(this);
    }

}
