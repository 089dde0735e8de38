/*
 * Looks up layout and view ids by name in the app's own package. getIdentifier returns 0 when no
 * resource matches.
 */
package com.baidu.cn.vm.util;

import android.content.Context;
import android.content.res.Resources;

public class CPResourceUtil {
	public static int getLayoutId(Context context, String name) {
		final Resources resources = context.getResources();
		return resources.getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		final Resources resources = context.getResources();
		return resources.getIdentifier(name, "id", context.getPackageName());
	}
}
