package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row that slides sideways: child 0 is the surface, child 1 the hidden layer laid out just right of
 * it. Dragging the surface left pulls the hidden layer in; listeners hear when it ends open or closed.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private int shift;
	private boolean open;
	private boolean dragging;
	private float downX, downY, lastX;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	public boolean isOpen() {
		return open;
	}

	/** Slides the hidden layer fully out of sight and tells the listeners if it was open. */
	public void close() {
		settle(false);
	}

	private int range() {
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	private void setShift(int value) {
		shift = Math.max(-range(), Math.min(0, value));
		requestLayout();
	}

	private void settle(boolean toOpen) {
		setShift(toOpen ? -range() : 0);
		if (toOpen != open) {
			open = toOpen;
			for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
				if (toOpen)
					l.onOpen(this);
				else
					l.onClose(this);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 0) {
			View s = getChildAt(0);
			s.layout(shift, s.getTop(), shift + s.getMeasuredWidth(), s.getBottom());
		}
		if (getChildCount() > 1) {
			View h = getChildAt(1);
			int x = right - left + shift;
			h.layout(x, h.getTop(), x + h.getMeasuredWidth(), h.getBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2)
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
			settle(-shift > range() / 2);
			return true;
		default:
			return true;
		}
	}
}
