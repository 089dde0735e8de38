package com.views.view.images.roundimage;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through the centre, from one angle to another, pushed back by
 * depthZ (growing towards the middle of the turn when reverse is false, shrinking when true). It can be
 * paused with setRotateEnabled(false): the angle is held and the turn resumes from there.
 */
public class Rotate3dAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private float centerX;
	private float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;
	private boolean rotateEnabled = true;
	/** Progress (0..1 of one turn) reached so far, advanced only while enabled. */
	private float progress;
	/**
	 * -1 means no frame seen yet. The first frame only records its time.
	 */
	private float lastTime = -1;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	public void setCenter(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void setRotateEnabled(boolean enabled) {
		rotateEnabled = enabled;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// While disabled, lastTime still follows the clock, so resuming continues without a jump.
		if (lastTime >= 0 && rotateEnabled) {
			float delta = interpolatedTime - lastTime;
			if (delta < 0)
				delta += 1;
			// Wrapping at 1 keeps the turn running over repeats instead of stopping at toDegrees.
			progress = (progress + delta) % 1f;
		}
		lastTime = interpolatedTime;
		float degrees = fromDegrees + (toDegrees - fromDegrees) * progress;
		Matrix matrix = t.getMatrix();
		camera.save();
		if (reverse)
			camera.translate(0, 0, depthZ * progress);
		else
			camera.translate(0, 0, depthZ * (1 - progress));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// These move the pivot from the top-left corner to the centre: shift to the origin,
		// rotate, shift back.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
