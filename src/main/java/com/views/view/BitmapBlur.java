/*
 * Blurs a bitmap by running six rounds of a horizontal and a vertical sliding-window box blur,
 * then one fractional tent pass in each direction. Each pass reads rows and writes them
 * transposed. Calling a pass twice, with width and height swapped, returns the pixels to their
 * normal layout in the first array. The two int arrays are reused as ping-pong buffers for every
 * pass.
 */
package com.views.view;

import android.graphics.Bitmap;

public class BitmapBlur {
	/**
	 * The box passes truncate the radii to int. Only a fractional part would change tentBlur, and
	 * with 3.0 it leaves pixels as they are.
	 */
	private static float horizontalRadius = 3;
	private static float verticalRadius = 3;
	private static int iterations = 6;

	public static Bitmap blur(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		// The arrays, the output and the getPixels read all use width-1 by height-1, so the last
		// column and row are dropped. A one-pixel-wide or one-pixel-tall input gives a zero
		// dimension, which Bitmap.createBitmap rejects.
		int[] inPixels = new int[(width - 1) * (height - 1)];
		int[] outPixels = new int[(width - 1) * (height - 1)];
		Bitmap output = Bitmap.createBitmap(width - 1, height - 1,
				Bitmap.Config.ARGB_8888);
		original.getPixels(inPixels, 0, width - 1, 0, 0, width - 1,
				height - 1);
		for (int i = 0; i < iterations; i++) {
			BitmapBlur.boxBlur(inPixels, outPixels, width - 1, height - 1,
					horizontalRadius);
			BitmapBlur.boxBlur(outPixels, inPixels, height - 1, width - 1,
					verticalRadius);
		}
		BitmapBlur.tentBlur(inPixels, outPixels, width - 1, height - 1,
				horizontalRadius);
		BitmapBlur.tentBlur(outPixels, inPixels, height - 1, width - 1,
				verticalRadius);
		output.setPixels(inPixels, 0, width - 1, 0, 0, width - 1, height - 1);
		return output;
	}

	private static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}

	// Box blur of each row; the output is written transposed
	private static void boxBlur(int[] inPixels, int[] outPixels, int width,
			int height, float hRadius) {
		int r = (int) hRadius;
		int ti, li, ri;
		int aoutsum, routsum, goutsum, boutsum, ainsum, rinsum, ginsum, binsum;
		// Lookup table that divides a channel sum by the window size 2r+1. Sums never exceed
		// 255*(2r+1), so they always fit; with r=3, a sum of 1400 over seven pixels maps to 200.
		int[] dv = new int[256 * (r * 2 + 1)];
		for (int i = 0; i < 256 * (r * 2 + 1); i++) {
			dv[i] = (i / (r * 2 + 1));
		}
		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			aoutsum = routsum = goutsum = boutsum = 0;
			ti = y;
			// Seeds the window sum with indexes clamped to the row, so edge pixels repeat: at x=0
			// with r=3, pixel 0 is counted four times.
			for (int i = -r; i <= r; i++) {
				int tpixels = inPixels[inIndex + clamp(i, 0, width - 1)];
				int ta = (tpixels >> 24) & 0xff;
				int tr = (tpixels >> 16) & 0xff;
				int tg = (tpixels >> 8) & 0xff;
				int tb = (tpixels) & 0xff;
				aoutsum += ta;
				routsum += tr;
				goutsum += tg;
				boutsum += tb;
			}
			for (int x = 0; x < width; x++) {
				outPixels[ti] = (dv[aoutsum] << 24) | (dv[routsum] << 16)
						| (dv[goutsum] << 8) | dv[boutsum];
				// After writing, the window slides one step by adding the clamped pixel at x+r+1
				// and subtracting the clamped pixel at x-r, so each sum stays over exactly 2r+1
				// samples.
				ri = x + r + 1;
				if (ri > width - 1)
					ri = width - 1;
				li = x - r;
				if (li < 0)
					li = 0;
				ri += inIndex;
				li += inIndex;
				ainsum = (inPixels[ri] >> 24) & 0xff;
				rinsum = (inPixels[ri] & 0xff0000) >> 16;
				ginsum = (inPixels[ri] & 0x00ff00) >> 8;
				binsum = inPixels[ri] & 0x0000ff;
				aoutsum = aoutsum - ((inPixels[li] >> 24) & 0xff) + ainsum;
				routsum = routsum - ((inPixels[li] & 0xff0000) >> 16) + rinsum;
				goutsum = goutsum - ((inPixels[li] & 0x00ff00) >> 8) + ginsum;
				boutsum = boutsum - (inPixels[li] & 0x0000ff) + binsum;
				ti += height;
			}
			inIndex += width;
		}
	}

	// Blends the fractional part of the radius; the output is written transposed
	private static void tentBlur(int[] inPixels, int[] outPixels, int width,
			int height, float radius) {
		int t = (int) radius;
		float y;
		float f = radius - t;
		// The centre is weighted 1 and each neighbour f, normalised by 1+2f. With radius 3.5,
		// f=0.5 and y=0.5, so out=(centre+(left+right)/2)/2; the first and last pixel of a row are
		// copied unchanged.
		y = 1 / (1 + (f + f));
		int oi1, oi2;
		int inIndex = 0;
		for (int y1 = 0; y1 < height; y1++) {
			int ta, tr, tg, tb;
			int outIndex = y1;
			outPixels[outIndex] = inPixels[0 + inIndex];
			outIndex += height;
			for (int x1 = 1; x1 < width - 1; x1++) {
				oi1 = x1 + inIndex - 1;
				oi2 = x1 + inIndex + 1;
				ta = (((inPixels[oi1] >> 24) & 0xff) + ((inPixels[oi2] >> 24) & 0xff));
				tr = (((inPixels[oi1] >> 16) & 0xff) + ((inPixels[oi2] >> 16) & 0xff));
				tg = (((inPixels[oi1] >> 8) & 0xff) + ((inPixels[oi2] >> 8) & 0xff));
				tb = ((inPixels[oi1] & 0xff) + (inPixels[oi2] & 0xff));

				ta = (int) (ta * f) + ((inPixels[(x1 + inIndex)] >> 24) & 0xff);
				tr = (int) (tr * f) + ((inPixels[(x1 + inIndex)] >> 16) & 0xff);
				tg = (int) (tg * f) + ((inPixels[(x1 + inIndex)] >> 8) & 0xff);
				tb = (int) (tb * f) + ((inPixels[(x1 + inIndex)]) & 0xff);
				outPixels[outIndex] = ((int) (ta * y) << 24)
						| ((int) (tr * y) << 16) | ((int) (tg * y) << 8)
						| ((int) (tb * y));
				outIndex += height;
			}
			outPixels[outIndex] = inPixels[width - 1 + inIndex];
			inIndex += width;
		}
	}

}
