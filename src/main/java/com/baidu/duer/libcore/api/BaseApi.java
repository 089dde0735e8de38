/*
 * Base for API classes that funnels every GET and POST overload into four core methods; each
 * validates its arguments, adds app_version and operation_system to the parameter map, and builds
 * a NetTool request. Asynchronous calls wrap the caller's callback, so a non-zero status in the
 * parsed IResponse is reported as an error, and status 2 is also forwarded to the shared expiry
 * callback. Requests are tagged with the given tag or, failing that, the context's hash code,
 * which is what cancelTask(Context) cancels. initialize sets up the shared NetTool instance and,
 * if the context implements IBdussExpiredCallback, registers it.
 */
package com.baidu.duer.libcore.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.Config;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.result.NetParser;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 所有接口的基础类
 */
public abstract class BaseApi {

    /**
     * Static, so one expiry callback is shared by all API instances; while it is null, status 2 is
     * reported only through the caller's doError.
     */
    public static IBdussExpiredCallback mBdussExpiredCallback;

    /**
     * 初始化方法
     *
     * @param context    上下文
     * @param cookieJar  cookie
     */
    public static void initialize(Context context, CookieStore cookieJar) {
        // Only a context that implements IBdussExpiredCallback is stored; any other context leaves
        // the previous value in place.
        if (context instanceof IBdussExpiredCallback) {
            mBdussExpiredCallback = (IBdussExpiredCallback) context;
        }

        NetTool.getInstance().init(context, cookieJar);
        // NetTool's debug mode follows Config.isDebug(), the same flag that makes checkParam
        // throw.
        NetTool.getInstance().setDebug(Config.isDebug());
    }

    /**
     * get请求-默认不适用缓存
     */
    protected void requestGet(Context context, String url, Map<String, String> params, NetParser parser, NetResultCallBack myCallBack) {
        // Same request with caching turned off.
        requestGet(context, url, params, parser, false, myCallBack);
    }

    /**
     * get请求-
     */
    protected void requestGet(Context context, String url, Map<String, String> params, NetParser parser, boolean isCache, NetResultCallBack myCallBack) {
        // A null tag here means the request is tagged with the context's hash code; it is sent
        // with request code 0 and no headers.
        requestGet(context, null, 0, url, params, null, parser, isCache, myCallBack);
    }

    /**
     * get带header的请求
     */
    protected void requestGetWithHeader(Context context, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        // Same as the header variant below, with caching off.
        requestGetWithHeader(context, url, params, header, parser, false, myCallBack);
    }

    /**
     * get带header的请求
     */
    protected void requestGetWithHeader(Context context, String url, Map<String, String> params, Map<String, String> syncHeader, NetParser
            netParser, boolean cache, NetResultCallBack netResultCallBack) {
        requestGet(context, null, 0, url, params, syncHeader, netParser, cache, netResultCallBack);
    }

    /**
     * get请求-
     */
    protected void requestGet(Context context, String tag, String url, Map<String, String> params, NetParser parser, NetResultCallBack myCallBack) {
        // An explicit tag replaces the context-hash tag, so only cancelTask(String) with this tag
        // can cancel the request; caching is off.
        requestGet(context, tag, 0, url, params, null, parser, false, myCallBack);
    }

    /**
     * get带header的请求
     */
    protected void requestGetWithHeader(Context context, String tag, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        requestGet(context, tag, 0, url, params, header, parser, false, myCallBack);
    }


    /**
     * 同步 get请求
     */
    protected SyncResponse syncRequestGet(Context context, String url, Map<String, String> params, NetParser parser) {
        // Synchronous variant: the SyncResponse is returned directly instead of going through a
        // callback.
        return syncRequestGetWithHeader(context, url, params, null, parser);
    }

    /**
     * 同步 get 带header请求
     */
    protected SyncResponse syncRequestGetWithHeader(Context context, String url, Map<String, String> params, Map<String, String> header, NetParser
            parser) {
        return syncRequestGetWithHeader(context, null, url, params, header, parser);
    }

    /**
     * 同步 get 带header请求
     */
    protected SyncResponse syncRequestGetWithHeader(Context context, String tag, String url, Map<String, String> params, Map<String, String> header, NetParser parser) {
        return requestSyncGet(context, tag, 0, url, params, header, parser);
    }

    /**
     * post请求 by form
     */
    protected void requestPost(Context context, String url, Map<String, String> params, NetParser parser, NetResultCallBack myCallBack) {
        // Form post with no headers, so no Content-Type is added and no media type is set.
        requestPost(context, null, 0, url, params, null, ParamType.form, parser, myCallBack);
    }

    /**
     * post请求 by string
     */
    protected void requestPostWithStrParam(Context context, String url, Map<String, String> params, NetParser parser, NetResultCallBack myCallBack) {
        // String-type post with null headers: unlike the header overloads, this one adds no JSON
        // Content-Type.
        requestPost(context, null, 0, url, params, null, ParamType.string, parser, myCallBack);
    }

    /**
     * post带header的请求 by form
     */
    protected void requestPost(Context context, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        // getHeaderMap adds a JSON Content-Type even to form posts, and requestPost then parses it
        // into the request's media type; the caller's header map is changed in place.
        requestPost(context, null, 0, url, params, getHeaderMap(header), ParamType.form, parser, myCallBack);
    }

    /**
     * post带header的请求 by string
     */
    protected void requestPostWithStrParam(Context context, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        requestPost(context, null, 0, url, params, getHeaderMap(header), ParamType.string, parser, myCallBack);
    }

    /**
     * 指定tag的post带header的请求 by form
     */
    protected void requestPost(Context context, String tag, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        requestPost(context, tag, 0, url, params, getHeaderMap(header), ParamType.form, parser, myCallBack);
    }

    /**
     * 同requestPostWithStrParam
     */
    protected void requestPostWithStrParam(Context context, String tag, String url, Map<String, String> params, Map<String, String> header, NetParser parser, NetResultCallBack myCallBack) {
        requestPost(context, tag, 0, url, params, getHeaderMap(header), ParamType.string, parser, myCallBack);
    }


    /**
     * 同步任务，post请求（json）带header的请求
     */
    protected SyncResponse syncRequestPostWithStrParam(Context context, String url, Map<String, String> params, Map<String, String> header, NetParser parser) {
        // getHeaderMap runs here and again in the overload it calls; the second put only writes
        // the same value again.
        return syncRequestPostWithStrParam(context, null, url, params, getHeaderMap(header), parser);
    }

    /**
     * 同requestPostWithStrParam
     */
    protected SyncResponse syncRequestPostWithStrParam(Context context, String tag, String url, Map<String, String> params, Map<String, String> header, NetParser parser) {
        return requestSyncPost(context, tag, 0, url, params, getHeaderMap(header), ParamType.string, parser);
    }

    /**
     * A null map becomes a new HashMap; a non-null map is changed in place, so the caller's header
     * map gains the Content-Type entry and any earlier value under that key is replaced.
     */
    private Map<String, String> getHeaderMap(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("Content-Type", "application/json;charset:utf-8");

        return params;
    }

    /**
     * get请求
     */
    protected void requestGet(Context context, String tag, int requestCode, String url, Map<String, String> params, Map<String, String> header, NetParser parser, boolean isCache, NetResultCallBack myCallBack) {
        // checkParam runs before params is used; outside debug mode it does not throw, so a null
        // params map passes through, and addParamsForStatics skips it.
        checkParam(context, url, params);
        addParamsForStatics(context, params);
        // Tag choice: the given tag, else the context's hash code as a string (for example, hash
        // 12345 gives "12345"), else null; cancelTask(Context) builds the same string to cancel
        // it.
        NetTool.newGetBuilder()
                .setUrl(url)
                .setTag(null != tag ? tag : (null != context ? "" + context.hashCode() : null))
                .requestCode(requestCode)
                .setParser(parser)
                .setCacheEnabled(isCache)
                .setParams(params)
                .setHeaders(header)
                .createRequest()
                .execute(getNetResultCallBack(myCallBack));
    }

    /**
     * 同步get请求
     */
    protected SyncResponse requestSyncGet(Context context, String tag, int requestCode, String url, Map<String, String> params, Map<String, String> header, NetParser parser) {
        // Same steps as the async GET, but no cache flag is set and the result comes back from
        // executeSync.
        checkParam(context, url, params);
        addParamsForStatics(context, params);
        return NetTool.newGetBuilder()
                .setUrl(url)
                .setTag(null != tag ? tag : (null != context ? "" + context.hashCode() : null))
                .requestCode(requestCode)
                .setParser(parser)
                .setParams(params)
                .setHeaders(header)
                .createRequest()
                .executeSync();
    }

    /**
     * post请求，参数为Map
     */
    protected void requestPost(Context context, String tag, int requestCode, String url, Map<String, String> params, Map<String, String> header, ParamType paramType, NetParser parser, NetResultCallBack myCallBack) {
        // Map body: passes null as the string content.
        requestPost(context, tag, requestCode, url, params, null, header, paramType, parser, myCallBack);
    }

    /**
     * post请求，参数为字符串
     */
    protected void requestPost(Context context, String tag, int requestCode, String url, String params, Map<String, String> header, ParamType paramType, NetParser parser, NetResultCallBack myCallBack) {
        // String body: passes a null map, so the body comes only from the string.
        requestPost(context, tag, requestCode, url, null, params, header, paramType, parser, myCallBack);
    }

    /**
     * post请求
     */
    protected void requestPost(Context context, String tag, int requestCode, String url, Map<String, String> fParams, String params2string, Map<String, String> header, ParamType paramType, NetParser parser, NetResultCallBack myCallBack) {
        // Only the map is checked and given the statistics fields; the string content is sent as
        // given.
        checkParam(context, url, fParams);
        addParamsForStatics(context, fParams);
        MediaType mediaType = null;
        // A Content-Type header, such as the one getHeaderMap adds, is parsed into the request's
        // media type; without one the media type stays null.
        if (header != null && header.containsKey("Content-Type")) {
            mediaType = MediaType.parse(header.get("Content-Type"));
        }
        // Tagged the same way as GET requests, so the same cancelTask calls apply.
        NetTool.newPostBuilder()
                .setUrl(url)
                .setContent(params2string)
                .setTag(null != tag ? tag : (null != context ? "" + context.hashCode() : null))
                .requestCode(requestCode)
                .setParser(parser)
                .setParams(fParams)
                .setParamType(paramType)
                .setMediaType(mediaType)
                .setHeaders(header)
                .createRequest()
                .execute(getNetResultCallBack(myCallBack));
    }

    /**
     * 同步post请求
     */
    protected SyncResponse requestSyncPost(Context context, String tag, int requestCode, String url, Map<String, String> fParams, Map<String, String> header, ParamType paramType, NetParser parser) {
        // Synchronous counterpart of the POST; it takes no string content, so the body comes only
        // from the map.
        checkParam(context, url, fParams);
        addParamsForStatics(context, fParams);
        MediaType mediaType = null;
        if (header != null && header.containsKey("Content-Type")) {
            mediaType = MediaType.parse(header.get("Content-Type"));
        }
        return NetTool.newPostBuilder()
                .setUrl(url)
                .setTag(null != tag ? tag : (null != context ? "" + context.hashCode() : null))
                .requestCode(requestCode)
                .setParser(parser)
                .setParams(fParams)
                .setMediaType(mediaType)
                .setParamType(paramType)
                .setHeaders(header)
                .createRequest()
                .executeSync();
    }

    /**
     * Wraps the caller's callback: each stage is forwarded only when the callback is non-null, and
     * on success the IResponse wrapper is opened to its target.
     */
    private NetResultCallBack getNetResultCallBack(final NetResultCallBack callBack) {
        return new NetResultCallBack<IResponse>() {

            @Override
            public void doBefore(int requestCode) {
                if (callBack != null) {
                    callBack.doBefore(requestCode);
                }
            }

            @Override
            public void doSuccess(int requestCode, boolean isCache, IResponse obj) {
                // A response without a status object counts as success.
                Status status = obj.getStatus();
                if (status != null) {
                    int statusCode = status.getCode();
                    // Any non-zero code turns a successful request into doError with the server's
                    // code and message, and doSuccess is then skipped.
                    if (statusCode != 0) {
                        if (callBack != null) {
                            callBack.doError(requestCode, statusCode, status.getMsg());
                        }

                        // Code 2 also notifies the shared expiry callback, after the caller's
                        // doError has run.
                        if (2 == statusCode) {
                            if (mBdussExpiredCallback != null) {
                                mBdussExpiredCallback.bdussHasExpired(statusCode, status.getMsg());
                            }
                        }
                        return;
                    }
                }
                if (callBack != null) {
                    // The caller receives the unwrapped target, not the wrapper.
                    callBack.doSuccess(requestCode, isCache, obj.getTarget());
                }
            }


            @Override
            public void doError(int requestCode, int errno, String errmsg) {
                if (callBack != null) {
                    callBack.doError(requestCode, errno, errmsg);
                }
            }

            @Override
            public void doAfter(int requestCode) {
                if (callBack != null) {
                    callBack.doAfter(requestCode);
                }
            }
        };
    }


    /**
     * Checks in order and reports only the first of a null context, an empty url or null params;
     * outside debug mode nothing is thrown and the request still goes ahead.
     */
    private void checkParam(Context context, String url, Map<String, String> params) {
        if (context == null) {
            if (Config.isDebug()) {
                throw new Error("context can not be null");
            }
        } else if (TextUtils.isEmpty(url)) {
            if (Config.isDebug()) {
                throw new Error("url can not be null");
            }
        } else if (params == null) {
            if (Config.isDebug()) {
                throw new Error("param can not be null");
            }
        }
    }

    /**
     * 取消基于context类的任务
     *
     * @param context
     */
    public void cancelTask(Context context) {
        // Builds the same hash-code string used as the default tag, so only requests made without
        // an explicit tag are cancelled.
        if (context != null) {
            NetTool.getInstance().cancelTag("" + context.hashCode());
        }
    }

    /**
     * 取消基于确定tag的任务
     *
     * @param tag
     */
    public void cancelTask(String tag) {
        // Passes the tag straight to NetTool; requests tagged by context hash need the other
        // overload.
        NetTool.getInstance().cancelTag(tag);
    }

    /**
     * 为统计参数增加必须的参数
     */
    protected void addParamsForStatics(Context context, Map<String, String> param) {
        // Writes into the caller's map in place: existing app_version or operation_system entries
        // are overwritten, and a null map is left alone.
        if (param != null) {
            param.put("app_version", MobileUtils.getVersionName(context));
            param.put("operation_system", "android");
        }
    }

}
