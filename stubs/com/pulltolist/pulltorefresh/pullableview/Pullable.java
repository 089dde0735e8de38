// Stands in for the unserved pull-to-refresh layout: what PullToRefreshLayout asks of its content.
package com.pulltolist.pulltorefresh.pullableview;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
