// Stands in for okhttputils' request callback (com.zhy.http.okhttp.callback.Callback).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {

    /** Turns the response into the result, on the OkHttp worker thread. */
    public Object parseNetworkResponse(Response response) throws Exception {
        // Abstract in okhttputils; unoverridden, this stub gives null.
        return null;
    }

    /** The request failed or was cancelled; on the main thread. */
    public void onError(Call call, Exception e) {
    }

    /** The parsed result; on the main thread. */
    public void onResponse(Object response) {
    }

    /** Upload progress of the request body, from 0 to 1; on the main thread. */
    public void inProgress(float progress) {
    }

    /** Called last, after onResponse or onError; on the main thread. */
    public void onAfter() {
    }
}
