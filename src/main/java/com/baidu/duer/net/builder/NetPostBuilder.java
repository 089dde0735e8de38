/*
 * Chains POST settings onto the shared builder fields, adding a raw body string, a parameter type
 * and a media type, and builds a NetRequestPost from itself in createRequest.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.request.NetRequestPost;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络项目构建者
 */
public class NetPostBuilder extends NetBuilder {
    /**
     * Body text for the request; stays null unless setContent is called.
     */
    protected String content;

    @Override
    public RequestInter createRequest() {
        return new NetRequestPost(this);
    }

    public NetPostBuilder setParams(Map<String, String> headers) {
        this.headers = headers;

        return this;
    }

    @Override
    public Map<String, String> getParams() {
        return this.headers;
    }

    public NetPostBuilder setUrl(String url) {
        this.url = url;

        return this;
    }

    /**
     * There is no cache setter here, so a POST keeps the base default of caching off.
     */
    public NetPostBuilder setRetries(int retries) {
        this.retries = retries;

        return this;
    }

    public NetPostBuilder requestCode(int requestCode) {
        this.requestId = requestCode;
        return this;
    }

    public NetPostBuilder setTag(String tag) {
        this.tag = tag;

        return this;
    }

    /**
     * Returns NetBuilder, so POST-only setters such as setContent or setMediaType must come before
     * it in a chain.
     */
    public NetBuilder setHeaders(Map<String, String> headers) {
        this.params = headers;
        return this;
    }

    /**
     * Left null unless set; the base class gives it no default, and the same holds for the media
     * type.
     */
    public NetPostBuilder setParamType(ParamType paramType) {
        this.paramType = paramType;
        return this;
    }

    public NetPostBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public NetPostBuilder setParser(NetParser parser) {
        this.parser = parser;

        return this;
    }

    public NetPostBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Files sent with a form POST (field "mFile"); no setter fills it, so forms carry no files.
     */
    protected List<String> filePaths;

    public List<String> getFilePaths() {
        return filePaths;
    }

    public String getContent() {
        return content;
    }
}
