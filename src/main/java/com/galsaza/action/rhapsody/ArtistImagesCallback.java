/*
 * Handles the reply to an artist image request. A non-null reply has its body saved with searchUrl
 * through the shared database action, then parsed into image URLs for the listener. A null reply
 * goes to the listener as an error. Both fields are read when the reply arrives, so they must be
 * set before then.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.DataBaseSeachItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

final class ArtistImagesCallback extends IOkHttpRequestCallback {
    String searchUrl;
    RhapsodyRequestListener.ArtistImageListner listener;
    
    @Override
    public void onSuccess2(final Object o) {
        if (o == null) {
            this.onError2(new Exception("err"));
        }
        else {
            final OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem)o;
            if (okHttpResponseItem == null) {
                this.onError2(new Exception("err"));
            }
            else {
                final DataBaseSeachItem dataBaseSeachItem = new DataBaseSeachItem();
                dataBaseSeachItem.searchUrl = this.searchUrl;
                dataBaseSeachItem.response = okHttpResponseItem.body.getBytes();
                dataBaseSeachItem.extra = "";
                // The body is saved before it is parsed, whatever the parse yields.
                RhapsodyDataBaseAction.getInstance().save(dataBaseSeachItem);
                RhapsodyRequestAction.parseArtistImages(okHttpResponseItem.body, this.listener);
            }
        }
    }
    
    @Override
    public void onError2(final Exception ex) {
        // With no listener set, errors are dropped without any report.
        if (this.listener != null) {
            this.listener.onError(ex);
        }
    }
}
