package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity base class for sliding activities, simple to use:<br/>
 * 1. Make the activity extend the SwipeBackActivity instead of Activity;<br/>
 * 2. Activity will come forth if we finish the activity.
 */
public class SwipeBackActivity extends FragmentActivity implements
		SwipeBackActivityBase {
	/**
	 * Stays null until onCreate runs, so findViewById checks it before use.
	 */
	private SwipeBackActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SwipeBackActivityHelper(this);
		helper.initSwipeBack();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate, so the swipe layout is attached once
		// that content is in place.
		helper.attachSwipeBack();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// Views missing from the window are looked up in the swipe layout instead.
		if (v == null && helper != null)
			return helper.findSwipeViewById(id);
		return v;
	}

}
