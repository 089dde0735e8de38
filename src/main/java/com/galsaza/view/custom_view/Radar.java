package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Radar screen: three rings, a beam sweeping round, and one dot per device found so far, spread
 * round the middle ring.
 */
public class Radar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int devices;
    private float angle;

    public Radar(Context context) {
        this(context, null);
    }

    public Radar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(d);
        ringPaint.setColor(0x66FFFFFF);
        beamPaint.setColor(0x55FFFFFF);
        beamPaint.setStrokeWidth(2 * d);
        dotPaint.setColor(Color.WHITE);
    }

    public void setCountOfDevices(List<?> found) {
        // A null list counts as no devices.
        devices = found == null ? 0 : found.size();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves room for the ring stroke so the outer ring is not clipped at the view edge.
        float r = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // Before layout or in a tiny view nothing is drawn, and no next frame is requested, so the
        // sweep pauses.
        if (r <= 0)
            return;
        for (int i = 1; i <= 3; i++)
            canvas.drawCircle(cx, cy, r * i / 3f, ringPaint);
        double a = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), beamPaint);
        float dr = r / 20f;
        for (int i = 0; i < devices; i++) {
            // Dots are spread evenly, the first at -60 degrees. With 3 devices they sit at -60, 60
            // and 180 degrees.
            double da = Math.toRadians(360.0 * i / devices - 60);
            canvas.drawCircle(cx + (float) (r * 2 / 3 * Math.cos(da)), cy + (float) (r * 2 / 3 * Math.sin(da)), dr, dotPaint);
        }
        // Each drawn frame asks for the next one, so the beam turns 3 degrees per frame only while
        // visible.
        if (getVisibility() == VISIBLE) {
            angle = (angle + 3) % 360;
            postInvalidateOnAnimation();
        }
    }
}
