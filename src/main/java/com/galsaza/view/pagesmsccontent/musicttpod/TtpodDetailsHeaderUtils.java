/*
 * Builds wide, blurred header images from a bitmap and shows them in an ImageView. Each
 * setBlurredImage overload scales the source to two fifths of WAApplication.instance.scanCount in
 * height and passes it to createBlurredHeader with scanCount as the width. It then posts the
 * result, or a fallback banner if anything failed, to the view on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.musicttpod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import com.views.view.images.FastBlur;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

public class TtpodDetailsHeaderUtils {

	Handler handler = new Handler();

	// Draws bm centred on a w x h canvas and fills both sides with blurred, darkened edge strips of bm.
	public static Bitmap createBlurredHeader(Bitmap bm, int w, int h) {
		int bmHeight = bm.getHeight();
		int bmWidth = bm.getWidth();

		int borderH = 500;
		// The side strips are one pixel wide whenever w is 1 or more.
		int borderWidth = 1 <= w ? 1 : w;

		bmHeight = bmHeight > borderH ? borderH : bmHeight;
		// The strips are the first and last pixel columns of bm, cut to its top 500 rows;
		// stretched over each margin, they carry the picture's edge colours outward.
		Bitmap sourceLeft = Bitmap.createBitmap(bm, 0, 0, borderWidth, bmHeight);

		Bitmap sourceRight = Bitmap.createBitmap(bm, bmWidth - 1, 0, borderWidth,
				bmHeight);

		Bitmap r;
		h = h > borderH ? borderH : h;
		r = Bitmap
				.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(r);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		// This is the rounded margin width: w=1080 and bmWidth=600 give 480/2.0+0.5 = 240, so the
		// margins span x 0–240 and 840–1080.
		int illustrationW = (int) ((w - bmWidth) / 2.0 + 0.5);

		RectF rectLeft = new RectF(0, 0, illustrationW, h);
		RectF rectRight = new RectF(w - illustrationW, 0, w, h);

		Bitmap illustrationLeft = FastBlur
				.doBlur(sourceLeft, 40, false);

		Bitmap illustrationRight = FastBlur.doBlur(sourceRight, 40,
				false);

		canvas.drawBitmap(illustrationLeft, null, rectLeft, null);
		canvas.drawBitmap(illustrationRight, null, rectRight, null);

		// Both overlays come before bm is drawn, so only the margins are darkened.
		canvas.drawARGB(160, 0, 0, 0);
		canvas.drawARGB(10, 0, 0, 0);
		canvas.drawBitmap(bm, illustrationW, 0, null);

		if (!sourceLeft.isRecycled()) {
			sourceLeft.recycle();
		}

		if (!sourceRight.isRecycled()) {
			sourceRight.recycle();
		}

		if (!illustrationLeft.isRecycled()) {
			illustrationLeft.recycle();
		}

		if (!illustrationRight.isRecycled()) {
			illustrationRight.recycle();
		}
		return r;
	}

	public static void setBlurredImage(final ImageView iv, final Bitmap bm) {
		Bitmap target = null;

		try {

			int max = WAApplication.instance.scanCount;
			// A scanCount of 1080 gives height 432, and scaling keeps the aspect ratio, so a
			// 500x500 bitmap becomes 432x432.
			int maxHeight = WAApplication.instance.scanCount * 2 / 5;
			int maxWidth = WAApplication.instance.scanCount;
			Bitmap tmp = Bitmap.createScaledBitmap(bm, bm.getWidth()
					* maxHeight / bm.getHeight(), maxHeight, true);

			target = createBlurredHeader(tmp, maxWidth, maxHeight);

			// Scaling can return bm itself when the size already matches, so this check stops the
			// caller's bitmap from being recycled.
			if (tmp != bm && !tmp.isRecycled()) {
				tmp.recycle();
			}

		} catch (Throwable e) {
			// Any failure, such as a zero-height bm, leaves target null, and the UI step then
			// shows the fallback banner.
			e.printStackTrace();
		} finally {
			if (iv == null)
				return;
			// An ImageView may only be changed on the UI thread, so the result is posted through
			// the view's Activity.
			final Bitmap b = target;
			((Activity) iv.getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (b != null) {
							iv.setScaleType(ImageView.ScaleType.CENTER);
							iv.setImageBitmap(b);
						} else {
							BigPictureLoader.loadImage(iv, null,
									R.drawable.global_banner);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						BigPictureLoader.loadImage(iv, null, R.drawable.global_banner);
					}
				}
			});

		}
	}

	/**
	 * This behaves like the two-argument overload but applies the given scaleType instead of
	 * CENTER.
	 */
	public static void setBlurredImage(final ImageView iv, final Bitmap bm,
			final ImageView.ScaleType scaleType) {
		Bitmap target = null;
		try {

			int max = WAApplication.instance.scanCount;
			int maxHeight = WAApplication.instance.scanCount * 2 / 5;
			int maxWidth = WAApplication.instance.scanCount;
			Bitmap tmp = Bitmap.createScaledBitmap(bm, bm.getWidth()
					* maxHeight / bm.getHeight(), maxHeight, true);

			target = createBlurredHeader(tmp, maxWidth, maxHeight);

			if (tmp != bm && !tmp.isRecycled()) {
				tmp.recycle();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (iv == null)
				return;
			final Bitmap b = target;
			((Activity) iv.getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (b != null) {
							iv.setScaleType(scaleType);
							iv.setImageBitmap(b);
						} else {
							BigPictureLoader.loadImage(iv, null,
									R.drawable.global_banner);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						BigPictureLoader.loadImage(iv, null, R.drawable.global_banner);
					}
				}
			});

		}
	}

}
