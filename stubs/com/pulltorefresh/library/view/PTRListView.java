// Stands in for the unserved pull-to-refresh library: PullToRefreshBase around a ListView.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PTRListView extends PullToRefreshAdapterViewBase<ListView> {

	public PTRListView(Context context) {
		super(context);
	}

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PTRGridView.atStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PTRGridView.atEnd(getRefreshableView());
	}
}
