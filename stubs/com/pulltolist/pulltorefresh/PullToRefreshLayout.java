// Stands in for the unserved pull-to-refresh layout (com.pulltolist.pulltorefresh): holds one Pullable
// child from the layout, shows a "pull to refresh" head above it and a "load more" foot below it while
// dragged, and reports a pull past the threshold through OnPullableRefreshListener until
// refreshCompleted() or loadmoreCompleted().
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends RelativeLayout {

	/** onRefresh: pulled down to refresh; onLoadMore: pulled up to load more. */
	public interface OnPullableRefreshListener {
		default void onRefresh(PullToRefreshLayout layout) {
		}

		default void onLoadMore(PullToRefreshLayout layout) {
		}
	}

	private final TextView head;
	private final TextView foot;
	private final int threshold;
	private OnPullableRefreshListener listener;
	/** Positive when pulled down, negative when pulled up. */
	private int offset;
	private boolean busy;
	private boolean dragging;
	private float lastY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		head = label(context);
		foot = label(context);
	}

	private TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.GRAY);
		return t;
	}

	public void setOnRefreshListener(OnPullableRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshStateTextViewColor(int color) {
		head.setTextColor(color);
	}

	public void setLoadStateTextViewColor(int color) {
		foot.setTextColor(color);
	}

	public void setRefreshingViewBackground(Drawable background) {
		head.setBackgroundDrawable(background);
	}

	public void setLoadmoreViewBackground(Drawable background) {
		foot.setBackgroundDrawable(background);
	}

	public void refreshCompleted() {
		busy = false;
		setOffset(0);
	}

	public void loadmoreCompleted() {
		busy = false;
		setOffset(0);
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c != head && c != foot)
				return c;
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		addView(foot, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (head.getParent() == null) {
			addViewInLayout(head, -1, new LayoutParams(LayoutParams.MATCH_PARENT, threshold), true);
			addViewInLayout(foot, -1, new LayoutParams(LayoutParams.MATCH_PARENT, threshold), true);
			head.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY));
			foot.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY));
		}
		super.onLayout(changed, l, t, r, b);
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c != head && c != foot)
				c.offsetTopAndBottom(offset);
		}
		head.layout(0, offset - threshold, w, offset);
		foot.layout(0, h + offset, w, h + offset + threshold);
	}

	private void setOffset(int value) {
		offset = value;
		if (offset > 0)
			head.setText(busy ? "Refreshing..." : offset >= threshold ? "Release to refresh" : "Pull to refresh");
		else if (offset < 0)
			foot.setText(busy ? "Loading..." : -offset >= threshold ? "Release to load more" : "Pull up to load more");
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (busy)
			return false;
		View c = content();
		Pullable p = c instanceof Pullable ? (Pullable) c : null;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			if (p != null && Math.abs(dy) > 8 * getResources().getDisplayMetrics().density) {
				dragging = (dy > 0 && p.canPullDown()) || (dy < 0 && p.canPullUp());
				lastY = ev.getY();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int next = offset + (int) ((ev.getY() - lastY) / 2);
			lastY = ev.getY();
			setOffset(offset > 0 || (offset == 0 && next > 0) ? Math.max(0, next) : Math.min(0, next));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (offset >= threshold) {
				busy = true;
				setOffset(threshold);
				if (listener != null)
					listener.onRefresh(this);
			} else if (-offset >= threshold) {
				busy = true;
				setOffset(-threshold);
				if (listener != null)
					listener.onLoadMore(this);
			} else {
				setOffset(0);
			}
			return true;
		default:
			return true;
		}
	}
}
