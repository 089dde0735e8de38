/*
 * Builds an exit animation that slides the view 600 pixels down while fading it out, with the fade
 * lasting one and a half times the slide's duration.
 */
package com.actionbarsherlock.internal.dialog.effects.exit;

import android.view.View;

import com.actionbarsherlock.internal.dialog.effects.BaseEffects;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

public class SlideBottomOut extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		this.getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", new float[]{0f,600f}).setDuration(this.mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[]{1f,0f}).setDuration(this.mDuration * 3/2)
				);
	}
	
}
