package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.baidu.duer.net.image.cache.DoubleCache;
import com.baidu.duer.net.image.cache.ImageCache;
import com.baidu.duer.net.utils.CloseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ImageLoder {

    public static ImageLoder instance = null;
    ImageCache cache = new DoubleCache();

    /**
     * 根据网络或本地图片流生成相应于Imageview大小的缩略图片
     * 避免OOM
     */
    final Bitmap decodeBitmap(Response response, ImageView view, String url) {
        Bitmap decodedBitmap = null;
        BitmapFactory.Options options = null;
        InputStream is = null;
        try {
            is = response.body().byteStream();
            // 获得图片的宽高
            int[] bitmapSizeArray = ImageUtils.getImageSize(is);
            int inSampleSize = ImageUtils.calculateInSampleSize(bitmapSizeArray, ImageUtils.getImageViewSize(view));
            try {
                // reset only works if the stream supports mark; otherwise the image is downloaded
                // a second time with a new request.
                is.reset();  //流重置
            } catch (IOException e) {
                is = OkHttpUtils.d().a(url).a().c().body().byteStream();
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

}
