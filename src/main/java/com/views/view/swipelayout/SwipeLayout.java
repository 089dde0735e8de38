package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Row that slides sideways: child 0 is the surface, child 1 the hidden layer laid out just right of
 * it. Dragging the surface left pulls the hidden layer in; listeners hear when it ends open or closed.
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	@Override
	protected View surface() {
		// Null until the layout has a child.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected View bottom() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	protected void onOpenChanged(boolean open) {
		// Iterates over a copy so a listener may add listeners while it is being notified.
		for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
			if (open)
				l.onOpen(this);
			else
				l.onClose(this);
		}
	}
}
