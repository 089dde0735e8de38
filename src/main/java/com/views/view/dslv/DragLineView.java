package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay that draws a guide line between two heights while a row is dragged: a
 * vertical line from y1 to y2 near the left edge, with a dot at each end. Both 0 draws nothing.
 */
public class DragLineView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float y1, y2;

	public DragLineView(Context context) {
		this(context, null);
	}

	public DragLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setPointYs(float y1, float y2) {
		this.y1 = y1;
		this.y2 = y2;
		invalidate();
	}

	public void clearPoints() {
		setPointYs(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both values at 0 is the cleared state, so a line with both ends at 0 is never drawn.
		if (y1 == 0 && y2 == 0)
			return;
		int[] loc = new int[2];
		getLocationInWindow(loc);
		// The line sits at a twelfth of the width. For example, 72 px on an 864 px view.
		float x = getWidth() / 12f;
		// y1 and y2 are window coordinates; subtracting this view's top in the window gives local
		// ones.
		float a = y1 - loc[1], b = y2 - loc[1];
		// Each end dot has a radius of twice the stroke width, which is 4 dp.
		float r = paint.getStrokeWidth() * 2;
		canvas.drawLine(x, a, x, b, paint);
		canvas.drawCircle(x, a, r, paint);
		canvas.drawCircle(x, b, r, paint);
	}
}
