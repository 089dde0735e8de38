// Stands in for the unserved menu drawer library (com.menucontroller.drawermenu.library); only its size
// helper is used: a() is the screen width and b() the screen height, in pixels.
package com.menucontroller.drawermenu.library;

import android.content.Context;
import android.util.DisplayMetrics;

public class MenuDrawer {

	public static final class MenuSizeHelper {

		private MenuSizeHelper() {
		}

		public static int a(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels;
		}

		public static int b(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.heightPixels;
		}
	}
}
