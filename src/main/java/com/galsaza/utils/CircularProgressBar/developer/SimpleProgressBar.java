package com.galsaza.utils.CircularProgressBar.developer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Endless busy indicator: a quarter arc turning round a faint circle.
 */
public class SimpleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp stroke, the same for the track and the arc.
        float w = 3 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(w);
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(w);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets each side by the stroke width, so the stroke and its round cap stay inside the
        // view.
        float half = arcPaint.getStrokeWidth();
        // The circle fits the largest centred square.
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2f + half, (getHeight() - size) / 2f + half,
                (getWidth() + size) / 2f - half, (getHeight() + size) / 2f - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, angle, 90, false, arcPaint);
        // Advances only while visible: 6 degrees per frame is a turn in 60 frames, about a second
        // at 60 fps. Once hidden, no further redraw is asked for.
        if (getVisibility() == VISIBLE) {
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
