/*
 * ImageView that spins itself endlessly with a Rotate3dAnimation from 0 to -360 degrees, one turn
 * per 25000 ms at constant speed. Call initializeCircleView to create and start the animation;
 * before that, the rotate methods do nothing and report false. onLayout moves the pivot whenever
 * the size changes, because makeD3Animation takes the centre from the bounds at call time, which
 * are zero before layout.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class Rotate3dImageView extends ImageView{

	Rotate3dAnimation d3;
	public Rotate3dImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public Rotate3dImageView(Context context) {
		this(context, null);
	}
	final long DEFAULT_DURATION=25000;
	final Interpolator sInterpolator = new LinearInterpolator() {
		public float getInterpolation(float input) {
			return input;
		}
	};
	Context context;

	public Rotate3dImageView initializeCircleView() {
		d3 = makeD3Animation((View) this, DEFAULT_DURATION);
		clearAnimation();
		startAnimation(d3);
		return this;
	}

	/**
	 * delay is used as the duration. Width 200 gives a centre x of 100; before layout the centre
	 * is 0,0. A repeat count of -1 repeats forever.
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
	public Rotate3dImageView setEnableRotate(boolean b){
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
