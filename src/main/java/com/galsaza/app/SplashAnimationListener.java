/*
 * Calls enterMainScreen on the Splash2Activity held in its activity field when the animation ends;
 * that field must be set first.
 */
package com.galsaza.app;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {

	Splash2Activity activity;

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.enterMainScreen();
	}
}
