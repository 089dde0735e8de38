// Stands in for the unserved swipe library (com.daimajia.swipe): a row whose last child (the surface) is
// dragged sideways to uncover the child before it (the bottom view), which either lies still under the
// surface (LayDown) or slides in with it (PullOut).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	public enum ShowMode {
		LayDown, PullOut
	}

	/**
	 * Only sideways edges in this stub; the library's DragEdge also has Top and Bottom.
	 */
	public enum DragEdge {
		Left, Right
	}

	private ShowMode showMode = ShowMode.PullOut;
	private DragEdge dragEdge = DragEdge.Right;
	private boolean swipeEnabled = true;
	/** Current surface shift in pixels: negative to the left. */
	private int shift;
	private float downX, downY, lastX;
	private boolean dragging;
	private boolean open;

	public SwipeLayout(Context context) {
		super(context);
	}

	/**
	 * The attributes are not read in this stub, while the library takes drag edge and show mode
	 * from XML.
	 */
	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		requestLayout();
	}

	public void setDragEdge(DragEdge edge) {
		dragEdge = edge;
		requestLayout();
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public boolean isOpen() {
		return open;
	}

	/** Slides the bottom view fully out of sight, telling onOpenChanged if it was open. */
	public void close() {
		// Jumps shut at once in this stub, unlike the library's close(), which slides smoothly.
		settle(false);
	}

	/** Called when the row comes to rest open after being closed, or closed after being open. */
	protected void onOpenChanged(boolean open) {
	}

	protected View surface() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	protected View bottom() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
	}

	private int range() {
		View b = bottom();
		return b == null ? 0 : b.getMeasuredWidth();
	}

	private void setShift(int value) {
		int r = range();
		shift = dragEdge == DragEdge.Right ? Math.max(-r, Math.min(0, value)) : Math.min(r, Math.max(0, value));
		requestLayout();
	}

	private void settle(boolean toOpen) {
		setShift(toOpen ? (dragEdge == DragEdge.Right ? -range() : range()) : 0);
		if (toOpen != open) {
			open = toOpen;
			onOpenChanged(toOpen);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		View s = surface(), b = bottom();
		if (s != null)
			s.layout(shift, s.getTop(), shift + s.getMeasuredWidth(), s.getBottom());
		if (b != null) {
			int bw = b.getMeasuredWidth();
			int x;
			if (dragEdge == DragEdge.Right)
				x = showMode == ShowMode.LayDown ? w - bw : w + shift;
			else
				x = showMode == ShowMode.LayDown ? 0 : shift - bw;
			b.layout(x, b.getTop(), x + bw, b.getBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getChildCount() < 2)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (Math.abs(dx) > 8 * getResources().getDisplayMetrics().density && Math.abs(dx) > Math.abs(dy)) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			setShift(shift + (int) (ev.getX() - lastX));
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			settle(Math.abs(shift) > range() / 2);
			return true;
		default:
			return true;
		}
	}
}
