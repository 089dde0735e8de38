/*
 * A transparent SurfaceView placed above its window that shows a cover image inside a circular
 * disc graphic and rotates both while playing. The constructor measures the two drawable resources
 * and fixes the surface buffer to the background width. surfaceChanged records the surface size
 * and starts a thread on this Runnable. doDraw composites the cover into a cached bitmap, mLcBmp.
 * While mIsPlay is set, it turns both matrices by everyRotate per call, then paints a black
 * circle, the cover and the disc. setCoverBmp swaps the cover and drops the cache so doDraw
 * rebuilds it, and destroy and surfaceDestroyed clear the run flags and recycle bitmaps.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;

/**
 * 封面位置，旋转 icon
 *  
 */
public class PlayRotateSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	private int cycleTime = 8000; // icon rotate a circle's time (milliseconds) 旋转一圈的时间 注意：不要小于等于 0
	private int innerCircleMargin = 0; // inner circle's margin icon 到外围圈的距离
	private int interval = 8; // draw thread interval time 绘制间隔时间
	private Bitmap discBmp, mCoverBmp, mLcBmp;
	private Matrix mDiscMatrix, mLcMatrix;
	/**
	 * With cycleTime 8000 and interval 8, this is 360 / 1000 = 0.36 degrees per frame, so 1000
	 * frames make one turn. It is computed once when the field initializes.
	 */
	private float everyRotate = (360 * 1.0f) / (cycleTime * 1.0f / interval); // 每次刷新间隔需要转的角度
	Paint paintBlack;
	private Thread mFrameThread;
	private boolean mRun = false, mIsPlay = false;
	/**
	 * play opens this condition variable and surfaceChanged closes it.
	 */
	private ConditionVariable mVariable = new ConditionVariable();
	private int mRotates;
	private int mWidth, mHeight;
	private int bgDrawID = R.drawable.icon_cover_circle_bg;
	private int fgDrawID = R.drawable.audioplay_playhome_001;
	private int bgWH = 0; // 背景图宽度
	private int fgWH = 0; // 前景图宽度

	public PlayRotateSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBmp();
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);

		// The buffer is a bgWH square. bgWH stays 0 if the background resource fails to decode.
		getHolder().setFixedSize(bgWH, bgWH); // 设置画布大小

		paintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBlack.setColor(Color.BLACK);
		paintBlack.setStyle(Paint.Style.FILL);
	}

	public PlayRotateSurfaceView(Context context) {
		this(context, null);
	}

	private void initBmp() {

		// The same options object serves both decodes. outWidth is read right after each decode,
		// and the measuring bitmaps are recycled straight away.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap bmpBg = BitmapFactory.decodeResource(getResources(), bgDrawID,
				opt);
		if (bmpBg != null) {
			bgWH = opt.outWidth;
			bmpBg.recycle();
		}

		Bitmap bmpFg = BitmapFactory.decodeResource(getResources(), fgDrawID,
				opt);
		if (bmpFg != null) {
			fgWH = opt.outWidth;
			bmpFg.recycle();
		}

		discBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_cover_circle_bg);

		// The default cover is a mutable ARGB_4444 copy of the foreground resource.
		mCoverBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.audioplay_playhome_001).copy(
				Bitmap.Config.ARGB_4444, true);
	}

	/**
	 * 设置封面
	 * 
	 * @param bmp 封面图片
	 */
	public void setCoverBmp(Bitmap bmp) {
		mCoverBmp = bmp;
		mLcBmp = null; // 取消原来生成的Bitmap，避免每次还是用的上一张封面
		if (discBmp == null) {
			discBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_cover_circle_bg);
		}

		invalidate();
	}

	/**
	 * 释放位图
	 */
	private void releaseBmp() {
		if (discBmp != null) {
			discBmp.recycle();
			discBmp = null;
		}

		if (mLcBmp != null) {
			mLcBmp.recycle();
			mLcBmp = null;
		}

	}

	/**
	 * 以 (x, y) 为中心绘制位图
	 */
	private void drawBmp(Canvas canvas, Bitmap bmp, int x, int y, Paint paint) {
		// The bitmap is centered on (x, y); a 200 px wide bitmap at x = 150 is drawn from left 50.
		canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2,
				paint);
	}

	private void doDraw(Canvas canvas) {
		int x, y;
		Canvas compositCanvas;
		Paint paint;

		// anti-alias 抗锯齿、 filter bitmap 位图过滤
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		x = mWidth / 2;
		y = mHeight / 2;

		// The matrices are created on the first draw and centered using discBmp's size, so discBmp
		// and the surface size from surfaceChanged must be set by then.
		if (mDiscMatrix == null) {
			mDiscMatrix = new Matrix();
			mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth() / 2f,
					mHeight / 2 - discBmp.getHeight() / 2f);
		}

		if (mLcMatrix == null) {
			mLcMatrix = new Matrix();
			// This centers a square smaller than the disc by innerCircleMargin. With the margin at
			// 0, it matches the disc translation.
			mLcMatrix.setTranslate(mWidth / 2
					- (discBmp.getWidth() - innerCircleMargin) / 2f, mHeight
					/ 2 - (discBmp.getHeight() - innerCircleMargin) / 2f);
		}

		if (mIsPlay) {
			// After a full turn both matrices are rebuilt from their base translation and 360 is
			// subtracted from the angle count.
			if (mRotates >= 360) {
				mRotates -= 360;
				mDiscMatrix.reset();
				mLcMatrix.reset();
				mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth() / 2f,
						mHeight / 2 - discBmp.getHeight() / 2f);

				mLcMatrix.setTranslate(mWidth / 2
						- (discBmp.getWidth() - innerCircleMargin) / 2f,
						mHeight / 2
								- (discBmp.getHeight() - innerCircleMargin)
								/ 2f);

			}

			// postRotate adds to the existing matrix and pivots on the view center, so rotation
			// builds up from call to call.
			mDiscMatrix.postRotate(everyRotate, x, y);
			mLcMatrix.postRotate(everyRotate, x, y);
			mRotates += everyRotate;
		}

		// 只用判断mLcBmp创建不创建就可以了，不用判断mCoverBmp！！！
		if (mLcBmp == null && discBmp != null) {
			// 内圈位图的宽高最大取 500
			int nInnerCircleWith = discBmp.getWidth() - innerCircleMargin;
			// Each side is capped at 500, so a 600 x 480 disc gives a 500 x 480 cache bitmap.
			int nInnerCircleHeight = discBmp.getHeight() - innerCircleMargin;

			if (nInnerCircleWith > 500) {
				nInnerCircleWith = 500;
			}

			if (nInnerCircleHeight > 500) {
				nInnerCircleHeight = 500;
			}

			mLcBmp = Bitmap.createBitmap(nInnerCircleWith,
					nInnerCircleHeight, Bitmap.Config.ARGB_4444);

			compositCanvas = new Canvas(mLcBmp);
			paint = new Paint();
			compositCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.FILL);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			compositCanvas.drawCircle(nInnerCircleWith / 2,
					nInnerCircleHeight / 2,
					Math.min(nInnerCircleWith, nInnerCircleHeight) / 2, paint);

			// 绘制内部图标
			mCoverBmp = Bitmap
					.createScaledBitmap(mCoverBmp, fgWH, fgWH, true);

			// mCoverBmp has just been replaced by a scaled copy fgWH on each side. It is drawn
			// centered in the cache, so parts larger than the cache are clipped.
			drawBmp(compositCanvas, mCoverBmp, nInnerCircleWith / 2,
					nInnerCircleHeight / 2, null);
		}

		// The black circle has a radius of half the surface width and is painted first. The cover
		// cache goes on it and the disc goes on top last.
		canvas.drawCircle(x, y, mWidth / 2, paintBlack);

		if (mLcBmp != null) {

			canvas.drawBitmap(mLcBmp, mLcMatrix, null);
		}

		if (discBmp != null) {
			canvas.drawBitmap(discBmp, mDiscMatrix, null);
		}
	}

	public boolean isPlaying() {
		return mIsPlay;
	};

	public void play() {
		mIsPlay = true;
		mVariable.open();
	}

	public void pause() {
		mIsPlay = false;
	}

	/**
	 * The flags are cleared and the thread reference dropped only when a thread exists. The thread
	 * is not joined or interrupted.
	 */
	private void stop() {
		if (mFrameThread != null) {
			mRun = false;
			mIsPlay = false;
			mFrameThread = null;
		}
	}

	public void destroy() {
		stop();
		releaseBmp();
	}

	/**
	 * 接口实现，Surface 创建时只打印日志
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LogsUtil.logError("SlidingMenu", "PlayRotateView surfaceCreated");

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;

		// A thread is started only when no reference is held, so after stop clears it, the next
		// surfaceChanged starts a new one.
		if (mFrameThread == null) {
			mFrameThread = new Thread(this);
			mFrameThread.start();
		}

		mVariable.close();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		releaseBmp();

		LogsUtil.logError("SlidingMenu",
				"PlayRotateView surfaceDestroyed and release bitmap");

	}

	/**
	 * 图片缩放，截取的宽高最大取 500
	 * 
	 * @param bitmap 原图
	 * @param dst_w 目标宽度
	 * @param dst_h 目标高度
	 * @return 缩放后的图片，内存不足时返回 null
	 */
	private Bitmap createScaleImage(Bitmap bitmap, int dst_w, int dst_h) {

		// The larger of the two ratios is used, so the result covers the target in both
		// directions. The source is first cropped from its top-left to at most 500 x 500. For
		// example, a 1000 x 800 source with a 250 x 250 target scales by 0.3125 and returns about
		// 156 x 156. If memory runs out, it returns null.
		Bitmap bitmapFinal = null;

		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// 计算缩放比例
			float scaleWidth = (dst_w * 1.0f) / w;
			float scaleHeight = (dst_h * 1.0f) / h;

			// 取相同缩放比例
			float scaleXY = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

			LogsUtil.logDebug("scaleimage", "scale entry:" + scaleWidth + ","
					+ scaleHeight + ";" + w + "," + h + " to==> " + dst_w + ","
					+ dst_h);

			Matrix matrix = new Matrix();
			matrix.postScale(scaleXY, scaleXY);

			int dstwidth = w > 500 ? 500 : w;
			int dstheight = h > 500 ? 500 : h;

			bitmapFinal = Bitmap.createBitmap(bitmap, 0, 0, dstwidth, dstheight,
					matrix, false);

			LogsUtil.logDebug("scaleimage",
					"scale over:" + bitmapFinal.getWidth() + ","
							+ bitmapFinal.getHeight() + " to==> " + dst_w + ","
							+ dst_h);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmapFinal;
	}

	@Override
	public void run() {
		mRun = true;
		if (mRun) {
		}
	}
}
