package com.galsaza.action.rhapsody;

import com.galsaza.model.DataBaseSeachItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

/**
 * Caches the raw body under searchUrl before handing it to parseBiosBlurbs.
 */
final class RhapsodyRequestAction$18 extends IOkHttpRequestCallback {
    String searchUrl;
    RhapsodyRequestListener.RhapsodyListRequestListener1 listener;
    
    @Override
    public void onSuccess2(final Object o) {
        if (o == null) {
            this.onError2(new Exception("err"));
        }
        else {
            final OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem)o;
            // After the null check above this cast result is never null, so this branch is not
            // reached.
            if (okHttpResponseItem == null) {
                this.onError2(new Exception("err"));
            }
            else {
                final DataBaseSeachItem dataBaseSeachItem = new DataBaseSeachItem();
                dataBaseSeachItem.searchUrl = this.searchUrl;
                dataBaseSeachItem.response = okHttpResponseItem.body.getBytes();
                dataBaseSeachItem.extra = "";
                // The cache write happens before parsing, so a body that fails to parse is still
                // saved.
                RhapsodyDataBaseAction.getInstance().save(dataBaseSeachItem);
                RhapsodyRequestAction.parseBiosBlurbs(okHttpResponseItem.body, this.listener);
            }
        }
    }
    
    @Override
    public void onError2(final Exception ex) {
        // Errors are dropped silently when no listener is set.
        if (this.listener != null) {
            this.listener.onError(ex);
        }
    }
}
