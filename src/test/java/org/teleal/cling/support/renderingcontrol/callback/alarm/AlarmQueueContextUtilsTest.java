package org.teleal.cling.support.renderingcontrol.callback.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Job: alarms and sleep timer. The rules by which the app writes an alarm for the speaker
 * (AlarmInfo.toXml) and reads the speaker's alarm list back (AlarmQueueContextUtils).
 */
public class AlarmQueueContextUtilsTest {

	private static String item(int n, String name, String trigger, String method, String volume, String enable) {
		// Every item carries the same time and days, so only the fields under test differ.
		return "<Item" + n + "><AlarmInfo><Name>" + name + "</Name><Time>2030-01-02 05:30:00</Time><Trigger>" + trigger
				+ "</Trigger><DaysSpecial>1:0:1:0:1:0:0</DaysSpecial><Method>" + method + "</Method><Context></Context><Volume>"
				+ volume + "</Volume><Enable>" + enable + "</Enable></AlarmInfo></Item" + n + ">";
	}

	/**
	 * The list leaves out the sleep timer's own alarm and a broken entry, reads any trigger but
	 * Once as EveryDay, only "1" as enabled, a fractional volume cut down, and keeps Stop for a
	 * method it does not know.
	 */
	@Test
	public void speakerAlarmListIsReadByItsRules() {
		// Item 1 checks how EveryWeek, volume 50.7, enable "0" and method PlayKeyMap are read.
		// Item 2 is the sleep timer's own alarm, which is left out. Item 3's volume "loud" makes a
		// broken entry, which is dropped.
		String list = "<AlarmList>" + item(1, "Weekdays", "EveryWeek", "PlayKeyMap", "50.7", "0")
				+ item(2, "定时关闭_queue_clock", "Once", "Stop", "30", "1")
				+ item(3, "Broken", "Once", "PlayUrl", "loud", "1")
				+ item(4, "Nap", "Once", "PlayQueue", "20", "1") + "</AlarmList>";
		List<AlarmInfo> alarms = AlarmQueueContextUtils.parseAlarmQueue(list);
		assertEquals(2, alarms.size());
		AlarmInfo weekdays = alarms.get(0);
		assertEquals("Weekdays", weekdays.getName());
		assertEquals(AlarmInfo.AlarmTrigger.EveryDay, weekdays.getTrigger());
		assertEquals(AlarmInfo.AlarmEnable.Disable, weekdays.getEnable());
		// The fraction is cut off, not rounded: "50.7" is read as "50".
		assertEquals("50", weekdays.getVolume());
		assertEquals(AlarmInfo.AlarmMethod.Stop, weekdays.getMethod());
		assertEquals("1:0:1:0:1:0:0", weekdays.getDays());
		AlarmInfo nap = alarms.get(1);
		assertEquals("Nap", nap.getName());
		assertEquals(AlarmInfo.AlarmTrigger.Once, nap.getTrigger());
		assertEquals(AlarmInfo.AlarmMethod.PlayQueue, nap.getMethod());
		assertEquals(AlarmInfo.AlarmEnable.Enable, nap.getEnable());
		// An empty list string gives an empty list, not null.
		assertTrue(AlarmQueueContextUtils.parseAlarmQueue("").isEmpty());
	}

	/** An every-day alarm that skips some day goes to the speaker as EveryWeek; all seven days stay EveryDay. */
	@Test
	public void everyDayAlarmWithADayOffIsSentAsEveryWeek() {
		AlarmInfo info = new AlarmInfo();
		info.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
		// Five days on and two off, so the alarm must go out as EveryWeek.
		info.setDays("1:1:1:1:1:0:0");
		assertTrue(info.toString(), info.toString().contains("<Trigger>EveryWeek</Trigger>"));
		// All seven days on, so it stays EveryDay.
		info.setDays("1:1:1:1:1:1:1");
		assertTrue(info.toString(), info.toString().contains("<Trigger>EveryDay</Trigger>"));
	}
}
