/*
 * Scroll listener that passes every raw scroll and state event on to subclasses and, once the list
 * comes to rest, reports each position in the last seen visible range to onItemScrolledIn.
 */
package com.galsaza.adapter;

import android.widget.AbsListView;

public abstract class ScrollImageAdapterListener implements AbsListView.OnScrollListener {
	
	private int firstVisibleItem = 0;
	private int lastVisibleItem = 0;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		onScrollStateUpdated(view, scrollState);
		notifyNewlyVisibleItems(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// The range is half-open: first 3 with 4 visible gives positions 3 to 6.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		onScrollUpdated(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	private void notifyNewlyVisibleItems(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// firstVisibleItem is advanced to the end, so a second idle state before the next
			// onScroll reports nothing.
			while (firstVisibleItem < lastVisibleItem) {
				onItemScrolledIn(view, firstVisibleItem);
				firstVisibleItem++;
			}
		}
	}
	
	public abstract void onScrollStateUpdated(AbsListView view, int scrollState);
	
	public abstract void onScrollUpdated(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount);
	
	public abstract void onItemScrolledIn(AbsListView view, int position);
	
}
