// Stands in for the unserved pull-to-refresh layout: a ListView that may be pulled down at its top and
// up at its bottom, each switchable off.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

	private boolean canPullDown = true;
	private boolean canPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		return canPullDown && atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp && atBottom(this);
	}

	static boolean atTop(AbsListView v) {
		return v.getChildCount() == 0 || (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= 0);
	}

	static boolean atBottom(AbsListView v) {
		int n = v.getChildCount();
		return n == 0 || (v.getLastVisiblePosition() == v.getCount() - 1 && v.getChildAt(n - 1).getBottom() <= v.getHeight());
	}
}
