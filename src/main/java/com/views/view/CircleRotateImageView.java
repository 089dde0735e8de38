/*
 * Shows a bitmap cropped to a circle and drawn rotated about the content centre, with an optional
 * animation toward a target angle. setImageBitmap only stores the bitmap. onDraw lazily scales and
 * masks it at twice the measured size and installs the result as the drawable. setOrientation
 * normalises the angle and plans a shortest-direction sweep at 360 degrees per second, and onDraw
 * advances that sweep each frame by invalidating until the target is reached.
 */
package com.views.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class CircleRotateImageView extends TwoStateImageView implements Rotatable {

	@SuppressWarnings("unused")
	private static final String TAG = "RotateImageView";
	private int mCurrentDegree = 0;
	private int mStartDegree = 0;
	private int mTargetDegree = 0;
	private boolean mClockwise = false, mEnableAnimation = false;
	private long mAnimationStartTime = 0;
	private long mAnimationEndTime = 0;
	private static final int ANIMATION_SPEED = 360;

	private Bitmap mBitmapBackup, mBitmapCircle;
	/**
	 * Chooses the sign of the canvas rotation; when false, positive degrees turn the image
	 * counterclockwise on screen.
	 */
	private boolean mClockWiseFlag = false;

	public void setClockWiseFlag(boolean mClockWiseFlag) {
		this.mClockWiseFlag = mClockWiseFlag;
	}

	public CircleRotateImageView(Context context) {
		this(context, null);
	}

	public CircleRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ----------這一段是利用Thread ----1-----
		new Thread() {
			@Override
			public void run() {
			}

		}.start();
	}

	public boolean isAnimationEnabled() {
		return this.mEnableAnimation;
	}

	/**
	 * Turning animation on resumes from progDegree; turning it off snaps straight to 0 with no
	 * sweep.
	 */
	public synchronized void enableAnimation(boolean animation) {
		if (animation)
			setOrientation(this.progDegree, animation);
		else
			setOrientation(0, animation);
	}

	protected int getDegree() {
		return mTargetDegree;
	}

	public void setOrientation(final int degree, boolean animation) {
		this.mEnableAnimation = animation;
		// Normalises to [0, 359], so -90 becomes 270 and 725 becomes 5; equal angles then compare
		// equal and skip the redraw.
		int degrees = (degree >= 0) ? (degree % 360) : (degree % 360 + 360);

		if (degrees != mTargetDegree) {
			mTargetDegree = degrees;
			if (this.mEnableAnimation) {

				mStartDegree = mCurrentDegree;

				mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

				// Example: current 350 and target 10 give -340, then 20, so the sweep is clockwise
				// and lasts 20*1000/360 = 55 ms. Current 10 and target 350 give 340, then -20, so
				// the sweep is counterclockwise.
				int diff = mTargetDegree - mCurrentDegree;
				diff = diff >= 0 ? diff : 360 + diff; // make it in range
														// [0, 359]
				// Make it in range [-179, 180]. That's the shorted distance
				// between the two angles
				diff = diff > 180 ? diff - 360 : diff;

				mClockwise = diff >= 0;
				mAnimationEndTime = mAnimationStartTime
						+ Math.abs(diff) * 1000 / ANIMATION_SPEED;
			} else {
				mCurrentDegree = mTargetDegree;
			}
			invalidate();
		}

	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		if (this.getMeasuredHeight() == 0 || this.getMeasuredWidth() == 0)
			return;

		// The circle is rebuilt only after setImageBitmap clears it. Any failure is printed, and
		// the view then draws whatever drawable it already has.
		if (mBitmapCircle == null) {
			try {
				if (mBitmapBackup != null) {
					mBitmapCircle = createCircleImage(createScaleImage(mBitmapBackup,
							getMeasuredWidth() * 2, getMeasuredHeight() * 2),
							Math.min(getMeasuredWidth() * 2,
									this.getMeasuredHeight() * 2));
					setImageDrawable(new BitmapDrawable(mBitmapCircle));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		Rect bounds = drawable.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;

		if (w == 0 || h == 0) {
			return; // nothing to draw
		}

		// Advances at the same rate as ANIMATION_SPEED: with mStartDegree 350 and a clockwise
		// sweep, 30 ms in gives 360, which wraps to 0. Once the end time passes, the angle snaps
		// to the target.
		if (mCurrentDegree != mTargetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < mAnimationEndTime) {
				int deltaTime = (int) (time - mAnimationStartTime);
				int degree = mStartDegree + (mClockwise ? deltaTime : -deltaTime)
						* 360 / 1000;
				degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				mCurrentDegree = degree;
				invalidate();
			} else {
				mCurrentDegree = mTargetDegree;
			}
		}

		int pleft = getPaddingLeft();
		int ptop = getPaddingTop();
		int pright = getPaddingRight();
		int pbottom = getPaddingBottom();

		int cWidth = getWidth() - pleft - pright;
		int cHeight = getHeight() - ptop - pbottom;

		int saveCount = canvas.getSaveCount();

		if (getScaleType() == ImageView.ScaleType.FIT_CENTER
				&& (cWidth < w || cHeight < h)) {
			float scale = Math.min((float) cWidth / (float) w, (float) cHeight
					/ (float) h);
			canvas.scale(scale, scale, (float) cWidth / 2, (float) cHeight / 2);
		}

		// Moves the origin to the content centre, rotates, then shifts back by half the drawable
		// so that the drawable's centre sits on the pivot.
		canvas.translate(pleft + cWidth / 2, ptop + cHeight / 2);
		if (mClockWiseFlag) {
			canvas.rotate(mCurrentDegree);
		} else {
			canvas.rotate(-mCurrentDegree);
		}
		canvas.translate(-w / 2, -h / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@SuppressLint("NewApi") 
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap hides the view but keeps the stored bitmap. Otherwise, clearing
		// mBitmapCircle makes the next onDraw rebuild the circle.
		if (bm == null) {
			this.setVisibility(View.GONE);
		} else {
			mBitmapBackup = bm;
			mBitmapCircle = null;
			this.setVisibility(View.VISIBLE);
			this.invalidate();
		}
	}

	private Bitmap createCircleImage(Bitmap source, int length) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Draws an opaque anti-aliased disc, then SRC_IN keeps source pixels only inside the disc,
		// so the corners stay transparent. ARGB_4444 stores four bits per channel.
		Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_4444);
		source = createScaleImage(source, length, length);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(length / 2, length / 2, length / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is drawn at the origin, so a source larger than length on one side
		// contributes only its top-left square.
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	/**
	 * 对图片进行缩放
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap createScaleImage(Bitmap bitmap, int newWidth,
			int newHeight) {
		try {
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			float scalewidth = newWidth * 1.0f / srcWidth;
			float scaleheight = newHeight * 1.0f / srcHeight;
			// Takes the larger factor, so the result covers both target sides and keeps its
			// aspect: 200x100 to 300x300 gives factors 1.5 and 3, so 600x300. An OutOfMemoryError
			// returns null.
			float fullscale = scalewidth > scaleheight ? scalewidth
					: scaleheight;
			Log.v("scaleimage", "scale entry:" + scalewidth + ","
					+ scaleheight + ";" + srcWidth + "," + srcHeight + " to==> "
					+ newWidth + "," + newHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(fullscale, fullscale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight,
					matrix, false);
			Log.v("scaleimage", "scale entry:" + bitmap.getWidth() + ","
					+ bitmap.getHeight() + " to==> " + newWidth + ","
					+ newHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;

	}

	final int PROG_SLEEP_TIME=100,PROG_STEP=4;
	int progDegree=0,MaxDegree=360*2;
	Handler uihd=new Handler();
	/**
	 * Each run advances progDegree by 4, wraps it to 0 once it passes 720, and re-targets the
	 * rotation while animation is enabled.
	 */
	final Runnable updateDegreeTask = new Runnable() {
		public synchronized void run() {
			if (mEnableAnimation ) {
				progDegree += PROG_STEP;
				if (progDegree > MaxDegree)
					progDegree = 0;
				if (!mEnableAnimation){}
				setOrientation(progDegree, mEnableAnimation);
			}
		}
	};
	

	
}
