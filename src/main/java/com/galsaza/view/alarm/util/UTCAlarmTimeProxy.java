/*
 * Builds the calendar for an alarm's next occurrence from a 12-hour time and an AM/PM flag. It
 * moves to tomorrow when the time has already passed today.
 */
package com.galsaza.view.alarm.util;

import android.content.Context;

import java.util.Calendar;

public class UTCAlarmTimeProxy {

	public Calendar buildAlarmCalendar(boolean isAm, int hour, int minute,
			String ampm, Context ctx) {
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		calendar.set(Calendar.SECOND, 0);

		int currentAm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? 1 : 0;
		// A string with three colon-separated parts, such as "15:20:00", replaces the device
		// clock's hour and minute. AM is then decided from the hour.
		if (ampm != null && ampm.length() > 2) {
			String[] arrString = ampm.split(":");
			if (arrString != null && arrString.length == 3) {
				currentHour = Integer.parseInt(arrString[0]);
				currentMinute = Integer.parseInt(arrString[1]);
				currentAm = (currentHour < 12) ? 1 : 0;
			}
		}

		int alarmHour = resolveHour(isAm, hour, ctx);
		int alarmMinute = resolveMinute(isAm, minute);
		// From AM now, an AM alarm moves to tomorrow only if already passed, and a PM alarm stays
		// today. At 09:30, an 8:15 AM alarm becomes tomorrow 08:15.
		if (currentAm == 1) {
			if (isAm) {
				if (currentHour > alarmHour) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				} else if (currentHour == alarmHour) {
					if (currentMinute > alarmMinute) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
				}
			}
			
			calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
			calendar.set(Calendar.MINUTE, alarmMinute);
		} else {
			// From PM now, every AM alarm is tomorrow, and a PM alarm moves only if passed. At
			// 15:00, a 7:00 AM alarm becomes tomorrow 07:00.
			if (isAm) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				if (currentHour > alarmHour) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				} else if (currentHour == alarmHour) {
					if (currentMinute > alarmMinute) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
				}
			}

			calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
			calendar.set(Calendar.MINUTE, alarmMinute);
		}
		return calendar;
	}

	/**
	 * Gives 0–11 for AM and 12–23 for PM: 12 PM gives 12, 7 PM gives 19 and 12 AM gives 0.
	 */
	private int resolveHour(boolean isAm, int hour, Context ctx) {
		if (!isAm) {
			return hour % 12 + 12;
		}
		return hour % 12;
	}

	private int resolveMinute(boolean isAm, int minute) {
		return minute;
	}
}
