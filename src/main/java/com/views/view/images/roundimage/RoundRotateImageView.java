/*
 * RoundImageView that can spin endlessly with a Rotate3dAnimation from 0 to -360 degrees, one turn
 * per 25000 ms. Call initializeCircleView to create and start the animation; until then, enabling,
 * checking or toggling rotation does nothing and reports false. onLayout moves the pivot to the
 * new centre after each size change, since the initial centre comes from the bounds at call time.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RoundRotateImageView extends RoundImageView{

	Rotate3dAnimation d3;
	
	public RoundRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public RoundRotateImageView(Context context) {
		super(context);
	}
	final long DEFAULT_DURATION=25000;
	final Interpolator sInterpolator = new LinearInterpolator() {
		public float getInterpolation(float input) {
			return input;
		}
	};
	
	public RoundRotateImageView initializeCircleView() {
		
		d3 = makeD3Animation((View) this, DEFAULT_DURATION);
		clearAnimation();
		startAnimation(d3);
		return this;
	}

	/**
	 * delay is the duration of one turn. Width 120 gives a centre x of 60; a repeat count of -1
	 * repeats forever.
	 */
	public Rotate3dAnimation makeD3Animation(View view, long delay) {
		final float centerX = (view.getRight() - view.getLeft()) / 2;
		final float centerY = (view.getBottom() - view.getTop()) / 2;
		Rotate3dAnimation rotation = new Rotate3dAnimation(-0f, -360, centerX,
				centerY, 0f, true);
		rotation.setDuration(delay);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(-1);
		rotation.setFillAfter(true);
		return rotation;
	}
	public RoundRotateImageView setEnableRotate(boolean b){
		if(d3!=null){
			d3.setRotateEnabled(b);
		}
		return this;
	}
	public boolean isEnableRotate(){
		if(d3!=null){
			return d3.isRotateEnabled();
		}else{ 
			return false;
		}
	}

	/**
	 * Returns true only when this call turns rotation on; false when it turns it off or no
	 * animation exists.
	 */
	public boolean toggleRotate() { 
		boolean result=false;
		if(d3!=null){
			if(d3.isRotateEnabled()){
				setEnableRotate(false);
			}else{
				setEnableRotate(true);
				result=true;
			}
		}else{
			return false;
		}
		return result;
	} 
	private int centerX=0;
	private int centerY=0;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(changed){
			int center_x = (right - left) / 2;
			int center_y = (bottom - top) / 2;
			if(centerX!=center_x||centerY!=center_y){
				centerX=center_x;
				centerY=center_y;
				if(d3!=null){
					d3.setCenter(centerX, centerY);
				}
			}
		}
		
	}
	
}
