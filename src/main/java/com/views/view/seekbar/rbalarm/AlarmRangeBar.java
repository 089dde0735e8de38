package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal bar with one tick per stop (the keys 0..n-1 of the bar texts, shown under the ticks)
 * and a thumb that snaps to a stop. Dragging reports onIndexChanging, letting go onIndexSelected.
 */
public class AlarmRangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChanging(AlarmRangeBar rangeBar, int index);

		void onIndexSelected(AlarmRangeBar rangeBar, int index);
	}

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Integer, String> barTexts = new HashMap<Integer, String>();
	private int index;
	private OnRangeBarChangeListener listener;

	public AlarmRangeBar(Context context) {
		this(context, null);
	}

	public AlarmRangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		barPaint.setColor(Color.GRAY);
		barPaint.setStrokeWidth(2 * d);
		thumbPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(12 * d);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setMinimumHeight((int) (56 * d));
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/** Copies the labels; the stops are their keys 0..n-1. */
	public void setBarTexts(HashMap<Integer, String> texts) {
		barTexts.clear();
		if (texts != null)
			barTexts.putAll(texts);
		// This keeps the thumb within the new number of stops.
		index = Math.min(index, stops() - 1);
		requestLayout();
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		textPaint.setColor(color);
		invalidate();
	}

	/** Moves the thumb to a stop without telling the listener. */
	public void setThumbIndices(int index) {
		this.index = Math.max(0, Math.min(stops() - 1, index));
		invalidate();
	}

	private int stops() {
		// There are at least 2 stops even with no texts, so xOf never divides by zero.
		return Math.max(2, barTexts.size());
	}

	private float pad() {
		// A third of the height is kept free on each side so the thumb and end labels fit.
		return getHeight() / 3f;
	}

	private float xOf(int i) {
		float left = pad(), right = getWidth() - pad();
		// For example, width 300 and height 60 give a pad of 20, and 5 stops are 65 px apart.
		return left + (right - left) * i / (stops() - 1);
	}

	private int indexAt(float x) {
		float left = pad(), right = getWidth() - pad();
		if (right <= left)
			return 0;
		// The finger snaps to the nearest stop. Touches beyond the ends go to the first or last
		// stop.
		int i = Math.round((x - left) / (right - left) * (stops() - 1));
		return Math.max(0, Math.min(stops() - 1, i));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 3f;
		float tick = getHeight() / 10f;
		canvas.drawLine(xOf(0), y, xOf(stops() - 1), y, barPaint);
		for (int i = 0; i < stops(); i++) {
			float x = xOf(i);
			canvas.drawLine(x, y - tick, x, y + tick, barPaint);
			String t = barTexts.get(i);
			if (t != null)
				canvas.drawText(t, x, getHeight() - textPaint.descent() - tick, textPaint);
		}
		// The thumb is a ring in the bar colour with a white centre.
		canvas.drawCircle(xOf(index), y, tick * 1.5f, barPaint);
		canvas.drawCircle(xOf(index), y, tick, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		int i = indexAt(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// This stops a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
			if (i != index) {
				index = i;
				invalidate();
				if (listener != null)
					listener.onIndexChanging(this, index);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Letting go always reports onIndexSelected, even when the index did not change.
			index = i;
			invalidate();
			if (listener != null)
				listener.onIndexSelected(this, index);
			return true;
		default:
			return true;
		}
	}
}
