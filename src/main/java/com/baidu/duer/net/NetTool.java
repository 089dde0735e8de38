/*
 * Holds process-wide network settings in one lazily created instance and forwards them to the
 * OkHttpUtils singleton. init stores the Context and hands the cookie store to OkHttpUtils,
 * setDebug switches on its logging, and the static factory methods return new GET and POST
 * builders. Cancelling by tag reaches both the cache manager and OkHttpUtils, while cancelAll goes
 * only to the OkHttp dispatcher.
 */
package com.baidu.duer.net;

import android.content.Context;

import com.baidu.duer.net.builder.NetGetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.store.CookieStore;

/**
 * 统一网络请求的入口（单例）
 */
public class NetTool {

    private static NetTool sInstance = null;
    private Context mContext = null;

    private boolean mDebug = false;

    private NetTool() {
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;

        // Passing false only clears the local flag; this method does not switch OkHttpUtils
        // logging off.
        if(debug) {
            OkHttpUtils
                    .getInstance()
                    .debug("NetTool");
        }
    }

    public void init(Context context, CookieStore cookieStore) {
        // getContext returns null until this runs.
        mContext = context;

        OkHttpUtils
                .getInstance()
                .setCookieStore(cookieStore);
    }

    public static NetTool getInstance() {
        if (sInstance == null) {
            synchronized (NetTool.class) {
                if (sInstance == null) {
                    sInstance = new NetTool();
                }
            }
        }

        return sInstance;
    }

    public static NetGetBuilder newGetBuilder() {
        return new NetGetBuilder();
    }

    public static NetPostBuilder newPostBuilder() {
        return new NetPostBuilder();
    }

    /**
     * Cancels the tag in both the cache manager and OkHttpUtils.
     */
    public void cancelTag(String tag) {
        NetCachManager.getInstance().cancel(tag);
        OkHttpUtils
                .getInstance()
                .cancelTag(tag);
    }

    public void cancelAll() {
        OkHttpUtils
                .getInstance()
                .getDispatcher()
                .cancelAll();
    }

}
