/*
 * Holds an alarm's hour and minute as strings, default "01" and "00", plus an enabled flag, and
 * turns them into a UTC date-time string.
 */
package com.galsaza.view.alarm.bean;

import android.content.Context;

import com.galsaza.view.alarm.util.UTCAlarmTimeProxy;
import com.galsaza.view.alarm.util.UTCTimeUtils;

import java.util.Calendar;

public class ItemAlarmTime {

	private boolean enabled = true;

	private String hour = "01";

	private String minute = "00";

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	/**
	 * Parses hour and minute as integers, throwing NumberFormatException on non-numeric text, and
	 * passes isEnabled() as the AM flag to buildAlarmCalendar. It then shifts the next occurrence
	 * to UTC and formats it as "yyyy-MM-dd HH:mm:ss".
	 */
	public String toUtcString(Context ctx, String ampm) {
		UTCAlarmTimeProxy utcAlarmTimeProxy = new UTCAlarmTimeProxy();
		
		Calendar calendar = utcAlarmTimeProxy.buildAlarmCalendar(
				this.isEnabled(), Integer.parseInt(this.getHour()),
				Integer.parseInt(this.getMinute()), ampm, ctx);
		calendar = UTCTimeUtils.toUtc(calendar);
		return UTCTimeUtils.formatCalendar(calendar);
	}

}
