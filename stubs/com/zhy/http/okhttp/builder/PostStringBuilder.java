// Stands in for okhttputils' PostStringBuilder (com.zhy.http.okhttp.builder.PostStringBuilder):
// a POST whose body is a string; without a string the parameters are sent as a JSON object.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private Map<String, String> params;
    private Map<String, String> headers;
    private MediaType mediaType;
    private String content;

    /** Parameters, sent as the JSON body when no content is given. */
    public PostStringBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostStringBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /** Media type of the body; plain text when null. */
    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        String text = content;
        // okhttputils throws on a null content; this stub never does.
        if (text == null) {
            text = params != null ? new JSONObject(params).toString() : "";
        }
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : MEDIA_TYPE_PLAIN, text);
        return new RequestCall(new OkHttpRequest(url, tag, headers, body));
    }
}
