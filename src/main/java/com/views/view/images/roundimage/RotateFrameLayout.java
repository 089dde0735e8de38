/*
 * Square FrameLayout that holds one centred RoundImageView and spins itself with a
 * Rotate3dAnimation started in both constructors, with rotation enabled. onMeasure shrinks the
 * layout to a square on its shorter side and sizes the child from that radius. onLayout moves the
 * animation's pivot to the new centre, because the pivot built during construction is 0,0.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class RotateFrameLayout extends FrameLayout {


	RoundImageView mRoundImageView = null;

	private int mWidth = 0;
	private int mRadius = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		
		
		// Example: measured 300 by 400 gives mWidth 300 and mRadius 150.
		mWidth = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
		mRadius = mWidth / 2;
		setMeasuredDimension(mWidth, mWidth);
		
		if(mRoundImageView!=null){
			// With radius 150, 150*7/12 truncates to 87, so D = 2*(6+87) = 186. The params are
			// reassigned only when D changes, which avoids repeated layout requests.
			int D=2*(6+mRadius*7/12);
			if(params.width!=D){
				params.width = D;
				params.height = D;
				mRoundImageView.setLayoutParams(params);
			}
		}
		

	}

	public RotateFrameLayout(Context context) {
		super(context);
		init(context);
		initializeCircleView();
	}

	public RotateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initializeCircleView();
	}

	LayoutParams params;
	
	private void init(Context context) {

		removeAllViews();

		mRoundImageView = new RoundImageView(context);
		mRoundImageView.setType(0);
		addView(mRoundImageView);
		
		// Width and height are still 0 during construction, so the child starts at 0 by 0 until
		// onMeasure resizes it.
		params = new LayoutParams(getWidth(), getHeight());
		params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		mRoundImageView.setLayoutParams(params);

	}

	public RoundImageView getRoundImageView() {
		return mRoundImageView;
	}

	final long DEFAULT_DURATION = 25000;
	final Interpolator sInterpolator = new LinearInterpolator() {
		public float getInterpolation(float input) {
			return input;
		}
	};

	/**
	 * Runs from the constructors, so the centre passed to the animation is 0,0 until onLayout sets
	 * it.
	 */
	public RotateFrameLayout initializeCircleView() {
		d3 = makeD3Animation((View) this, DEFAULT_DURATION);
		clearAnimation();
		startAnimation(d3);
		setEnableRotate(true);
		return this;
	}

	Rotate3dAnimation d3;

	/**
	 * delay becomes the duration; a repeat count of -1 repeats forever.
	 */
	public Rotate3dAnimation makeD3Animation(View view, long delay) {
		final float centerX = (view.getRight() - view.getLeft()) / 2;
		final float centerY = (view.getBottom() - view.getTop()) / 2;
		Rotate3dAnimation rotation = new Rotate3dAnimation(-0f, -360, centerX, centerY, 0f, true);
		rotation.setDuration(delay);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(-1);
		rotation.setFillAfter(true);
		return rotation;
	}

	public RotateFrameLayout setEnableRotate(boolean b) {
		if (d3 != null) {
			d3.setRotateEnabled(b);
		}
		return this;
	}

	public boolean isEnableRotate() {
		if (d3 != null) {
			return d3.isRotateEnabled();
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when this call turns rotation on.
	 */
	public boolean toggleRotate() {
		boolean result = false;
		if (d3 != null) {
			if (d3.isRotateEnabled()) {
				setEnableRotate(false);
			} else {
				setEnableRotate(true);
				result = true;
			}
		} else {
			return false;
		}
		return result;
	}

	private int centerX = 0;
	private int centerY = 0;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Centre in the layout's own coordinates, e.g. bounds 0..300 give 150.
			int center_x = (right - left) / 2;
			int center_y = (bottom - top) / 2;
			if (centerX != center_x || centerY != center_y) {
				centerX = center_x;
				centerY = center_y;
				if (d3 != null) {
					d3.setCenter(centerX, centerY);
				}
			}
			if(mRoundImageView!=null){
			}
			
		}
	}

	
}
