package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that a drag from the left edge slides the page right; let go past
 * a third of the width the page leaves and the activity finishes, otherwise it slides back. A dim
 * shade covers what shows behind the page.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int EDGE_LEFT = 1;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * Released at or past this share of the width, the page leaves and the activity finishes. At
     * 1080 px wide that is 360 px.
     */
    private static final float THRESHOLD = 1f / 3;

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private Activity activity;
    private View content;
    private int edgeSize;
    private int left;
    private boolean dragging;
    private boolean overThreshold;
    private float lastX, downX, downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The width of the edge zone where a touch-down can start a swipe is 20 dp. At density 2
        // that is 40 px.
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    /** Moves the activity's content view into this layout and puts this into the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The decor's first child is removed before it is added here, because a view can have only
        // one parent. This layout then takes its place in the decor. Call this once per activity.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    private float percent() {
        // Before the first layout the width is 0, and this reads as 0 rather than dividing by
        // zero.
        return getWidth() == 0 ? 0 : (float) left / getWidth();
    }

    private void setLeftEdge(int value) {
        // The offset is clamped to 0..width, so the page never moves left of its place or further
        // than fully off screen.
        left = Math.max(0, Math.min(getWidth(), value));
        if (content != null)
            content.setTranslationX(left);
        float p = percent();
        // onScrollOverThreshold fires once per crossing. The flag resets only when the page falls
        // back below the threshold.
        if (p >= THRESHOLD && !overThreshold) {
            overThreshold = true;
            for (SwipeListener l : listeners)
                l.onScrollOverThreshold();
        } else if (p < THRESHOLD) {
            overThreshold = false;
        }
        invalidate();
    }

    private void state(int s) {
        for (SwipeListener l : listeners)
            l.onScrollStateChange(s, percent());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            if (downX <= edgeSize) {
                for (SwipeListener l : listeners)
                    l.onEdgeTouch(EDGE_LEFT);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            // A drag starts once the finger has moved right by more than half the edge zone, and
            // further sideways than vertically. With a 40 px zone, that means more than 20 px
            // right.
            if (downX <= edgeSize && dx > edgeSize / 2f && dx > Math.abs(dy)) {
                dragging = true;
                lastX = ev.getX();
                state(STATE_DRAGGING);
            }
            break;
        default:
            break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The gesture is claimed only for an edge touch. Later moves reach this method only
            // when no child took the down.
            return downX <= edgeSize;
        case MotionEvent.ACTION_MOVE:
            // This is reached without interception when no child consumed the down, so the drag
            // starts here.
            if (!dragging) {
                dragging = true;
                state(STATE_DRAGGING);
            }
            setLeftEdge(left + (int) (ev.getX() - lastX));
            lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!dragging)
                return false;
            dragging = false;
            settle(percent() >= THRESHOLD);
            return true;
        default:
            return true;
        }
    }

    private void settle(final boolean leave) {
        state(STATE_SETTLING);
        final int target = leave ? getWidth() : 0;
        post(new Runnable() {
            @Override
            public void run() {
                // Each frame moves a twelfth of the width, and at least 1 px. At 1080 px wide that
                // is 90 px a step, or twelve frames for a full slide.
                int step = Math.max(1, getWidth() / 12);
                int next = left < target ? Math.min(target, left + step) : Math.max(target, left - step);
                setLeftEdge(next);
                if (next != target) {
                    postOnAnimation(this);
                    return;
                }
                state(STATE_IDLE);
                if (leave && activity != null && !activity.isFinishing()) {
                    activity.finish();
                    // The page has already slid off, so the window transition is turned off.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == content && left > 0) {
            // The shade covers the strip left of the page and fades as the page moves. It starts
            // at 0x99 alpha and is about two thirds of that at a third of the width.
            int alpha = (int) (0x99 * (1 - percent()));
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
