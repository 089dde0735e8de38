/*
 * Sets imageView to the default music artwork drawable when run; imageView must be assigned first.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.widget.ImageView;

import com.galsaza.R;

class SetDefaultImageTask implements Runnable {
	ImageView imageView;

	@Override
	public void run() {
		imageView.setImageResource(R.drawable.sourcemanage_mymusic_001);
	}

}
