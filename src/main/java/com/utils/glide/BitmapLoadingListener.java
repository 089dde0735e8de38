package com.utils.glide;

import android.graphics.Bitmap;

/**
 * Result of GlideMgtUtil.loadBitmap: the decoded bitmap, or an error.
 */
public interface BitmapLoadingListener {

	void onSuccess(Bitmap bitmap);

	/**
	 * Called for an empty URL and for a failed load; no bitmap is passed.
	 */
	void onError();
}
