/*
 * A callback that turns a null success item into an onError2 call carrying a plain "err"
 * Exception, so the base class sees an empty result as a failure. Non-null items get only the base
 * success handling.
 */
package com.galsaza.action;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

final class NullCheckCallback3 extends IOkHttpRequestCallback {
    @Override
    public void onSuccess2(Object item) {
        super.onSuccess2(item);
        if (item == null) {
            onError2(new Exception("err"));
        } else {
            OkHttpResponseItem res = (OkHttpResponseItem) item;
            if (res == null) {
                onError2(new Exception("err"));
            }
        }
    }

    @Override
    public void onError2(Exception error2) {
        super.onError2(error2);
    }
}
