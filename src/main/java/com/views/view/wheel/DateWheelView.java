/*
 * A time picker view made of three WheelView columns (a two-entry AM/PM column, hours 1 to 12 and
 * minutes 0 to 59) in a horizontal box centered over a full-width TextView. init builds the layout
 * and fills the lists. dispatchWheelEvents wires each column's selection to the matching
 * OnDateWheelViewListener method. The hour column's size callback installs a background that draws
 * two focus lines, or that stretches the center view between the focus rectangles once a center
 * background is set. Text colors are stored in fields and pushed to whichever columns exist.
 */
package com.views.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DateWheelView extends RelativeLayout {

    WheelView mTimeAMPMView;
    WheelView mTimeHourView;
    WheelView mTimeMinuteView;
    LinearLayout mTimebox;
    TextView mTimeCenterView;
    OnDateWheelViewListener onDateWheelViewListener;
    private String mDescMorning;
    private String mDescAfternoon;
    private String mDescTime;

    private enum TimeFlag {
        AFTERNOON, MORNING
    }

    private TimeFlag timeStatus = TimeFlag.AFTERNOON;

    /**
     * Field initializers run before init in every constructor, so these lists and colors are ready
     * when init fills and applies them.
     */
    List<String> ampmList = new ArrayList<String>();
    List<String> hoursList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.WHITE;
    /**
     * Set by setTimeCenterBackground and never cleared in this class; it switches the background
     * drawable from drawing lines to positioning mTimeCenterView.
     */
    boolean mHasCenterBg = false;

    public DateWheelView(Context context) {
        super(context);
        init(context);
    }

    public DateWheelView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The null checks let this run at any time; init calls it again once the columns exist.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (mTimeAMPMView != null)
            mTimeAMPMView.setTextColor(textColor);
        if (mTimeHourView != null)
            mTimeHourView.setTextColor(textColor);
        if (mTimeMinuteView != null)
            mTimeMinuteView.setTextColor(textColor);
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        if (mTimeAMPMView != null)
            mTimeAMPMView.setSelectedTextColor(selectedTextColor);
        if (mTimeHourView != null)
            mTimeHourView.setSelectedTextColor(selectedTextColor);
        if (mTimeMinuteView != null)
            mTimeMinuteView.setSelectedTextColor(selectedTextColor);
    }

    public String getDescTime() {
        return mDescTime;
    }

    public String getDescAfternoon() {
        return mDescAfternoon;
    }

    public String getDescMorning() {
        return mDescMorning;
    }

    /**
     * The parameter shadows the field, so the field gets a copy of the entries while the AM/PM
     * wheel is handed the caller's own list.
     */
    public void setAmpmList(List<String> ampmList) {
        this.ampmList.clear();
        this.ampmList.addAll(ampmList);
        if (mTimeAMPMView != null) {
            mTimeAMPMView.setItems(ampmList);
        }
        invalidate();
    }

    private void init(Context context) {
        mTimebox = new LinearLayout(context);
        mTimeCenterView = new TextView(context);
        mTimeAMPMView = new WheelView(context);
        mTimeHourView = new WheelView(context);
        mTimeMinuteView = new WheelView(context);
        mTimebox.setOrientation(LinearLayout.HORIZONTAL);
        // The hour and minute columns share these params, 80 dp on each side converted to pixels;
        // the AM/PM column uses paramLL, which has no margins.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        param.rightMargin = WheelView.WheelViewUtils.dip2px(context, 80);
        param.leftMargin = param.rightMargin;

        LayoutParams paramRL = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramRL.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTimebox.setLayoutParams(paramRL);

        // The AM/PM and hour wheels are each wrapped in their own LinearLayout, while the minute
        // wheel is added to the box directly.
        LinearLayout mLinearLayoutA = new LinearLayout(context);
        LinearLayout mLinearLayoutH = new LinearLayout(context);
        mLinearLayoutH.addView(mTimeHourView);
        mLinearLayoutA.addView(mTimeAMPMView);

        LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramLL.gravity = Gravity.CENTER_VERTICAL;
        mTimebox.addView(mLinearLayoutA, paramLL);
        mTimebox.addView(mLinearLayoutH, param);
        mTimebox.addView(mTimeMinuteView, param);

        // The center view is added before the box, so the wheels draw over it.
        addView(mTimeCenterView);
        addView(mTimebox);
        RelativeLayout.LayoutParams param1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTimeCenterView.setLayoutParams(param1);

        // Listeners are attached before the items and selections are set. Any selection event
        // raised during construction is dropped by the null checks in the dispatch methods,
        // because no listener can be set before the constructor returns.
        dispatchWheelEvents();
        // Twelve hour labels, "1" to "12", so each label is one more than its index.
        for (int i = 1; i <= 12; i++) {
            hoursList.add(String.valueOf(i));
        }
        // This loop stops at 59 and starts at 0, so there are 60 entries, "0" to "59".
        // The minute index equals the label.
        for (int i = 0; i < 60; i++) {
            minutesList.add(String.valueOf(i));
        }
        // The first column starts with the labels "1" and "2" until setAmpmList replaces them.
        for (int i = 1; i <= 2; i++) {
            ampmList.add(String.valueOf(i));
        }
        disableFadingEffects(mTimeAMPMView);
        disableFadingEffects(mTimeHourView);
        disableFadingEffects(mTimeMinuteView);
        mTimeAMPMView.setOffset(2);
        mTimeHourView.setOffset(2);
        mTimeMinuteView.setOffset(2);
        mTimeHourView.setItems(hoursList);
        mTimeMinuteView.setItems(minutesList);
        mTimeAMPMView.setItems(ampmList);
        // Applies the stored colors now that all three columns exist.
        setTextColor(textColor);
        setSelectedTextColor(selectedTextColor);
        // Starting indexes after the lists are set: AM/PM 0, hour index 8 (label "9"), minute
        // index 10 (label "10").
        mTimeAMPMView.setSeletion(0);
        mTimeHourView.setSeletion(8);
        mTimeMinuteView.setSeletion(10);

    }

    private void dispatchWheelEvents() {

        mTimeHourView.setOnWheelViewSizeChanged(new WheelView.OnWheelViewSizeChanged() {

            @Override
            public void onSizeChanged(Rect focusRectTop, Rect focusRectBottom) {
                // Each size change installs a new drawable that keeps the rectangles from that
                // call.
                final Rect focusRectTopDefault = focusRectTop;
                final Rect focusRectBottomDefault = focusRectBottom;
                // Background draws the focus lines, or positions the center view when it has its own background
                Drawable backDrawable = new Drawable() {
                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(ColorFilter cf) {
                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }

                    @Override
                    public void draw(Canvas canvas) {
                        if (!mHasCenterBg) {
                            Paint paint = new Paint();
                            // getMeasuredWidth here is DateWheelView's, since Drawable has no such
                            // method. Each line runs from the left edge at the rectangle's top to
                            // the full width at its bottom, drawn with a default Paint.
                            canvas.drawLine(0, focusRectTopDefault.top,
                                    getMeasuredWidth(), focusRectTopDefault.bottom,
                                    paint);
                            canvas.drawLine(0, focusRectBottomDefault.top,
                                    getMeasuredWidth(), focusRectBottomDefault.bottom,
                                    paint);
                        }
                        if (mHasCenterBg && mTimeCenterView != null) {
                            // Calling layout from draw places the center view from the top of the
                            // upper focus rectangle to the bottom of the lower one, overriding the
                            // position RelativeLayout gave it.
                            mTimeCenterView.layout(0, focusRectTopDefault.top,
                                    getMeasuredWidth(), focusRectBottomDefault.bottom);
                        }

                    }
                };
                // Replaces this view's background, so a background set from outside is lost on the
                // hour column's next size change.
                setBackgroundDrawable(backDrawable);
            }
        });

        // Each column forwards the selected index and label to its own dispatch method.
        mTimeAMPMView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String selectedItem) {
                dispatchApmpSelected(selectedIndex, selectedItem);
            }
        });

        mTimeHourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String selectedItem) {
                dispatchHourSelected(selectedIndex, selectedItem);
            }
        });

        mTimeMinuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String selectedItem) {
                dispatchMinuteSelected(selectedIndex, selectedItem);
            }
        });

    }

    /**
     * Besides turning off the horizontal fading edge, this hides the vertical scroll bar, keeps
     * smooth scrolling on and turns overscroll off.
     */
    private void disableFadingEffects(WheelView view) {
        view.setHorizontalFadingEdgeEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        view.setSmoothScrollingEnabled(true);
        view.setOverScrollMode(WheelView.OVER_SCROLL_NEVER);

    }

    /**
     * Setting any center background switches the background drawable into positioning mode, and
     * requestLayout asks for a new layout pass.
     */
    public void setTimeCenterBackground(int id) {
        if (mTimeCenterView != null) {
            mHasCenterBg = true;
            mTimeCenterView.setBackgroundResource(id);
            requestLayout();
        }
    }

    /**
     * Same as the resource version but takes a Drawable.
     */
    public void setTimeCenterBackground(Drawable drawable) {
        if (mTimeCenterView != null) {
            mHasCenterBg = true;
            mTimeCenterView.setBackgroundDrawable(drawable);
            requestLayout();
        }
    }

    /**
     * Each dispatch method does nothing while no listener is set.
     */
    void dispatchApmpSelected(int index, String item) {
        if (onDateWheelViewListener != null) {
            onDateWheelViewListener.onApmpSelected(index, item);
        }
    }

    void dispatchHourSelected(int index, String item) {
        if (onDateWheelViewListener != null) {
            onDateWheelViewListener.onHourSelected(index, item);
        }
    }

    void dispatchMinuteSelected(int index, String item) {
        if (onDateWheelViewListener != null) {
            onDateWheelViewListener.onMinuteSelected(index, item);
        }
    }

    /**
     * Passing null stops all forwarding.
     */
    public void setOnDateWheelViewListener(OnDateWheelViewListener onDateWheelViewListener) {
        this.onDateWheelViewListener = onDateWheelViewListener;
    }

    /**
     * The item is the label shown in the column, and the index is its position in that column's
     * list, so hour index 0 arrives as "1".
     */
    public interface OnDateWheelViewListener {
        public void onApmpSelected(int index, String item);

        public void onHourSelected(int index, String item);

        public void onMinuteSelected(int index, String item);
    }
}
