/*
 * A Scroller whose two startScroll overloads both pass the fixed scrollDuration field, which is 0,
 * in place of any duration the caller gives or the superclass default.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
	private int scrollDuration = 0; // fixed scroll duration used for every scroll

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration argument is discarded.
		super.startScroll(startX, startY, dx, dy, this.scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.scrollDuration);
	}

	public FixedSpeedScroller(Context context) {
		super(context);
	}

}
