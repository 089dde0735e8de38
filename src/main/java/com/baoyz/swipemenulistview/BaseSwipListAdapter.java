/*
 * Adapter base whose isSwipeEnabled allows swiping at every position unless overridden.
 */
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean isSwipeEnabled(int position) {
		return true;
	}

}
