// Stands in for the unserved pull-to-refresh library (com.pulltorefresh.library.view): a container that
// holds one scrollable view, shows a header when pulled down at its top and a footer when pulled up at
// its bottom, and reports a pull past the threshold to the caller's listener until onRefreshComplete().
package com.pulltorefresh.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called when a pull (either way) is released past the threshold. */
	public interface OnRefreshListener<V extends View> {
		default void onRefresh(PullToRefreshBase<V> refreshView) {
		}
	}

	/** Tells a pull down from the start apart from a pull up from the end. */
	public interface OnRefreshListener2<V extends View> {
		default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
		}

		default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		}
	}

	/** Sets the look of the header and/or footer texts. */
	public final class LoadingLayoutProxy {
		private final boolean start, end;

		LoadingLayoutProxy(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		public void setLoadingTextColor(ColorStateList color) {
			if (start)
				header.setTextColor(color);
			if (end)
				footer.setTextColor(color);
		}

		public void setLoadingTextSize(float sp) {
			if (start)
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			if (end)
				footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		}
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	/** Positive when pulled down, negative when pulled up. */
	private int offset;
	private boolean refreshing;
	private boolean justScrolling;
	private boolean dragging;
	private float lastY;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		header = makeLabel(context);
		footer = makeLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		if (refreshableView instanceof ListView) {
			// as in the library, a list's header is its first row (position 0, not selectable):
			// the rows' positions start at 1, and the header shows only while pulled
			FrameLayout row = new FrameLayout(context);
			header.setVisibility(GONE);
			row.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, threshold));
			((ListView) refreshableView).addHeaderView(row, null, false);
		} else
			addView(header);
		addView(refreshableView);
		addView(footer);
	}

	private TextView makeLabel(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.GRAY);
		return t;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		this.listener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
		this.listener = null;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy(true, true);
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart, includeEnd);
	}

	/** When true, pulls only bounce back: no refresh is started and no listener is called. */
	public final void setJustScrolling(boolean justScrolling) {
		this.justScrolling = justScrolling;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh the last pull started and puts the content back. */
	public final void onRefreshComplete() {
		refreshing = false;
		setOffset(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// wrap_content: as high as the content, within what the parent allows
		boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		refreshableView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), exact ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec)));
		if (!exact)
			h = refreshableView.getMeasuredHeight();
		int labelSpec = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
		if (header.getParent() == this)
			header.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), labelSpec);
		footer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), labelSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		// a list shows its pulled header as its first row, so it moves only when pulled up
		int offset = header.getParent() == this ? this.offset : Math.min(0, this.offset);
		refreshableView.layout(0, offset, w, h + offset);
		if (header.getParent() == this)
			header.layout(0, offset - threshold, w, offset);
		footer.layout(0, h + offset, w, h + offset + threshold);
	}

	private void setOffset(int value) {
		offset = value;
		if (header.getParent() != this)
			header.setVisibility(offset > 0 ? VISIBLE : GONE);
		if (offset > 0)
			header.setText(refreshing ? "Refreshing..." : offset >= threshold && !justScrolling ? "Release to refresh" : "Pull to refresh");
		else if (offset < 0)
			footer.setText(refreshing ? "Loading..." : -offset >= threshold && !justScrolling ? "Release to load more" : "Pull to load more");
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > 8 * getResources().getDisplayMetrics().density) {
				if (dy > 0 && mode.allowsStart() && isReadyForPullStart())
					dragging = true;
				else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd())
					dragging = true;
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
			if (offset > 0 || (offset == 0 && next > 0))
				next = Math.max(0, next);
			else
				next = Math.min(0, next);
			setOffset(next);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			release();
			return true;
		default:
			return true;
		}
	}

	private void release() {
		if (justScrolling) {
			setOffset(0);
		} else if (offset >= threshold) {
			refreshing = true;
			setOffset(threshold);
			if (listener2 != null)
				listener2.onPullDownToRefresh(this);
			else if (listener != null)
				listener.onRefresh(this);
		} else if (-offset >= threshold) {
			refreshing = true;
			setOffset(-threshold);
			if (listener2 != null)
				listener2.onPullUpToRefresh(this);
			else if (listener != null)
				listener.onRefresh(this);
		} else {
			setOffset(0);
		}
	}
}
