package com.views.view.images.roundimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap cut to a circle (type 0, the default) or to a rectangle with
 * rounded corners (type 1).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private int type = TYPE_CIRCLE;
	private final float cornerRadius;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Corners are 10 dp.
		cornerRadius = 10 * context.getResources().getDisplayMetrics().density;
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// Non-bitmap drawables, a missing bitmap or a zero-size view fall back to plain ImageView
		// drawing.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// This is a centre crop. For example, a 200x100 view with a 100x100 bitmap gives scale 2,
		// and the 200x200 image is shifted up by 50.
		float scale = Math.max((float) w / bm.getWidth(), (float) h / bm.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bm.getWidth() * scale) / 2f, (h - bm.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The circle fits the shorter side and is centred.
		if (type == TYPE_CIRCLE)
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		else
			canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);
	}
}
