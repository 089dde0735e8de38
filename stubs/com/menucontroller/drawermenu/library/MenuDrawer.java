// Stands in for the unserved menu drawer library (com.menucontroller.drawermenu.library); only its size
// helper is used: the screen width and height, in pixels.
package com.menucontroller.drawermenu.library;

import android.content.Context;
import android.util.DisplayMetrics;

public class MenuDrawer {

	public static final class MenuSizeHelper {

		private MenuSizeHelper() {
		}

		public static int getScreenWidth(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels;
		}

		public static int getScreenHeight(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.heightPixels;
		}
	}
}
