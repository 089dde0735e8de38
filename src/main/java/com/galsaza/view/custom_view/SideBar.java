package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index of the letters A-Z and #: touching or sliding over a letter reports it and shows
 * it in the given TextView while the finger is down.
 */
public class SideBar extends View {

    /**
     * Receives one of the LETTERS strings, once per change of letter.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    private int chosen = -1;
    private int textColor = Color.GRAY;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setSideTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal strip of the view's height.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(textColor);
            paint.setFakeBoldText(i == chosen);
            paint.setAlpha(i == chosen ? 255 : 200);
            // Shifting the baseline by -(descent + ascent) / 2 centres the glyph vertically in its
            // strip.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps the touch height to a letter index. The cast truncates toward zero, so a touch just
        // above the top still gives 0; below the bottom gives an index the range check drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling clears the highlight and hides the letter bubble.
            chosen = -1;
            if (letterView != null)
                letterView.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        default:
            // Reports only when the letter changes, so sliding within one strip calls the listener
            // once.
            if (index != chosen && index >= 0 && index < LETTERS.length) {
                chosen = index;
                if (listener != null)
                    listener.onTouchingLetterChanged(LETTERS[index]);
                if (letterView != null) {
                    letterView.setText(LETTERS[index]);
                    letterView.setVisibility(View.VISIBLE);
                }
                invalidate();
            }
            // Every event is consumed, so the whole gesture keeps arriving at this view.
            return true;
        }
    }
}
