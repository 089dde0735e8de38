/*
 * Declares a contract to bind an activity and start a download that reports through
 * ProgressInterface.
 */
package com.baidu.cn.vm.service;

import android.app.Activity;
import android.content.Context;

public abstract interface UpdateInterface {

	public abstract void bindActivity(Activity activity);

	public abstract void startDownload(Context paramContext, String url,
			ProgressInterface paramProgressInterface);

}
