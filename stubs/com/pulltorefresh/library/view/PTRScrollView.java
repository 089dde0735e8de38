// Stands in for the unserved pull-to-refresh library: PullToRefreshBase around a ScrollView. Children
// declared inside it in a layout go into the ScrollView.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PTRScrollView extends PullToRefreshBase<ScrollView> {

	private boolean built;

	public PTRScrollView(Context context) {
		super(context);
		built = true;
	}

	public PTRScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		built = true;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (built)
			getRefreshableView().addView(child, params);
		else
			super.addView(child, index, params);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}
