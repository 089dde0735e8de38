package com.views.view.dslv.back;

import android.content.Context;
import android.util.AttributeSet;

import com.views.view.dslv.DragSortController;

/**
 * Drag-sort list that brings its own controller: a long press picks a row up and letting go drops
 * it (DropListener.a_), a sideways fling takes a row out (RemoveListener.a). Both only while drag
 * is enabled.
 */
public class DragSortListView extends com.views.view.dslv.DragSortListView {

	public interface DropListener {
		void a_(int from, int to);
	}

	public interface RemoveListener {
		void a(int which);
	}

	private RemoveListener removeListener;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The controller is both float view manager and touch hook, so it sees touches before the
		// rows do.
		DragSortController controller = new DragSortController(this);
		controller.a(DragSortController.ON_LONG_PRESS);
		controller.b(true);
		controller.b(DragSortController.FLING_REMOVE);
		setFloatViewManager(controller);
		setOnTouchListener(controller);
	}

	/**
	 * Adapts this listener to the base one. Null clears the drop listener.
	 */
	public void setDropListener(final DropListener l) {
		setDropListener(l == null ? null : new com.views.view.dslv.DragSortListView.DropListener() {
			@Override
			public void a(int from, int to) {
				l.a_(from, to);
			}
		});
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	protected void onRemove(int position) {
		// A removal reaches the listener only while drag is enabled. Without a listener the item
		// stays.
		if (isDragEnabled() && removeListener != null)
			removeListener.a(position);
	}
}
