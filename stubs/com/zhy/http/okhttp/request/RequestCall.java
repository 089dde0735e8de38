// Stands in for okhttputils' RequestCall (com.zhy.http.okhttp.request.RequestCall): one prepared
// request with its own timeouts, run at once (execute()) or on OkHttp's pool (execute(Callback)).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RequestCall {
    private final OkHttpRequest request;
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;
    private Call call;
    private boolean canceled;

    public RequestCall(OkHttpRequest request) {
        this.request = request;
    }

    /** Read timeout in milliseconds. */
    public RequestCall readTimeOut(long timeout) {
        readTimeout = timeout;
        return this;
    }

    /** Write timeout in milliseconds. */
    public RequestCall writeTimeOut(long timeout) {
        writeTimeout = timeout;
        return this;
    }

    /** Connect timeout in milliseconds. */
    public RequestCall connTimeOut(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    public OkHttpRequest getOkHttpRequest() {
        return request;
    }

    private synchronized Call buildCall(Callback callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeout > 0) {
                builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            if (writeTimeout > 0) {
                builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            }
            if (connectTimeout > 0) {
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        call = client.newCall(request.generateRequest(callback));
        if (canceled) {
            call.cancel();
        }
        return call;
    }

    /** Runs the request on this thread. */
    public Response execute() throws IOException {
        return buildCall(null).execute();
    }

    /** Runs the request on OkHttp's pool; the callback hears on the main thread. */
    public void execute(final Callback callback) {
        // Unlike okhttputils, this stub never calls the callback's onBefore and does not swap a
        // null callback for a default one.
        buildCall(callback).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        sendError(c, new IOException("Canceled!"), callback);
                    } else if (!response.isSuccessful()) {
                        sendError(c, new IOException("request failed, response code: " + response.code()), callback);
                    } else {
                        final Object result = callback.parseNetworkResponse(response);
                        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                                callback.onAfter();
                            }
                        });
                    }
                } catch (Exception e) {
                    sendError(c, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendError(final Call c, final Exception e, final Callback callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e);
                callback.onAfter();
            }
        });
    }

    /** Cancels the request, also before it has been started. */
    public synchronized void cancel() {
        // Kept so that a call built later starts canceled; okhttputils' own cancel only reaches a
        // call already built.
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
