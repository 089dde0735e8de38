package com.baidu.duer.net.image;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;

/**
 * 图片尺寸与采样率计算。
 */
public class ImageUtils {

    /**
     * Reads only the bounds; the stream is marked first so that it can be reset afterwards.
     */
    public static int[] getImageSize(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes no pixels; only outWidth and outHeight are filled, and both are -1 when the
        // stream cannot be decoded.
        options.inJustDecodeBounds = true;
        if (is.markSupported()) {
            // The mark allows any number of bytes to be read before a reset, but the reset is left
            // to the caller, who must do it before decoding the stream again.
            is.mark(Integer.MAX_VALUE);
        }
        BitmapFactory.decodeStream(is, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Width and height of the view, falling back to its layout params and then the screen.
     */
    public static int[] getImageViewSize(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the screen size as
        // well.
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (width <= 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new int[]{width, height};
    }

    /**
     * Largest power of two that keeps the image at least as big as the view, e.g. 800x600 into
     * 200x150 gives 4.
     */
    public static int calculateInSampleSize(int[] imageSize, int[] viewSize) {
        int inSampleSize = 1;
        int width = imageSize[0];
        int height = imageSize[1];
        int reqWidth = viewSize[0];
        int reqHeight = viewSize[1];
        // An image no larger than the view in either dimension keeps 1.
        if (width > reqWidth || height > reqHeight) {
            // Both halved dimensions must stay at least the requested size, e.g. 1000x500 into
            // 300x300 stays at 1 because halving would make the height 250.
            while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
