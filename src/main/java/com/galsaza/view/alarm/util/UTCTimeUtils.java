/*
 * Converts a local calendar to UTC wall-clock time and formats dates as strings with the
 * default-zone SimpleDateFormat.
 */
package com.galsaza.view.alarm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UTCTimeUtils {

    public static Calendar toUtc(Calendar calendar) {
        // Changes the passed calendar itself. At UTC+8 without DST, 08:00 moves back eight hours,
        // so formatting prints 00:00, the UTC time.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET)));
        return calendar;
    }

    public static String formatCalendar(Calendar calendar){
        return formatDateTime(calendar.getTime());
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(date);
    }

    /**
     * Gives fourteen digits with no separators, for example "20240102030405" style.
     */
    public static String formatCompact(Date date){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        return f.format(date);
    }
}
