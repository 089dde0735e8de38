package com.views.view.swipelayout;

/**
 * SwipeLayout listener with empty bodies, to override only what is needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
