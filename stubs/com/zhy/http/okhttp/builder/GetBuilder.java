// Stands in for okhttputils' GetBuilder (com.zhy.http.okhttp.builder.GetBuilder): parameters go
// into the query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private Map<String, String> params;
    private Map<String, String> headers;

    /** Query parameters. */
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public RequestCall build() {
        String fullUrl = url;
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null && params != null && !params.isEmpty()) {
            HttpUrl.Builder b = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    b.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            fullUrl = b.build().toString();
        }
        return new RequestCall(new OkHttpRequest(fullUrl, tag, headers, null));
    }
}
