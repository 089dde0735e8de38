/*
 * Holds the save directory and installer file name as static fields that FileUtil reads for every
 * check, download and delete. savePath stays null until initPaths or setPaths runs. initPaths
 * names the file after the application label, while setPaths takes both values from the caller.
 */
package com.baidu.cn.vm.service;

import android.content.Context;

import com.baidu.cn.vm.util.CommonUtil;

public class UpDateConfig {
	public static String savePath = null;
	public static String apkName = "versionupdate.apk";


	public static void initPaths(Context context) {
		  savePath = CommonUtil.buildFilePath(context,"");
		  apkName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static void setPaths(Context paramContext, String paramString1,
			String paramString2) {
		apkName = paramString2;
		savePath = CommonUtil.buildFilePath(paramContext, paramString1);
	}
}
