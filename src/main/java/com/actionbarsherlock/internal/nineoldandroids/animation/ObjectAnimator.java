package com.actionbarsherlock.internal.nineoldandroids.animation;

/**
 * Animates a property of an object, handed on to the platform ObjectAnimator.
 */
public final class ObjectAnimator {

	private final android.animation.ObjectAnimator animator;

	private ObjectAnimator(android.animation.ObjectAnimator animator) {
		this.animator = animator;
	}

	/**
	 * values follow the platform rule: a single value animates from the current property value to
	 * it.
	 */
	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public ObjectAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public void start() {
		animator.start();
	}

	/** The platform animator this one drives. */
	public android.animation.ObjectAnimator animator() {
		return animator;
	}
}
