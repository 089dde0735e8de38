// Stands in for okhttputils (com.zhy.http.okhttp, hongyangAndroid's OkHttp wrapper), which no
// registry serves: a small replacement that hands on to okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.CookieStore;
import com.zhy.http.okhttp.utils.L;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttpClient and the main-thread handler that callbacks are delivered on.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private volatile OkHttpClient client = new OkHttpClient();
    private Handler handler;

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /** A GET request builder. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A POST builder whose body is a string. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** A POST builder whose body is a form (multipart when files are added). */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Turns on the debug log of L under this tag. */
    public OkHttpUtils debug(String tag) {
        L.enable(tag);
        return this;
    }

    /** Keeps cookies in the given store. */
    public OkHttpUtils setCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            client = client.newBuilder().cookieJar(new CookieJarImpl(cookieStore)).build();
        }
        return this;
    }

    /** Write timeout of the shared client. */
    public OkHttpUtils setWriteTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().writeTimeout(timeout, unit).build();
        return this;
    }

    /** Connect timeout of the shared client. */
    public OkHttpUtils setConnectTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
        return this;
    }

    /** Read timeout of the shared client. */
    public OkHttpUtils setReadTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().readTimeout(timeout, unit).build();
        return this;
    }

    /** Handler of the main looper; callbacks are delivered through it. */
    public synchronized Handler getDelivery() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The dispatcher of the shared client (all clients built here share it). */
    public Dispatcher getDispatcher() {
        return client.dispatcher();
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
