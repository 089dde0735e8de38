/*
 * Collects stateless Android helpers for the update flow. They build storage paths, check Wi-Fi,
 * read an installer archive's versionName, test notification permission through reflection,
 * compare the installed versionCode and inspect the top activity. Several of them answer false
 * rather than throw when a system call fails, so a false result can mean either a real no or an
 * error.
 */
package com.baidu.cn.vm.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CommonUtil {
	
	/**
	 * 产生文件存储路径
	 */
	public static String buildFilePath(Context context, String fileName) {
		// With a null context there is no fallback directory, so the method returns null.
		if (context == null)
			return null;
		String path = "";

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = context.getFilesDir().getPath();
		}
		
		// The separator is added only when missing. For example, "/sdcard" plus "app" gives
		// "/sdcard/app", and an empty fileName leaves a trailing separator.
		if (path.endsWith(File.separator)) {
			path += fileName;
		} else {
			path += File.separator + fileName;
		}

		return path;
	}
	
	public static boolean isWifiConnected(Context paramContext) {
		// Asks for network type 1 and treats a missing NetworkInfo as not connected.
		NetworkInfo info = ((ConnectivityManager) paramContext.getSystemService("connectivity")).getNetworkInfo(1);
		return info != null && info.isConnected();
	}
	
	@SuppressWarnings("deprecation")
	public static String getArchiveVersionName(Context context, String path){
		PackageInfo pInfo = context. getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		String versionName = "";
		// An archive that cannot be parsed yields an empty string, not null.
		if (pInfo != null) {  
			 versionName = pInfo.versionName;
		}
		return versionName;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(Context context) {
	    int sdk = Build.VERSION.SDK_INT;
	    try {
	        // Below KITKAT the method falls through and returns false. Above it, the
	        // OP_POST_NOTIFICATION constant and checkOpNoThrow are reached by reflection, and a
	        // mode of 0 (or null) counts as enabled.
	        if(sdk >= Build.VERSION_CODES.KITKAT) {
				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);            
				ApplicationInfo appInfo = context.getApplicationInfo();
	            String pkg = context.getApplicationContext().getPackageName();
	            int uid = appInfo.uid;
				Class<?> appOpsClass = null;
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
	            Integer value = (Integer)opPostNotificationValue.get(Integer.class);
	            Integer mode = (Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
	            return ((mode == null ? 0 : mode.intValue()) == 0);
	        }
	    } catch (Exception e) {
	        return false;
	    } 
	    return false;
	}
	
	public static boolean isAppOutdated(Context context,int vercode){
		PackageManager manager = context.getPackageManager(); 
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			int code = info.versionCode;
			// Returns true only when the installed versionCode is strictly below vercode. A
			// missing package counts as not outdated.
			if(code < vercode){
				return true;
			}

		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	public static boolean isTopActivity(Context context,String clsName){
		if(context == null){
			return false;
		}
		String pkgName = context.getPackageName(); 

		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first running task is asked for, and its top activity must match both this
			// package and clsName. Any exception returns false.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
			if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
				ActivityManager.RunningTaskInfo rt = runningTaskInfos.get(0);
				if(rt != null){
					ComponentName topAty = rt.topActivity;;
					if (topAty.getPackageName().equals(pkgName)
							&& topAty.getClassName().equals(clsName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
