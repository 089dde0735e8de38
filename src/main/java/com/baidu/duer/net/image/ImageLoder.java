/*
 * Downloads images over OkHttp and decodes them scaled down toward the size of their target
 * ImageView. When asked, it also caches the result in a DoubleCache keyed by url.
 * BitmapRequestCallback drives the flow: parseNetworkResponse calls decodeBitmap and stores a
 * non-null bitmap when cacheResult is set. onResponse then shows the bitmap, while a null result
 * or a failed request shows the placeholder resource.
 */
package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.baidu.duer.net.image.cache.DoubleCache;
import com.baidu.duer.net.image.cache.ImageCache;
import com.baidu.duer.net.utils.CloseUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public class ImageLoder {

    public static ImageLoder instance = null;
    ImageCache cache = new DoubleCache();

    /**
     * 根据网络或本地图片流生成相应于Imageview大小的缩略图片
     * 避免OOM
     */
    final Bitmap decodeBitmap(Response response, ImageView view, String url) {
        // Any exception during sizing, refetching or decoding is swallowed and yields null, which
        // the callback turns into the placeholder.
        Bitmap decodedBitmap = null;
        BitmapFactory.Options options = null;
        InputStream is = null;
        try {
            is = response.body().byteStream();
            // 获得图片的宽高
            int[] bitmapSizeArray = ImageUtils.getImageSize(is);
            // BitmapFactory divides each dimension by inSampleSize; for example, a 2000×1000 image
            // decoded with 4 becomes 500×250, one sixteenth of the pixels.
            int inSampleSize = ImageUtils.calculateInSampleSize(bitmapSizeArray, ImageUtils.getImageViewSize(view));
            try {
                // getImageSize has already read from the stream; if rewinding fails with
                // IOException, the image is fetched again with a blocking GET of the same url.
                is.reset();  //流重置
            } catch (IOException e) {
                is = OkHttpUtils.get().url(url).build().execute().body().byteStream();
            }
            options = new BitmapFactory.Options();
            // 这次再真正地生成一个有像素的，经过缩放了的bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            decodedBitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                CloseUtil.close(is);
            }
        }
        return decodedBitmap;
    }

    static class BitmapRequestCallback extends Callback {
        ImageLoder loader;
        boolean cacheResult;
        int placeholderResId;
        ImageView view;
        String url;

        BitmapRequestCallback(ImageLoder loader, ImageView view, String url, int placeholderResId, boolean cacheResult) {
            this.loader = loader;
            this.view = view;
            this.url = url;
            this.placeholderResId = placeholderResId;
            this.cacheResult = cacheResult;
        }

        @Override
        public Object parseNetworkResponse(Response response) {
            Bitmap bitmap = loader.decodeBitmap(response, this.view, this.url);
            if (this.cacheResult && bitmap != null) {
                // Only non-null bitmaps are cached, so a failed decode leaves no cache entry.
                loader.cache.put(this.url, bitmap);
            }
            return bitmap;
        }

        @Override
        public void onError(Call call, Exception e) {
            // A failed request shows the placeholder and caches nothing.
            view.setImageResource(placeholderResId);
        }

        @Override
        public void onResponse(Object o) {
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
}
