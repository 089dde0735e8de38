/*
 * Formats a count of seconds as hours and minutes, and a Unix time in seconds as a localized
 * "Month day, year" date.
 */
package com.galsaza.utils;

import android.content.res.Resources;

import com.zalsabex.SkinResourcesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time2StringFormat {

	/**
	 * 格式化时间(秒)成时:分形式
	 */
	public static String formatDuration(long duration) {
		// Leftover seconds are dropped. Example: 3725 gives hour 1 and min 2, so "01h02m"; 360000
		// gives "100h00m".
		long hour = duration / 3600;
		long min = duration % 3600 / 60;
	
		StringBuilder sb = new StringBuilder();
		if (hour <= 0) {
			sb.append("00h");
			sb.append(min < 10 ? "0" : "");
			sb.append(min).append("m");
		}else {
			sb.append(hour < 10 ? "0" : "").append(hour).append("h");
			sb.append(min < 10 ? "0" : "");
			sb.append(min).append("m");
		}
		
		return sb.toString();
	}

	/**
	 * 将时间戳(秒)转换为 "月份 日, 年" 格式的时间
	 */
	public static String formatDate(String time,Resources resources) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The string must hold a decimal number of seconds, or NumberFormatException is thrown;
		// multiplying by 1000 gives the milliseconds that Date expects.
		Long ltime = new Long(time);
		Date data = new Date(ltime * 1000);
		sdf.format(data);
		String monthstr = "";
		// getMonth is zero-based and, like getDate and getYear, uses the default time zone. So "0"
		// prints January 1, 1970 only in UTC or zones east of it.
		switch (data.getMonth()) {
		case 0:
			monthstr = SkinResourcesUtils.resolveString("qobuz_January");
			break;
		case 1:
			monthstr = SkinResourcesUtils.resolveString("qobuz_February");
			break;
		case 2:
			monthstr = SkinResourcesUtils.resolveString("qobuz_March");
			break;
		case 3:
			monthstr = SkinResourcesUtils.resolveString("qobuz_April");
			break;
		case 4:
			monthstr = SkinResourcesUtils.resolveString("qobuz_May");
			break;
		case 5:
			monthstr = SkinResourcesUtils.resolveString("qobuz_June");
			break;
		case 6:
			monthstr = SkinResourcesUtils.resolveString("qobuz_July");
			break;
		case 7:
			monthstr = SkinResourcesUtils.resolveString("qobuz_August");
			break;
		case 8:
			monthstr = SkinResourcesUtils.resolveString("qobuz_September");
			break;
		case 9:
			monthstr = SkinResourcesUtils.resolveString("qobuz_October");
			break;
		case 10:
			monthstr = SkinResourcesUtils.resolveString("qobuz_November");
			break;
		case 11:
			monthstr = SkinResourcesUtils.resolveString("qobuz_December");
			break;
		}
		StringBuffer sb = new StringBuffer();
		// getYear counts from 1900, hence the addition.
		sb.append(monthstr + " "+data.getDate() + ", " + (data.getYear() + 1900));
		return sb.toString();
	}
}
