package com.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image cut to a circle that can spin about its centre like a record: roatateStart turns it,
 * roatatePause holds the angle, roatateCancel stops, resetRoatate goes back to 0 degrees.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private float degree;
	private boolean rotating;
	/** Milliseconds between two half-degree steps. */
	private int smoothness = 20;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (!rotating)
				return;
			// Turns half a degree per tick. At the default 20 ms, a full turn takes 720 ticks,
			// which is 14.4 s.
			degree = (degree + 0.5f) % 360;
			invalidate();
			// Reposts itself until rotating is cleared or the callback is removed.
			postDelayed(this, smoothness);
		}
	};

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmoothness(int smoothness) {
		// Clamped so there is at least 1 ms between steps.
		this.smoothness = Math.max(1, smoothness);
	}

	public void roatateStart() {
		// A second start is ignored so only one step chain is posted; two chains would double the
		// speed.
		if (rotating)
			return;
		rotating = true;
		post(step);
	}

	public void roatatePause() {
		rotating = false;
		removeCallbacks(step);
	}

	public void roatateCancel() {
		roatatePause();
		degree = 0;
		invalidate();
	}

	public void resetRoatate() {
		degree = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// For a drawable that is not a bitmap, or before layout, the plain image is drawn rotated
		// and not cut to a circle.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null || w == 0 || h == 0) {
			canvas.save();
			canvas.rotate(degree, w / 2f, h / 2f);
			super.onDraw(canvas);
			canvas.restore();
			return;
		}
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		float r = Math.min(w, h) / 2f;
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The image is scaled to cover the whole circle by taking the larger ratio. For example, a
		// 200 px circle over a 400x300 bitmap gives max(0.5, 0.667) = 0.667.
		float scale = Math.max(2 * r / bm.getWidth(), 2 * r / bm.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(w / 2f - bm.getWidth() * scale / 2f, h / 2f - bm.getHeight() * scale / 2f);
		// The shader is rotated instead of the canvas, so the image turns inside a circle that
		// stays fixed.
		shaderMatrix.postRotate(degree, w / 2f, h / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(w / 2f, h / 2f, r, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repost chain once the view leaves the window.
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
