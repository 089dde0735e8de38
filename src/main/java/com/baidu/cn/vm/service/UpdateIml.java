package com.baidu.cn.vm.service;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * UpdateInterface 的实现：记住发起升级的 Activity，并在后台线程下载安装包。
 */
public class UpdateIml implements UpdateInterface {

	/**
	 * Weak, so the bound Activity can still be collected after it is destroyed.
	 */
	private WeakReference<Activity> activityRef = null;

	@Override
	public void bindActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public Activity getBoundActivity() {
		// null when nothing was bound or the Activity has been collected.
		return this.activityRef != null ? this.activityRef.get() : null;
	}

	@Override
	public void startDownload(Context paramContext, String url,
			ProgressInterface paramProgressInterface) {
		// A null or empty url reports failure, if a listener is given, and starts no download.
		if (url == null || url.length() == 0) {
			if (paramProgressInterface != null) {
				paramProgressInterface.onFailed();
			}
			return;
		}
		new DownloadUtil(paramProgressInterface, url).start();
	}
}
