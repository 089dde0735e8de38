// Stands in for the unserved pull-to-refresh library: PullToRefreshBase around a GridView.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class PTRGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PTRGridView(Context context) {
		super(context);
	}

	public PTRGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context);
		gv.setNumColumns(2);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return atStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return atEnd(getRefreshableView());
	}

	static boolean atStart(AbsListView v) {
		if (v.getChildCount() == 0)
			return true;
		View first = v.getChildAt(0);
		return v.getFirstVisiblePosition() == 0 && first.getTop() >= v.getPaddingTop();
	}

	static boolean atEnd(AbsListView v) {
		int count = v.getCount();
		if (v.getChildCount() == 0 || count == 0)
			return true;
		View last = v.getChildAt(v.getChildCount() - 1);
		return v.getLastVisiblePosition() == count - 1 && last.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
