/*
 * Runs one HTTP request described by a NetBuilder, asynchronously through execute or blocking
 * through executeSync. Subclasses supply only createRequestCall. execute first validates
 * connectivity, URL and POST params, then reports to the NetResultCallBack in the order doBefore,
 * then doSuccess or doError, then doAfter. When caching is enabled, the response is stored in
 * NetCachManager keyed by the request URL. The same key is read back before the network is used,
 * so a cached value can answer a request without any network call.
 */
package com.baidu.duer.net.request;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.InflateException;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.baidu.duer.net.utils.NetUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zhy.http.okhttp.utils.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public abstract class NetRequest implements RequestInter {

    protected NetBuilder builder = null;

    public NetRequest(NetBuilder builder) {
        this.builder = builder;
        //设置默认参数
        OkHttpUtils.getInstance().setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setReadTimeout(15000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(10000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(final NetResultCallBack callBack) {
        // Validation runs before doBefore, but doBefore is still called on failure, so the
        // callback always sees doBefore followed by doAfter.
        final ErrorResult result = checkRequest();
        callBack.doBefore(builder.getRequestId());
        //网络,格式等其他错误的回调
        if (ErrorResult.TYPE_RIGHT != result) {
            // A failed check never reaches the network. For example, with no connection this
            // reports code 3 and then calls doAfter.
            callBack.doError(builder.getRequestId(), result.getCode(), result.getMessage());
            callBack.doAfter(builder.getRequestId());
        } else {//请求网络
            final RequestCall call = createRequestCall();
            if (!builder.isCacheEnabled()) {//不需要缓存,直接执行
                doRequest(call, callBack);
            } else {//需要缓存,则先加入缓存管理
                L.e("===============================cache url =============" + call.getOkHttpRequest().getUrl());
                // The cache is read asynchronously, using the request tag and the full request URL
                // as the key that onResponse writes.
                NetCachManager.getInstance().loadAsync(builder.getTag(), call.getOkHttpRequest().getUrl(), new NetCachManager.ReadCacheDataCallBack() {
                    @Override
                    public void onDataLoaded(Object cacheData) {
                        if (cacheData != null) {//缓存有数据,先用缓存的
                            L.e("=======cache url ============= data loaded from cache");
                            callBack.doSuccess(builder.getRequestId(), true, cacheData);//处理成功
                            // doAfter fires for the cached result. With force refresh, the network
                            // call then delivers a second doSuccess (fromCache false) and a second
                            // doAfter.
                            callBack.doAfter(builder.getRequestId());
                            //如果强制加载网络,或者没有缓存,那么还是需要网络加载数据
                            if (builder.isForceRefresh()) {//执行网络请求
                                L.e("=======forceLoadAfterCache======");
                                doRequest(call, callBack);
                            } else {//不执行网络请求,需要取消
                                // The call was built but never executed, so cancelling it only
                                // drops it when no refresh is wanted.
                                call.cancel();
                            }
                        } else {//否则
                            L.e("=======cache data timeout ============= data loaded from net");
                            doRequest(call, callBack);
                        }
                    }
                });
            }
        }
    }


    private void doRequest(final RequestCall call
            , final NetResultCallBack callBack) {
        call.execute(new Callback() {

            @Override
            public void onAfter() {
                super.onAfter();
                callBack.doAfter(builder.getRequestId());
            }

            @Override
            public Object parseNetworkResponse(Response response) throws IOException {
                // The body can be read only once, so the string is kept and used for both the
                // debug log and the parser.
                if (response != null && response.body() != null) {
                    long time = response.receivedResponseAtMillis();
                    String jsonResult = response.body().string();
                    if (NetTool.getInstance().isDebug()) {
                        L.e("===================start=========================");
                        L.e("okhttp:::+ request:::" + call.getOkHttpRequest().toString());
                        L.e("=================continue========================");
                        L.e("okhttp:::+ response:::" + jsonResult);
                        L.e("====================end==========================");
                    }
                    // arrivedResponseTime is reported only when a parser is set. Without one, the
                    // raw body string becomes the result.
                    if (builder.getParser() != null) {//是否为空,为空则不解析
                        callBack.arrivedResponseTime(time);
                        return builder.getParser().parse(jsonResult);
                    }
                    return jsonResult;
                }
                return null;
            }

            @Override
            public void onError(Call requestCall, Exception e) {
                // NetUtil maps the exception to an ErrorResult code. No doAfter is called here
                // because onAfter runs after this callback.
                ErrorResult result = NetUtil.parseException(e);
                //客户端直接返回
                callBack.doError(builder.getRequestId(), result.getCode(), result.getMessage());
            }

            @Override
            public void onResponse(Object data) {
                // A null body or a parser that returned null reaches the caller as
                // TYPE_PASE_ERROR, code 8.
                if (data == null) {//服务器没有响应数据或者解析错误等
                    callBack.doError(builder.getRequestId(), ErrorResult.TYPE_PASE_ERROR.getCode(), ErrorResult.TYPE_PASE_ERROR.getMessage());
                } else {//拿到响应结果
                    callBack.doSuccess(builder.getRequestId(), false, data);
                    if (builder.isCacheEnabled()) {
                        //放入缓存
                        String cacheKey = call.getOkHttpRequest().getUrl();
                        // The stored value is the parsed object when a parser is set, while
                        // executeSync stores the raw string under the same URL key.
                        NetCachManager.getInstance().put(cacheKey, data);
                    }
                }
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // Progress arrives as a fraction and is truncated to a percentage. For example,
                // 0.456 becomes 45.
                callBack.doProgress(builder.getRequestId(), (int) (progress * 100));
            }

        });
    }


    /**
     * With caching on, the cache is read first and a cached entry is returned as success;
     * otherwise a new call is executed and null is returned on any exception.
     */
    @Override
    public SyncResponse executeSync() {
        // Unlike execute, this path does not call checkRequest, so connectivity and URL errors
        // show up as exceptions in the catch blocks.
        RequestCall call = createRequestCall();
        String cacheKey = call.getOkHttpRequest().getUrl();
        SyncResponse response = new SyncResponse();
        // The cache is read synchronously here, on the caller's thread.
        Object cacheData = builder.isCacheEnabled() ? NetCachManager.getInstance().readCache(cacheKey) : null;
        if (cacheData != null) {
            response.setData(cacheData);
            response.setSuccess(true);
        } else {
            try {
                // A fresh call is built and executed, blocking until the whole body has been read.
                String resultStr = createRequestCall().execute().body().string();
                if (NetTool.getInstance().isDebug()) {
                    L.e("===================start=========================");
                    L.e("okhttp:::+ request:::" + createRequestCall().getOkHttpRequest().toString());
                    L.e("=================continue========================");
                    L.e("okhttp:::+ response:::" + resultStr);
                    L.e("====================end==========================");
                }
                // An empty or null body leaves data null but still returns the response object.
                if (!TextUtils.isEmpty(resultStr)) {
                    if (builder.isCacheEnabled()) {
                        // The raw string is cached before parsing, so a later cache hit returns
                        // the unparsed text.
                        NetCachManager.getInstance().put(cacheKey, (Object) resultStr);
                    }
                    response.setData(resultStr);
                    //如果解析器不为空,则解析
                    if (builder.getParser() != null) {
                        Object obj = builder.getParser().parse(resultStr);
                        response.setData(obj);
                    }
                }
            } catch (IOException e) {
                if (NetTool.getInstance().isDebug()) {
                    Log.e("NetRequest", ExceptionUtil.getStackTraceString(e));
                }
                // Any failure, including a parser exception, returns null instead of a
                // SyncResponse.
                return null;
            } catch (Exception e) {
                if (NetTool.getInstance().isDebug()) {
                    Log.e("NetRequest", ExceptionUtil.getStackTraceString(e));
                }
                return null;
            }
        }
        return response;
    }

    /**
     * 同步请求需要自己处理
     */
    @TargetApi(8)
    private ErrorResult checkRequest() {
        // The checks run in a fixed order, and the first failure wins: connectivity, then URL
        // syntax, then POST params.
        try {
            if (!NetUtil.isNetworkConnected(NetTool.getInstance().getContext())) {//没有网络
                return ErrorResult.TYPE_NET_NOT_CONNECT;
            }
        } catch (InflateException e) {
            // An InflateException from the connectivity check is reported as a missing
            // network-state permission, code 20.
            return ErrorResult.TYPE_NET_STATUS_NOT_PERMISSION;
        }
        Pattern pattern = Patterns.WEB_URL;
        // The whole URL must match Android's WEB_URL pattern, otherwise code 1 is returned.
        if (!pattern.matcher(builder.getUrl()).matches()) {//url不合法
            return ErrorResult.TYPE_URL_INVALID;
        }
        if (builder instanceof NetPostBuilder) {//post 请求
            // Only a null params object fails here. An empty params collection passes.
            if (((NetPostBuilder) builder).getParams() == null) {//body体为空
                return ErrorResult.TYPE_PARAM_EMPTY;
            }
        }
        return ErrorResult.TYPE_RIGHT;
    }

    /**
     * 构建请求体
     */
    protected abstract RequestCall createRequestCall();


}
