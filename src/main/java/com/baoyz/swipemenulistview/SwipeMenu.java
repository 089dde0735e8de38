/*
 * Collects one swipe menu's items in insertion order together with a Context; getMenuItems returns
 * the live list itself, so changes made through it change this menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> menuItems;

	public SwipeMenu(Context context) {
		this.context = context;
		menuItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

}
