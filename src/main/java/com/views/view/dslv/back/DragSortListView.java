package com.views.view.dslv.back;

import android.content.Context;
import android.util.AttributeSet;

import com.views.view.dslv.DragSortController;

/**
 * Drag-sort list that brings its own controller: a long press picks a row up and letting go drops
 * it (DropListener.drop), a sideways fling takes a row out (RemoveListener.remove). Both only while drag
 * is enabled.
 */
public class DragSortListView extends com.views.view.dslv.DragSortListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private RemoveListener removeListener;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every instance drags on long press and removes on fling; the same controller is both
		// float manager and touch listener.
		DragSortController controller = new DragSortController(this);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		controller.setRemoveEnabled(true);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		setFloatViewManager(controller);
		setOnTouchListener(controller);
	}

	public void setDropListener(final DropListener l) {
		// Wraps it for the base list; null clears the drop listener.
		setDropListener(l == null ? null : new com.views.view.dslv.DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				l.drop(from, to);
			}
		});
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	protected void onRemove(int position) {
		// Removal is reported only while drag is enabled; otherwise the item stays.
		if (isDragEnabled() && removeListener != null)
			removeListener.remove(position);
	}
}
