package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a rim circle, an arc over it for the share done, and a text in the
 * middle. Progress is given against a maximum and read back as a percentage.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float maxProgress = 100f;
	private int progress;
	private String text = "";
	private boolean notShowCircle;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * d);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * d);
		barPaint.setColor(Color.BLUE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * d);
		textPaint.setColor(Color.BLACK);
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	/** When true, only the text is drawn, without rim or arc. */
	public void setNotShowCircle(boolean notShowCircle) {
		this.notShowCircle = notShowCircle;
		invalidate();
	}

	public void setMaxProgressStandard(float max) {
		maxProgress = max;
		invalidate();
	}

	public void setProgressStardard(int progress) {
		this.progress = progress;
		invalidate();
	}

	/** Progress as a percentage of the maximum (not clamped). */
	public int currentProgress() {
		// A maximum of 0 gives 0 instead of dividing by it. For example, progress 37 of 50 gives
		// 74.
		return maxProgress == 0 ? 0 : Math.round(progress * 100f / maxProgress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float stroke = rimPaint.getStrokeWidth();
		// One stroke width is kept as a margin so the ring is not clipped at the view's edge.
		float r = Math.min(w, h) / 2f - stroke;
		// Nothing but the text is drawn when the view is too small for a ring.
		if (!notShowCircle && r > 0) {
			oval.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
			canvas.drawArc(oval, 0, 360, false, rimPaint);
			// Clamped to 0..100 for drawing only; currentProgress itself may exceed that range.
			float sweep = 360f * Math.max(0, Math.min(100, currentProgress())) / 100f;
			// -90 starts the arc at the top and sweeps clockwise.
			canvas.drawArc(oval, -90, sweep, false, barPaint);
		}
		// ascent is negative, so this shifts the baseline to centre the text vertically.
		float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, w / 2f, y, textPaint);
	}
}
