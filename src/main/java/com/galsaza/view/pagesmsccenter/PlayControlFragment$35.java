package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;

import com.galsaza.R;

/**
 * Shows the bitmap in the middle image, or the default artwork when the bitmap is null.
 */
class PlayControlFragment$35 implements Runnable {
	Bitmap bitmap;
	PlayControlFragment fragment;

	@Override
	public void run() {
		if (bitmap == null) {
			fragment.middleImage
					.setImageResource(R.drawable.audioplay_playhome_002);
		} else {
			fragment.middleImage.setImageBitmap(bitmap);
		}
	}
}
