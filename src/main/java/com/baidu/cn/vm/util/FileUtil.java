/*
 * Manages the installer file at UpDateConfig.savePath/apkName. It checks whether a stored copy is
 * current, compares dotted versions, streams a download into place and deletes stale copies. The
 * static cancelled flag is shared with DownloadUtil and DownloadService so a copy can be stopped
 * from another thread.
 */
package com.baidu.cn.vm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.cn.vm.service.UpDateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static boolean cancelled = false;

	/**
	 * Returns true only when the stored file exists and its archive version is not below
	 * paramString. An older copy is deleted and false is returned. A null versionName compares
	 * equal and counts as current.
	 */
	public boolean checkLocalApk2(Context paramContext, String paramString) {
		boolean rst = false;
		File localFile = new File(UpDateConfig.savePath, UpDateConfig.apkName);
		if (localFile.exists()) {
			String localObject = CommonUtil.getArchiveVersionName(paramContext, localFile.getAbsolutePath());
			Log.i("VersionUpdateLib-test", "checkLocalApk() func invoked");
			if (compareVersion2(localObject, paramString) < 0) {
				deleteLocalApk();
			} else {
				rst = true;
			}
		}
		return rst;
	}

	/**
	 * Compares each segment first by text length, then by string order, then by segment count.
	 * Example: 1.10 vs 1.9 gives 2-1=1, so 1.10 is newer, and 1.2 vs 1.2.1 gives 2-3=-1. A null
	 * argument returns 0.
	 */
	public static int compareVersion2(String s1, String s2) {
		int rst = 0;
		Log.i("VersionUpdateLib-test", "compareVersion() func invoked");
		if ((s1 == null) || (s2 == null)) {
			return rst;
		}
		String[] v1Info = s1.split("\\.");
		String[] v2Info = s2.split("\\.");

		int i3 = Math.min(v1Info.length, v2Info.length);
		for (int index = 0; index < i3; index++) {
			rst = v1Info[index].length() - v2Info[index].length();
			if (rst != 0) {
				break;
			}
			rst = v1Info[index].compareTo(v2Info[index]);
			if (rst != 0) {
				break;
			}
		}
		if (rst == 0) {
			rst = v1Info.length - v2Info.length;
		}
		return rst;
	}

	public static boolean downloadStream(InputStream paramInputStream,
			Handler paramHandler) throws IOException {
		File localFile1 = new File(UpDateConfig.savePath);
		if (!localFile1.exists()) {
			localFile1.mkdirs();
		}
		// Writing goes to a .temp name so a partial download never carries the .apk name.
		String localObject2 = UpDateConfig.apkName.replace(".apk", ".temp");
		File localObject1 = new File(localFile1, localObject2);
		FileOutputStream localFileOutputStream = new FileOutputStream(
				localObject1);
		byte[] arrayOfByte = new byte[1024];
		// running total of bytes read, reported to the handler
		int n = 0;
		do {
			int i = paramInputStream.read(arrayOfByte);
			n += i;
			Message localMessage = paramHandler.obtainMessage(0);
			localMessage.obj = Integer.valueOf(n);
			paramHandler.sendMessage(localMessage);

			// A read returning -1 or 0 ends the copy, so the temp file is renamed to the .apk name
			// and message 1 is posted.
			if (i <= 0)
			{
				File localFile2 = new File(localFile1,
						localObject2.replace(".temp", ".apk"));
				localObject1.renameTo(localFile2);
				paramHandler.sendEmptyMessage(1);
				break;
			}
			localFileOutputStream.write(arrayOfByte, 0, i);
		} while (!cancelled);
		// If cancelled stopped the loop, no rename or message 1 happens and the method returns
		// false.
		localFileOutputStream.close();
		paramInputStream.close();
		return !cancelled;
	}

	public void deleteLocalApk() {
		try {
			File localFile = new File(UpDateConfig.savePath,
					UpDateConfig.apkName);
			if (localFile.exists()) {
				localFile.delete();
			}
		} catch (Exception localException) {
		}
	}
}
