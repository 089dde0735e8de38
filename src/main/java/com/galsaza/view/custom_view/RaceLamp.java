package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of lamps (dots) in which a light runs from left to right over and over: the lit lamp in the
 * given colour, its trail fading, the rest dim.
 */
public class RaceLamp extends View {

    /**
     * Eight lamps share the width equally; each step moves the light one lamp to the right.
     */
    private static final int LAMPS = 8;
    private static final long STEP_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int lit;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last lamp (7) back to 0, so the light restarts at the left.
            lit = (lit + 1) % LAMPS;
            invalidate();
            // Reposts itself, so the chain runs until onDetachedFromWindow removes it.
            postDelayed(this, STEP_MS);
        }
    };

    public RaceLamp(Context context) {
        super(context);
    }

    public RaceLamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first keeps a second attach from starting a second chain, which would double
        // the speed.
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / LAMPS;
        // A quarter of the smaller of cell width and height, so a dot's diameter is half its cell.
        float r = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < LAMPS; i++) {
            // Steps since lamp i was lit; adding LAMPS keeps it non-negative. For lit=1, i=7:
            // (1-7+8)%8 = 2, alpha 90.
            int behind = (lit - i + LAMPS) % LAMPS;
            int alpha = behind == 0 ? 255 : behind == 1 ? 150 : behind == 2 ? 90 : 40;
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, r, paint);
        }
    }
}
