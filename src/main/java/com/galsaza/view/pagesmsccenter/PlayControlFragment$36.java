package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * Applies loaded cover art. When there is no bitmap, Spotify mode picks its placeholder by the
 * current source name.
 */
class PlayControlFragment$36 implements Runnable {
	Bitmap bitmap;
	PlayControlFragment fragment;

	@Override
	public void run() {
		if (bitmap == null) {
			fragment.circleCover
					.setImageResource(R.drawable.audioplay_playhome_001);
			fragment.ihrImage.setImageResource(fragment.getPlaceholderRes());

			if (!fragment.isSpotify()) {
				fragment.showRotatingCover();
			} else {
				DeviceItem deviceItem = WAApplication.instance.currentDevice;
				// With no current device the method returns early, so updateBigCover is not
				// called.
				if (deviceItem == null)
					return;
				// The source name match ignores surrounding spaces and letter case.
				if (deviceItem.deviceInfoExt.getSourceName().trim()
						.toUpperCase().equals("SPOTIFY")) {
					fragment.middleImage
							.setImageResource(R.drawable.audioplay_playhome_001_spotify);
				} else {
					fragment.middleImage
							.setImageResource(R.drawable.audioplay_playhome_002);
				}
			}
		} else {
			if (fragment.isSpotify()) {
				fragment.middleImage.setImageBitmap(bitmap);
			} else {
				fragment.showRotatingCover();
			}
		}
		// Runs for both a null and a loaded bitmap, so the big cover always follows the latest
		// result.
		fragment.updateBigCover(bitmap);
	}
}
