// Stands in for the unserved swipe library (com.daimajia.swipe): a list adapter whose rows are built once
// by createItemView and filled by bindItemView on every showing.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** Id of the SwipeLayout inside a row. */
	public abstract int getSwipeLayoutResId(int position);

	public abstract View createItemView(int position, ViewGroup parent);

	public abstract void bindItemView(int position, View itemView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = createItemView(position, parent);
		// No record of open rows is kept in this stub, unlike the library's adapter, which manages
		// them.
		bindItemView(position, v);
		return v;
	}
}
