/*
 * Plays a looping frame animation on an ImageView by posting delayed runnables. Each runnable sets
 * one frame as the view's background and schedules the next, wrapping from lastFrameIndex back to
 * 0. frameResIds, imageView, lastFrameIndex and the duration fields must be set before a loop
 * starts.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class AmazonAlexaAnimUtil {
	private int[] frameResIds;
	private int defaultDuration;
	private int[] frameDurations;
	private int lastFrameIndex;
	private ImageView imageView;
	private long firstFrameDuration;
	private static boolean animationEnabled = true;
	
	private WeakReference<Bitmap> bitmapRef;

	/**
	 * Each frame's delay comes from frameDurations at the same index, and this loop has no stop
	 * condition.
	 */
	private void playFrameResource(final int frameIndex) {
		imageView.postDelayed(new Runnable() {
			public void run() {
				imageView.setBackgroundResource(frameResIds[frameIndex]);
				
				if (frameIndex == lastFrameIndex) {
					playFrameResource(0);
				} else {
					playFrameResource(frameIndex + 1);
				}
			}
		}, frameDurations[frameIndex]);
	}

	/**
	 * Frames are decoded one step at a time. The static animationEnabled flag is checked again
	 * before each step is scheduled, so clearing it ends every bitmap loop after the frame already
	 * pending.
	 */
	private void playBitmapFrame(final Context context, final int frameIndex) {
		if (animationEnabled) {
			imageView.postDelayed(new Runnable() {
				public void run() {
					imageView.setBackgroundDrawable(decodeFrame(context, frameResIds[frameIndex]));
					if (frameIndex == lastFrameIndex) {
						playBitmapFrame(context, 0);
					} else {
						playBitmapFrame(context, frameIndex + 1);
					}
				}
			}, (frameIndex == lastFrameIndex && firstFrameDuration > 0) ? firstFrameDuration : defaultDuration);
		}
	}

	private Drawable decodeFrame(Context context, int resId) {
		bitmapRef = AmazonAlexaBitmapUtil.decodeSampledBitmap(context.getResources(), resId);
		return new BitmapDrawable(bitmapRef.get());
	}
}
