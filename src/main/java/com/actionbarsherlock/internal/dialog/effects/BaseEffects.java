package com.actionbarsherlock.internal.dialog.effects;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

/**
 * A dialog entry or exit effect: getAnimatorSet() is the set the effect fills in
 * setupAnimation(View), field mDuration its duration in milliseconds; start(View) resets the view
 * and plays the set.
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;

	protected long mDuration = DURATION;
	private final AnimatorSet animatorSet = new AnimatorSet();

	/** Animators that play together. */
	public static class AnimatorSet {
		private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

		public void playTogether(ObjectAnimator... animators) {
			android.animation.Animator[] all = new android.animation.Animator[animators.length];
			for (int i = 0; i < animators.length; i++)
				all[i] = animators[i].animator();
			set.playTogether(all);
		}

		void start() {
			set.start();
		}
	}

	/**
	 * Called by start(View) after the view is reset; it fills getAnimatorSet(), which start then
	 * plays.
	 */
	protected abstract void setupAnimation(View view);

	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}

	/**
	 * The view is reset to full alpha and zero translation before setupAnimation runs, so an
	 * effect always starts from the same state even if an earlier effect left the view faded or
	 * moved.
	 */
	public void start(View view) {
		view.setAlpha(1f);
		view.setTranslationX(0);
		view.setTranslationY(0);
		setupAnimation(view);
		animatorSet.start();
	}
}
