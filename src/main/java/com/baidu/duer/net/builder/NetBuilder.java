package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Holds request settings shared by the GET and POST builders, which fill the fields through
 * chained setters and then call createRequest to hand the builder to a request class that reads
 * them back through these getters. Defaults are connect 10000, read 15000 and write 10000 for the
 * timeouts, no retries, no caching and no tag.
 */
public abstract class NetBuilder {
    protected String url = null;
    protected boolean forceRefresh;
    protected int retries = 0;
    protected boolean cacheEnabled = false;
    protected String tag = null;
    protected NetParser parser = null;
    protected int connectTimeout = 10000;
    protected int readTimeout = 15000;
    protected int writeTimeout = 10000;
    protected Map<String, String> headers = null;
    protected List<String> ignoredKeys = null;
    protected Map<String, String> params;
    protected ParamType paramType;
    protected MediaType mediaType;
    /**
     * Filled by requestCode on the subclasses.
     */
    protected int requestId;

    public abstract RequestInter createRequest();

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public int getRetries() {
        return retries;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public String getTag() {
        return tag;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public NetParser getParser() {
        return parser;
    }

    /**
     * Returns the field headers, which the subclasses' setParams fills; getHeaders returns params,
     * which setHeaders fills, so each getter matches the setter of the same name.
     */
    public Map<String, String> getParams() {
        return headers;
    }

    public List<String> getIgnoredKeys() {
        return ignoredKeys;
    }

    public Map<String, String> getHeaders() {
        return params;
    }

    public ParamType getParamType() {
        return paramType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
