/*
 * Wraps one shared OkHttp client so callers can fire GET, DELETE, POST and PUT requests with one
 * static call and receive the outcome on the Android main thread. Each static entry point forwards
 * to a private enqueue method, which asks a build method for a Request, enqueues it, and hands
 * OkHttp a Callback from resultCallback. That Callback packs the body, headers and code into an
 * OkHttpResponseItem or catches the failure. deliverResult or deliverError then posts it through
 * the main-looper Handler to the caller's ResultCallback. Lists of Param serve as headers or as
 * url-encoded form fields, depending on the entry point.
 */
package com.galsaza.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 使用OKhttp请求的工具类 简化GET POST操作
 */
public class OkHttpUtils {
    /**
     * Created lazily by getInstance and then reused, so every request shares one client and its
     * connection pool.
     */
    private static OkHttpUtils instance;

    private OkHttpClient client;

    private Handler handler;

    /**
     * Public, and used by buildPutJsonRequest to label JSON bodies.
     */
    public final static MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");
    private final static MediaType mediaTypeOctetStream = MediaType.parse("application/octet-stream");

    /**
     * Timeouts are 15 s to connect, 10 s per write and 30 s per read; because the client is built
     * once, they apply to every request.
     */
    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper rather than the constructing thread's looper, so the first
        // request may come from any thread and results still reach the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so two threads racing on first use cannot build two clients.
     */
    private static synchronized OkHttpUtils getInstance() {
        if (instance == null)
            instance = new OkHttpUtils();
        return instance;
    }


    public static void get(String str, ResultCallback cb) {
        getInstance().enqueueGet(str, cb);
    }

    /**
     * Headers come first here and the URL second; each Param becomes a request header.
     */
    public static void getWithHeaders(List<Param> params, String str, ResultCallback cb) {
        getInstance().enqueueGetWithHeaders(params, str, cb);
    }

    /**
     * Arguments are reordered for enqueuePostWithHeaders, and the request built is the body-less
     * DELETE from buildPostRequest.
     */
    public static void postWithHeaders(List<Param> params, String str, ResultCallback cb) {
        getInstance().enqueuePostWithHeaders(str, cb, params);
    }

    public static void post(String str, ResultCallback cb) {
        getInstance().enqueuePost(str, cb);
    }

    /**
     * 通用 Post Form. 格式如下
     * Param param = new Param("test_key", "test_value");
     * List<Param> list = new ArrayList<>();
     * list.add(param);
     */
    public static void postForm(String str, ResultCallback cb, List<Param> params) {
        // The list becomes the url-encoded POST body, not headers; a null list sends an empty
        // form.
        getInstance().enqueueForm(str, cb, params);
    }


    public static void postFormWithHeaders(String headerValue, ResultCallback cb, List<Param> params, List<Param> form) {
        // headerValue is used as the request URL; params become headers, and form becomes the
        // url-encoded body.
        getInstance().enqueuePostFormWithHeaders(headerValue, cb, params, form);
    }

    /**
     * cookie is used as the request URL and params as headers; json is posted verbatim.
     */
    public static void postJson(String cookie, ResultCallback cb, List<Param> params, String json) {
        getInstance().enqueuePostJson(cookie, cb, params, json);
    }

    public static void postFile(String cookie, ResultCallback cb, List<Param> params, File file) {
        // cookie is used as the request URL; the file is uploaded with PUT, not POST, as
        // application/octet-stream.
        getInstance().enqueuePostFile(cookie, cb, params, file);
    }


    public static void putJson(String str, ResultCallback cb, List<Param> params, String json) {
        getInstance().enqueuePutJson(str, cb, params, json);
    }

    public static void putForm(String str, ResultCallback cb, List<Param> params, List<Param> form) {
        // params become headers, and form becomes the url-encoded PUT body.
        getInstance().enqueuePutForm(str, cb, params, form);
    }

    private void enqueueGetWithHeaders(List<Param> headers, String url, final ResultCallback callback) {
        // Request.Builder.build does not return null. A missing or malformed URL throws on the
        // caller's thread instead, so the callback is never invoked for it.
        Request request = buildGetRequest(url, headers);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        // enqueue returns at once; OkHttp runs the call on its dispatcher thread and later calls
        // the adapter from resultCallback.
        call.enqueue(resultCallback(callback));
    }


    private void enqueueGet(String url, final ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }

    private void enqueueForm(String url, final ResultCallback callback, List<Param> params) {
        Request request = buildFormRequest(url, params);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }


    private void enqueuePostFormWithHeaders(String url, final ResultCallback callback, List<Param> params, List<Param> headers) {
        Request request = buildPostFormRequest(url, params, headers);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }

    private void enqueuePostJson(String url, final ResultCallback callback, List<Param> headers, String json) {
        Request request = buildPostJsonRequest(url, headers, json);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }

    private void enqueuePostFile(String url, final ResultCallback callback, List<Param> headers, File file) {
        Request request = buildPostFileRequest(url, headers, file);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }


    private void enqueuePost(String url, final ResultCallback callback) {
        // A body-less DELETE. Nothing here sets headers, so no defaultParams are applied.
        Request request = new Request.Builder().url(url).delete().build();
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }

    private void enqueuePostWithHeaders(String url, final ResultCallback callback, List<Param> headers) {
        Request request = buildPostRequest(url, headers);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }


    private void enqueuePutForm(String url, final ResultCallback callback, List<Param> headers, List<Param> form) {
        Request request = buildPutFormRequest(url, headers, form);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }


    private void enqueuePutJson(String url, final ResultCallback callback, List<Param> headers, String json) {
        Request request = buildPutJsonRequest(url, headers, json);
        if (request == null) return;
        Call call = client.newCall(request);
        if (call == null) return;
        call.enqueue(resultCallback(callback));
    }

    // Every request's answer: the body, headers and code, or the error, reach the callback.
    private Callback resultCallback(final ResultCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    OkHttpResponseItem res = new OkHttpResponseItem();
                    // string() buffers the whole body in memory, decodes it by the response
                    // charset and closes it, so the body can be read only once.
                    res.body = response.body().string();
                    res.headers = response.headers();
                    // Any status, including 4xx and 5xx, takes the success path, so callers must
                    // check res.code themselves.
                    res.code = response.code();
                    deliverResult(callback, res);
                } catch (Exception e) {
                    deliverError(callback, e);
                }
            }
        };
    }

    // 回调在主线程执行
    private void deliverError(final ResultCallback callback, final Exception e) {
        // A null callback is allowed: the posted task then does nothing, and the error is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError2(e);
                }
            }
        });
    }

    /**
     * data is always the OkHttpResponseItem from resultCallback; the raw ResultCallback type lets
     * it pass as Object to onSuccess2.
     */
    private void deliverResult(final ResultCallback callback, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess2(data);
                }
            }
        });
    }


    /**
     * Each Param becomes a header, and the request is then finished as a body-less DELETE.
     */
    private Request buildPostRequest(String url, List<Param> params) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                // addHeader keeps earlier values, so a name listed twice is sent twice rather than
                // replaced.
                builder.addHeader(param.name, param.value);
            }
        }
        return builder.url(url).delete().build();
    }

    private Request buildGetRequest(String url, List<Param> params) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.name, param.value);
            }
        }

        // No method is set, so OkHttp defaults the request to GET.
        return builder.url(url).build();
    }

    private Request buildFormRequest(String url, List<Param> params) {
        // FormBody url-encodes names and values, keeps their order and duplicates, and sets
        // Content-Type to application/x-www-form-urlencoded.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.add(param.name, param.value);
            }
        }
        RequestBody body = builder.build();
        // No headers are added, so requests from postForm carry none of the defaultParams.
        return new Request.Builder().url(url).post(body).build();
    }

    private Request buildPostFormRequest(String url, List<Param> params, List<Param> headers) {
        // The list named params supplies the headers, and the one named headers supplies the form
        // fields.
        Request.Builder requesetBuilder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                requesetBuilder.addHeader(param.name, param.value);
            }
        }

        FormBody.Builder builder = new FormBody.Builder();
        if (headers != null) {
            for (Param param : headers) {
                builder.add(param.name, param.value);
            }
        }
        RequestBody body = builder.build();
        return requesetBuilder.url(url).post(body).build();
    }

    private Request buildPostJsonRequest(String url, List<Param> params, String json) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.name, param.value);
            }
        }
        // With a null media type the body carries no Content-Type, and the string is encoded as
        // UTF-8.
        RequestBody body = RequestBody.create(null, json);
        return builder.url(url).post(body).build();
    }

    private Request buildPutFormRequest(String url, List<Param> params, List<Param> form) {
        Request.Builder requestBuilder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }
        FormBody.Builder builder = new FormBody.Builder();
        if (form != null) {
            for (Param param : form) {
                builder.add(param.name, param.value);
            }
        }
        RequestBody body = builder.build();
        // Same header and form-body handling as buildPostFormRequest, but built with put(body)
        // instead of post(body).
        return requestBuilder.url(url).put(body).build();
    }

    private Request buildPostFileRequest(String url, List<Param> params, File file) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.name, param.value);
            }
        }
        // The file is read only when OkHttp writes the body, so a missing or unreadable file
        // reaches onError2 through onFailure rather than throwing here.
        RequestBody body = RequestBody.create(mediaTypeOctetStream, file);
        return builder.url(url).put(body).build();
    }

    private Request buildPutJsonRequest(String url, List<Param> params, String json) {
        Request.Builder builder = new Request.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.addHeader(param.name, param.value);
            }
        }
        // Unlike in buildPostJsonRequest, this body is labelled application/json; charset=utf-8.
        RequestBody body = RequestBody.create(mediaTypeJson, json);
        return builder.url(url).put(body).build();
    }


    public static class Param {
        /**
         * Package-private, so only code in this package can set them after the no-arg constructor
         * leaves both null.
         */
        String name;
        String value;

        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Both methods are invoked on the main thread through the handler. For a given request only
     * one of them is called.
     */
    public static abstract class ResultCallback<T> {

        /**
         * Receives the OkHttpResponseItem for any HTTP status, while onError2 gets either the
         * IOException from OkHttp or the exception from reading the body.
         */
        public abstract void onSuccess2(T response);

        public abstract void onError2(Exception e);

    }
}
