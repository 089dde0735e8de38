/*
 * Draws a centered bar in the paint color, whose width comes either from a volume percentage or
 * from a timer-driven animation, with half of a bitmap drawn as an 80-pixel cap at each end.
 * setVolume shows a static bar. updateAnim starts a Timer that steps perIndex every 30 ms and
 * posts redraws until stopAnim clears both modes. onDraw checks the animation flag before the
 * volume flag. perIndex, bBack and mAnimCount change on the timer thread and are read in onDraw.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeWaveView extends View {
	
	Paint mPaintV = new Paint();
	Paint mPaintF = new Paint();
	int mPaintColor = 0;
	int mVolume = 0;
	boolean bAnim = false;
	Timer mTimer = null;
	/**
	 * Timer period in milliseconds.
	 */
	int mRefreshTime = 30;
	/**
	 * One tenth of the view width, so the animated bar is deltWidth * perIndex wide.
	 */
	int deltWidth = 0;
	int perIndex;
	boolean bBack = false;
	boolean bStop = false;
	int mAnimCount = 0;
	/**
	 * Static, so every instance shares it; updateAnim sets it to 1 or 3.
	 */
	static int TotalAnimCount = 3;
	int leftV;
	int rightV;
	
	Bitmap mBitmap;
	
	boolean bSendVolume = false;
	/**
	 * perIndex reaching this value turns the animation back toward 0.
	 */
	final static int PointCount = 11;
	
	public VolumeWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}		
	
	public VolumeWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VolumeWaveView(Context context) {
		super(context);
	}
	
	/**
	 * Volume is a percent of the view width: width 400 at volume 50 gives a bar from 100 to 300.
	 */
	public void setVolume(int nVolume)
	{
		mVolume = nVolume;
		bSendVolume = true;
		invalidate();
	}
	
	public void setPaintColor(int color)
	{
		mPaintColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		mPaintV.setColor(mPaintColor);
		mPaintV.setAlpha(255);
		mPaintV.setTypeface(Typeface.DEFAULT);
		mPaintV.setAntiAlias(true);
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		if(bAnim)
		{
			// Width 400 gives deltWidth 40; at perIndex 5 the bar spans 200 pixels, from 100 to
			// 300.
			leftV = (viewWidth - deltWidth * perIndex)/2;
			rightV = leftV + deltWidth * perIndex;
			canvas.drawRect(leftV, 0, rightV, viewHeight, mPaintV);
			drawMohu(canvas, leftV, rightV);
		}
		else if(bSendVolume)
		{
			int leftV = (viewWidth - viewWidth * mVolume / 100)/2;
			int rightV = leftV + viewWidth * mVolume / 100;
			
			canvas.drawRect(leftV, 0, rightV, viewHeight, mPaintV);
			drawMohu(canvas, leftV, rightV);
		}
		else
		{
			// A zero-size rectangle, so nothing visible is drawn.
			canvas.drawRect(0, 0, 0, 0, mPaintV);
		}
	}
	
	private void drawMohu(Canvas canvas, int left, int right)
	{
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		// Caps are skipped only when the bar has collapsed to the center.
		if(left != viewWidth / 2 || right != viewWidth / 2)
		{
			// Loaded once and cached for later frames.
			if(mBitmap == null){
				mBitmap = ((BitmapDrawable)WAApplication.instance.getResources().getDrawable(R.drawable.jam_i_alexa)).getBitmap();
			} 
			// The bitmap's left half is stretched into the 80 pixels left of the bar, and its
			// right half into the 80 pixels right of it.
			Rect srcRect = new Rect(0, 0, mBitmap.getWidth()/2, mBitmap.getHeight());
			Rect dstRect = new Rect(left - 80, 0, left, viewHeight);
			
			Rect srcRect2 = new Rect(mBitmap.getWidth()/2, 0, mBitmap.getWidth(), mBitmap.getHeight());
			Rect dstRect2 = new Rect(right, 0, right + 80, viewHeight);
			
			canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaintV);
			canvas.drawBitmap(mBitmap, srcRect2, dstRect2, mPaintV);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		return super.dispatchTouchEvent(event);
	}

	/**
	 * With _bStoping true the bar shrinks from its current perIndex and stops at 0 after one
	 * cycle; otherwise it restarts at 0 and grows to 10 and back three times.
	 */
	public void updateAnim(boolean _bStoping)
	{
		bAnim = true;
		bSendVolume = false;
		bStop = _bStoping;
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		// Depends on layout being done; a width of 0 gives deltWidth 0 and an empty bar.
		deltWidth = getWidth()/10;
		mAnimCount = 0;
		
		if(bStop)
		{
			TotalAnimCount = 1;
		}
		else
		{
			TotalAnimCount = 3;
			bBack = false;
			perIndex = 0;
		}
		
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// postInvalidate is used because this runs on the Timer thread, not the UI thread.
				postInvalidate();
				
				if(bStop)
				{
					perIndex--;
				}
				else if(bBack)
				{
					perIndex--;
				}
				else
				{
					perIndex++;
				}
				
				// Going up, perIndex runs 1 to 10; on reaching 11 it is set back to 10 and
				// reverses, and each return to 0 counts one cycle.
				if(perIndex >= PointCount){
					perIndex = 10;
					bBack = true;
				}else if(perIndex <= 0){
					perIndex = 0;
					mAnimCount++;
					bBack = false;
				}
				
				if(mAnimCount >= TotalAnimCount)
				{
					stopAnim();
				}
			}
		}, 0, mRefreshTime);
		
	}
	
	/**
	 * Clears both modes, so onDraw draws nothing until the next setVolume or updateAnim.
	 */
	private void stopAnim()
	{
		bAnim = false;
		bSendVolume = false;
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		postInvalidate();
	}
}
