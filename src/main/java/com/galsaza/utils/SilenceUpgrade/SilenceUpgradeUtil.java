/*
 * Converts silent-upgrade times between local HH:mm and UTC and sends them to the device through
 * FirmwareSilenceUpgrade. Setting converts both ends of the window to UTC before the call,
 * cancelling sends an empty time, and utcToLocalTime turns a UTC time back into local HH:mm.
 */
package com.galsaza.utils.SilenceUpgrade;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareSilenceUpgrade;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SilenceUpgradeUtil {
	/**
	 * 设置静默升级时间
	 */
	public static void setSilenceUpgrade(String ip, String beginTime, String endTime, IOkHttpRequestCallback callback) {
		LogsUtil.logVerbose("MUZO-UI", "开始设置静默升级");

		beginTime = toUtcTime(beginTime);
		endTime = toUtcTime(endTime);

		FirmwareSilenceUpgrade.setSilenceUpgradeTimeRange(ip, beginTime, endTime, callback);
	}

	public static void cancelSilenceUpgrade(String ip, IOkHttpRequestCallback callback) {
		LogsUtil.logVerbose("MUZO-UI", "取消静默升级");

		FirmwareSilenceUpgrade.setSilenceUpgradeTime(ip, "", callback);
	}

	private static String toUtcTime(String time) {
		TimeZone utcZone = TimeZone.getTimeZone("UTC+0"); // 时间0区
		SimpleDateFormat sdfzone = new SimpleDateFormat("HH:mm");
		sdfzone.setTimeZone(utcZone);
		String nowZone = sdfzone.format(new Date());
		String[] strs = nowZone.split(":");
		Date now = new Date(System.currentTimeMillis());
		// The offset is the current UTC clock minus the local clock, taken for hours and minutes
		// separately; e.g. at UTC 03:20 and local 11:20 (UTC+8), intEx is -8 and minEx is 0, so
		// "11:00" becomes 3:0.
		int intEx = Integer.parseInt(strs[0]) - now.getHours();
		int minEx = Integer.parseInt(strs[1]) - now.getMinutes();

		String[] ss = time.split(":");
		int utctime = Integer.parseInt(ss[0]) + intEx;
		int utcmin = Integer.parseInt(ss[1]) + minEx;

		// carry minute overflow into the hour for zones with non-whole-hour offsets
		if (utcmin > 59) {
			utcmin = utcmin - 60;
			utctime = utctime + 1;
		} else if (utcmin < 0) {
			utcmin = utcmin + 60;
			utctime = utctime - 1;
		}

		// Wrapping hours into 0..23 also absorbs the 24-hour jump when the two clocks are on
		// different days: UTC 23:10 against local 07:10 gives intEx 16, and 11 + 16 = 27 wraps to
		// 3.
		if (utctime > 23) {
			utctime = utctime - 24;
		} else if (utctime < 0) {
			utctime = utctime + 24;
		}

		// Neither part is zero-padded, so the result can read "3:0".
		time = utctime + ":" + utcmin;

		return time;
	}

	/**
	 * UTC时间格式化为本地时间
	 */
	public static String utcToLocalTime(String time) {
		if (StringUtils.isEmpty(time)) {
			return "";
		}

		TimeZone utcZone = TimeZone.getTimeZone("UTC+0"); // 时间0区
		TimeZone localZone = TimeZone.getDefault();
		SimpleDateFormat sdfzone = new SimpleDateFormat("HH:mm");
		sdfzone.setTimeZone(utcZone);

		SimpleDateFormat sdfloc = new SimpleDateFormat("HH:mm");
		sdfloc.setTimeZone(localZone);

		Date date = null;
		try {
			date = sdfzone.parse(time);

			// In a zone that uses daylight time, one hour is added and the text is re-parsed as
			// local time; e.g. "08:30" becomes "9:30" and is returned as "09:30".
			if (localZone.useDaylightTime()) {
				int hours = date.getHours() + 1;

				if (hours > 24) {
					hours -= 24;
				}

				time = "" + hours + ":" + date.getMinutes();
				date = sdfloc.parse(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Without daylight time this formats the UTC instant, parsed on 1970-01-01, in the local
		// zone, so the zone's offset on that date is applied.
		return sdfloc.format(date);
	}
}
