package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF resource in a loop, scaled to fit and centred.
 */
public class GifView extends View {

    private Movie movie;
    private long start;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieResource(int resId) {
        // decodeStream returns null for data it cannot decode; measure and draw then fall back.
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // Resetting start makes the next draw restart playback from the first frame.
        start = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The natural GIF size is used, within the limits the parent allows.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0)
            return;
        long now = SystemClock.uptimeMillis();
        // 0 means not started; the first draw anchors the timeline.
        if (start == 0)
            start = now;
        // A duration of 0 falls back to 1000 ms, which also avoids a modulo by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // 2500 ms elapsed in a 1000 ms GIF gives frame time 500.
        movie.setTime((int) ((now - start) % duration));
        // Fit scale: a 200x100 GIF in a 400x400 view scales by 2 and is shifted 100 px down.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The loop goes on only while the view is visible.
        if (getVisibility() == VISIBLE)
            postInvalidateOnAnimation();
    }
}
