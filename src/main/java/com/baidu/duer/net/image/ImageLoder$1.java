package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Request callback for one image: decodes on the OkHttp worker, optionally caches, then shows the
 * bitmap or the placeholder.
 */
class ImageLoder$1 extends Callback {
    ImageLoder loader;
    boolean cacheResult;
    int placeholderResId;
    ImageView view;
    String url;

    ImageLoder$1(ImageLoder loader, ImageView view, String url, int placeholderResId, boolean cacheResult) {
        this.loader = loader;
        this.view = view;
        this.url = url;
        this.placeholderResId = placeholderResId;
        this.cacheResult = cacheResult;
    }

    @Override
    public Object parseNetworkResponse(Response response) {
        Bitmap bitmap = loader.decodeBitmap(response, this.view, this.url);
        // Only successful decodes are cached, so a failure is retried on the next load.
        if (this.cacheResult && bitmap != null) {
            loader.cache.put(this.url, bitmap);
        }
        return bitmap;
    }

    @Override
    public void onError(Call call, Exception e) {
        view.setImageResource(placeholderResId);
    }

    @Override
    public void onResponse(Object o) {
        // A null result means decoding failed; the placeholder replaces any previous image so a
        // recycled view does not keep a stale bitmap.
        if (o == null) {
            this.view.setImageResource(placeholderResId);
        } else {
            Bitmap bitmap = (Bitmap) o;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(placeholderResId);
            }
        }
    }
}
