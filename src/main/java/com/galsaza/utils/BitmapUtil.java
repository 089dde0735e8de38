package com.galsaza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Decoding of large drawables without running out of memory, and sizing of image views to them.
 */
public class BitmapUtil {

    /**
     * Decodes the drawable, scaled down by powers of two until it fits the screen; null when it
     * can't be decoded.
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            DisplayMetrics metrics = res.getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            int sample = 1;
            // Doubles while the next halving still covers the screen in both directions. 4320x7680
            // on 1080x1920 gives 4, since halving again would leave 540 < 1080.
            while (options.outWidth / (sample * 2) >= metrics.widthPixels
                    && options.outHeight / (sample * 2) >= metrics.heightPixels)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sizes the view to the bitmap's aspect ratio: as wide as the screen, but at most maxHeightRatio
     * of the screen height. A null bitmap or view leaves the view as it is.
     */
    public static void fitImageView(ImageView view, Bitmap bitmap, float maxHeightRatio) {
        if (view == null || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            return;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Integer math keeps the ratio: an 800x600 bitmap on a 1080-wide screen gives 810.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        int maxHeight = (int) (metrics.heightPixels * maxHeightRatio);
        // A ratio of 0 or less gives maxHeight 0, which means no cap.
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
            width = height * bitmap.getWidth() / bitmap.getHeight();
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without layout params yet gets new ones.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
