// Stands in for the unserved pull-to-refresh layout: the PullableListView that screens switch pulls on
// and off with setCanPullDown/setCanPullUp.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

public class PullableListViewWithControl extends PullableListView {

	public PullableListViewWithControl(Context context) {
		super(context);
	}

	public PullableListViewWithControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
