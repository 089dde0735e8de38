package com.galsaza.view.pagesmsccontent.musicttpod;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Puts a large picture resource (banner, background, default cover) into an ImageView, decoded
 * down-sampled to about the screen size so that big images don't exhaust memory. A null context
 * means the view's own. Resources that are no bitmap (shapes, colours) are set as they are.
 * The other names are the forms the screens call it by; they all do the same.
 */
public class BigPictureLoader {

    /**
     * Null view or resource id 0 does nothing. The aliases below all end here, so a change applies
     * to every caller.
     */
    public static void loadResource(ImageView iv, Context context, int resId) {
        if (iv == null || resId == 0)
            return;
        Context ctx = context != null ? context : iv.getContext();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the picture size without allocating pixels. Resources
            // that are no bitmap report no size and are set unchanged.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                iv.setImageResource(resId);
                return;
            }
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // At least 1, because a zero target would keep the loop below doubling until the int
            // overflows.
            int reqW = Math.max(1, dm.widthPixels), reqH = Math.max(1, dm.heightPixels);
            int sample = 1;
            // Halves while both sides stay at least the screen size. For a 4320x7680 picture on a
            // 1080x1920 screen this gives 2, then 4 (1080x1920), and stops before 8.
            while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH)
                sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            // Two bytes per pixel instead of four, with no alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
            // If the scaled decode fails, the view gets the resource the normal way.
            if (bm != null)
                iv.setImageBitmap(bm);
            else
                iv.setImageResource(resId);
        } catch (Throwable e) {
            // Any Throwable, including OutOfMemoryError, is only logged; the view keeps what it
            // showed before.
            e.printStackTrace();
        }
    }

    public static void load(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadImage(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadDrawable(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadDefault(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadDefaultImage(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void setDefaultImage(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void showPlaceholder(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadPlaceholder(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }

    public static void loadResourceImage(ImageView iv, Context context, int resId) {
        loadResource(iv, context, resId);
    }
}
