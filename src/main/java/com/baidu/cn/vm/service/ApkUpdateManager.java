/*
 * Gives one shared entry point that passes path setup to the static fields of UpDateConfig and
 * asks FileUtil whether a usable installer already sits at those paths. For that reason
 * setUpdateConfig or initUpdateConfig must run before checkLocalApk.
 */
package com.baidu.cn.vm.service;

import android.content.Context;

import com.baidu.cn.vm.util.FileUtil;

public class ApkUpdateManager {
	private static ApkUpdateManager instance = null;
	private static Object lock = new Object();

	private UpdateIml updateIml = null;
	private FileUtil fileUtil = null;

	public ApkUpdateManager() {
		this.updateIml = new UpdateIml();
		this.fileUtil = new FileUtil();
	}

	/**
	 * Double-checked locking on lock creates the shared instance lazily, but the constructor stays
	 * public.
	 */
	public static ApkUpdateManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ApkUpdateManager();
				}
			}
		}
		return instance;
	}

	public void setUpdateConfig(Context paramContext, String paramString1,
			String paramString2) {
		UpDateConfig.setPaths(paramContext, paramString1, paramString2);
	}

	public void initUpdateConfig(Context paramContext) {
		UpDateConfig.initPaths(paramContext);
	}

	public boolean checkLocalApk(Context paramContext, String url){//本地准备好安装包
		return this.fileUtil.checkLocalApk2(paramContext, url);
	}
}
