package com.views.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar (0..100) like a dial: a drawable (the clock face) in the middle, a ring with an arc
 * from the top clockwise for the progress, and a thumb dot at its end that is dragged around. The
 * face may turn with the progress, and a line from the centre to the thumb may be shown.
 */
public class MapCircleSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onStartTrackingTouch(MapCircleSeekBar seekBar);

		void onStopTrackingTouch(MapCircleSeekBar seekBar, int progress);

		void onProgressChanged(MapCircleSeekBar seekBar, int progress);
	}

	public static final int MAX = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private Drawable clockDrawable;
	private boolean lineVisible = true;
	private boolean bgRotate = true;
	private int progress;
	private OnSeekBarChangeListener listener;

	public MapCircleSeekBar(Context context) {
		this(context, null);
	}

	public MapCircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * d);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(6 * d);
		arcPaint.setColor(Color.rgb(255, 160, 0));
		thumbPaint.setColor(Color.WHITE);
		thumbPaint.setStrokeWidth(2 * d);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the progress (0..100) without telling the listener. */
	public void setProgressMapped(int progress) {
		// The progress is clamped to 0..100 and the listener is not told.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setLineVisible(boolean visible) {
		lineVisible = visible;
		invalidate();
	}

	public void setBGRotate(boolean rotate) {
		bgRotate = rotate;
		invalidate();
	}

	public void setClockDrawable(Drawable drawable) {
		clockDrawable = drawable;
		invalidate();
	}

	private float radius() {
		// Two stroke widths are kept so the thumb dot, 1.5 strokes in radius, is not clipped.
		return Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth() * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		if (r <= 0)
			return;
		// For example, progress 25 gives 90°.
		float sweep = 360f * progress / MAX;
		if (clockDrawable != null) {
			canvas.save();
			// The face turns with the progress. The restore keeps the ring and thumb unrotated.
			if (bgRotate)
				canvas.rotate(sweep, cx, cy);
			int ir = (int) (r - ringPaint.getStrokeWidth());
			clockDrawable.setBounds((int) cx - ir, (int) cy - ir, (int) cx + ir, (int) cy + ir);
			clockDrawable.draw(canvas);
			canvas.restore();
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		canvas.drawArc(oval, -90, sweep, false, arcPaint);
		// Canvas angle 0 points right, so 90 is taken off to put progress 0 at the top.
		double a = Math.toRadians(sweep - 90);
		float tx = cx + (float) (r * Math.cos(a)), ty = cy + (float) (r * Math.sin(a));
		if (lineVisible)
			canvas.drawLine(cx, cy, tx, ty, thumbPaint);
		canvas.drawCircle(tx, ty, ringPaint.getStrokeWidth() * 1.5f, thumbPaint);
	}

	private int progressAt(float x, float y) {
		// The +90 moves 0 from the right to the top. A touch left of the centre gives 180+90 =
		// 270°, which maps to 75.
		double deg = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
		if (deg < 0)
			deg += 360;
		return (int) Math.round(deg * MAX / 360);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// This stops a scrolling parent from taking over the circular drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.onStartTrackingTouch(this);
			// fall through
		case MotionEvent.ACTION_MOVE:
			int p = Math.min(MAX, progressAt(event.getX(), event.getY()));
			// no jump across the top from 100 to 0 or back while dragging
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(p - progress) > MAX / 2)
				return true;
			// The listener hears only real changes.
			if (p != progress) {
				setProgressMapped(p);
				if (listener != null)
					listener.onProgressChanged(this, progress);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this, progress);
			return true;
		default:
			return true;
		}
	}
}
