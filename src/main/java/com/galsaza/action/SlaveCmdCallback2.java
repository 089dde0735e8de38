/*
 * Adapts an HTTP response to DeviceDebugAction.ISlaveCmdRequest. A non-null response's raw body
 * goes to onContentReceived, while a null item or a transport error reaches onFailure. The body is
 * passed on as is, without parsing.
 */
package com.galsaza.action;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

final class SlaveCmdCallback2 extends IOkHttpRequestCallback {
    /**
     * This field must be assigned before the response arrives; while it is null, results get base
     * handling only and are then dropped.
     */
    DeviceDebugAction.ISlaveCmdRequest callback;
    @Override
    public void onSuccess2(Object item) {
        super.onSuccess2(item);
        if (item == null) {
            onError2(new Exception("err"));
        } else {
            OkHttpResponseItem res = (OkHttpResponseItem) item;
            if (res == null) {
                onError2(new Exception("err"));
            } else {
                if (callback != null) {
                    callback.onContentReceived(res.body);
                }
            }
        }
    }

    @Override
    public void onError2(Exception error2) {
        super.onError2(error2);
        if (callback != null) {
            callback.onFailure(error2);
        }
    }
}
