package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with two box passes per axis, close to a Gaussian blur.
 */
public class FastBlur {

	private static final int DEFAULT_RADIUS = 20;

	private FastBlur() {
	}

	/** Blurs a scaled-down copy with the default radius; the source is left alone. */
	public static Bitmap blur(Bitmap source, Context context) {
		if (source == null)
			return null;
		// Works at a quarter of the size, at least 1 px. For example, 1000x600 becomes 250x150,
		// and the radius 20/4+1 = 6 fits that scale.
		int w = Math.max(1, source.getWidth() / 4), h = Math.max(1, source.getHeight() / 4);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		// The scaled bitmap may be written in place only if it is a new one. When
		// createScaledBitmap hands back the source itself, a copy is made.
		return doBlur(small, DEFAULT_RADIUS / 4 + 1, small != source);
	}

	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		return doBlur(source, radius, canReuseInBitmap);
	}

	/**
	 * Blurs with the given radius; when canReuseInBitmap is true the source (if mutable) is written in
	 * place, otherwise a copy is returned.
	 */
	public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
		if (source == null)
			return null;
		Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source
				: source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the copy unblurred.
		if (radius < 1 || bitmap == null)
			return bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows into tmp, then columns back into pix. Two passes bring the result
		// close to a Gaussian.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, rr = 0, g = 0, b = 0;
			// The first window sums 2r+1 pixels, with the edge pixel repeated where the window
			// runs past the line.
			for (int i = -r; i <= r; i++) {
				int p = in[index(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
				a += p >>> 24;
				rr += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			int div = 2 * r + 1;
			for (int i = 0; i < len; i++) {
				// Writes the window average, then slides the window: the pixel at i-r leaves and
				// the one at i+r+1 enters, both clamped to the line. With r = 6 the divisor is 13.
				out[index(line, i, w, horizontal)] = (int) ((a / div) << 24 | (rr / div) << 16 | (g / div) << 8 | (b / div));
				int pOut = in[index(line, Math.max(0, i - r), w, horizontal)];
				int pIn = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
