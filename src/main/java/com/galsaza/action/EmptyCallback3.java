/*
 * Defines a callback whose success and error overrides only delegate to IOkHttpRequestCallback's
 * base handling and add no behaviour of their own.
 */
package com.galsaza.action;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

final class EmptyCallback3 extends IOkHttpRequestCallback {
    @Override
    public void onSuccess2(Object item) {
        super.onSuccess2(item);
    }

    @Override
    public void onError2(Exception error) {
        super.onError2(error);
    }
}
