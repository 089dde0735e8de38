package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark (a cross in the hint colour) at its right end while it holds text and
 * has focus; tapping the mark empties the field.
 */
public class ClearEditText extends EditText {

    private final Drawable clearMark;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 18 dp in pixels: at density 2.0 the mark is 36 px square.
        final int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        clearMark = new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                // The colour is read at each draw, so the mark follows hint colour changes.
                paint.setColor(getCurrentHintTextColor());
                // Stroke is 1/8 and inset 1/4 of the width: a 36 px mark has 4.5 px lines running
                // from 9 to 27.
                paint.setStrokeWidth(b.width() / 8f);
                int in = b.width() / 4;
                canvas.drawLine(b.left + in, b.top + in, b.right - in, b.bottom - in, paint);
                canvas.drawLine(b.right - in, b.top + in, b.left + in, b.bottom - in, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        // setCompoundDrawables uses bounds as they are, so they must be set before the mark is
        // shown.
        clearMark.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateMark();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state from the initial text and focus.
        updateMark();
    }

    private void updateMark() {
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable is swapped; left, top and bottom are kept.
        setCompoundDrawables(d[0], d[1], show ? clearMark : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the right-hand strip holding the mark, up to but not including the plain
        // right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires onTextChanged, which hides the mark.
            setText("");
            // The tap is consumed so it does not also reach EditText's own touch handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
