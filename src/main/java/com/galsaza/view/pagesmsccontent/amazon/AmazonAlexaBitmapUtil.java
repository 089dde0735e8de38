/*
 * Decodes a drawable resource scaled down by powers of two until it fits the screen, in alpha-only
 * format, and returns it inside a WeakReference.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.galsaza.app.WAApplication;

import java.lang.ref.WeakReference;

public class AmazonAlexaBitmapUtil {
	public static WeakReference<Bitmap> decodeSampledBitmap(Resources res, int resId) {
		DisplayMetrics metrics = WAApplication.instance.getResources().getDisplayMetrics();
		int reqWidth = metrics.widthPixels;
		int reqHeight = metrics.heightPixels;

		int height = 1;
		int width = 1;
		int inSampleSize = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and does not
		// allocate the bitmap.
		BitmapFactory.decodeResource(res, resId, options);

		width = options.outWidth;
		height = options.outHeight;
		// Doubles until both sides fit. For example, 2160x3840 on a 1080x1920 screen: 1 fails on
		// height, and 2 gives exactly 1080x1920 and stops.
		while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
			inSampleSize = inSampleSize * 2;
		}

		options.inJustDecodeBounds = false;
		// The computed inSampleSize is applied to the real decode.
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		return new WeakReference<Bitmap>(BitmapFactory.decodeResource(res, resId, options));
	}
}
