// Stands in for okhttputils' common request builder (com.zhy.http.okhttp.builder.OkHttpRequestBuilder):
// the url and tag every request has.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** The tag the request can be cancelled by. */
    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    /** Builds the request. */
    public abstract RequestCall build();
}
