package com.galsaza.view.alarm.bean;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The alarm time that the speaker is sent: the next matching local time, in UTC. */
public class ItemAlarmTimeTest {

	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		// A fixed zone of UTC+2 with no daylight saving makes every expected UTC time two hours
		// before the local one: 07:30 local is sent as 05:30.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
	}

	@After
	public void tearDown() {
		// Restores the zone so later tests in the same JVM see the usual default.
		TimeZone.setDefault(saved);
	}

	/**
	 * The date part of the expected string, daysAhead days from now, formatted in the default zone
	 * set in setUp.
	 */
	private static String utcDay(int daysAhead) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(c.getTime());
	}

	@Test
	public void morningAlarmLaterTodayIsSentInUtc() {
		ItemAlarmTime item = new ItemAlarmTime();
		item.setHour("07");
		item.setMinute("30");
		String today = utcDay(0);
		// 06:00 is before the 07:30 alarm, so the alarm stays on today: 07:30 minus 2 hours gives
		// 05:30.
		assertEquals(today + " 05:30:00", item.toUtcString(null, "06:00:00"));
	}

	@Test
	public void alarmWhoseTimeHasPassedMovesToTomorrow() {
		ItemAlarmTime item = new ItemAlarmTime();
		item.setHour("07");
		item.setMinute("30");
		String tomorrow = utcDay(1);
		// 08:15 is after 07:30, so the alarm moves to the next day at the same 05:30 UTC.
		assertEquals(tomorrow + " 05:30:00", item.toUtcString(null, "08:15:00"));
	}

	@Test
	public void afternoonAlarmAddsTwelveHours() {
		ItemAlarmTime item = new ItemAlarmTime();
		// In these tests setEnabled(false) gives the afternoon: 03:05 plus 12 hours is 15:05
		// local, which is 13:05 UTC.
		item.setEnabled(false);
		item.setHour("03");
		item.setMinute("05");
		assertEquals(utcDay(0) + " 13:05:00", item.toUtcString(null, "14:00:00"));
	}

	@Test
	public void twelvePmIsNoonAndTwelveAmIsMidnight() {
		ItemAlarmTime noon = new ItemAlarmTime();
		noon.setEnabled(false);
		noon.setHour("12");
		noon.setMinute("15");
		assertEquals(utcDay(0) + " 10:15:00", noon.toUtcString(null, "11:00:00"));
		ItemAlarmTime midnight = new ItemAlarmTime();
		midnight.setHour("12");
		midnight.setMinute("30");
		// 12:30 with the flag left as is means 00:30. At 23:00 the next 00:30 local is tomorrow,
		// which is 22:30 UTC on today's date.
		assertEquals(utcDay(0) + " 22:30:00", midnight.toUtcString(null, "23:00:00"));
	}
}
