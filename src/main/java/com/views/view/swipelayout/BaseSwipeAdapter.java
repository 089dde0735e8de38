package com.views.view.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for rows holding a SwipeLayout: generateView builds a row once, fillValues fills it on
 * every showing.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	/** Every row's swipe layout made so far; at most one of them is open at a time. */
	private final List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
	private SwipeLayout openItem;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only a newly built row is tracked. A recycled convertView was tracked when it was built,
		// so each layout gets one listener.
		if (v == null) {
			v = generateView(position, parent);
			View l = v.findViewById(getSwipeLayoutId(position));
			if (l instanceof SwipeLayout)
				track((SwipeLayout) l);
		}
		fillValues(position, v);
		return v;
	}

	private void track(SwipeLayout layout) {
		layouts.add(layout);
		layout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onOpen(SwipeLayout l) {
				// Opening a row closes the one open before it, which keeps at most one row open.
				if (openItem != null && openItem != l)
					openItem.close();
				openItem = l;
			}

			@Override
			public void onClose(SwipeLayout l) {
				if (openItem == l)
					openItem = null;
			}
		});
	}

	public boolean hasOpenItem() {
		return openItem != null;
	}

	public void closeOpenItem() {
		if (openItem != null)
			openItem.close();
	}

	public void closeAllItems() {
		// Closes every layout ever built, including rows now scrolled off or recycled.
		for (SwipeLayout l : layouts)
			l.close();
	}
}
