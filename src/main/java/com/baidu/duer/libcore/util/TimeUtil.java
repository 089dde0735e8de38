/*
 * Holds shared, publicly reassignable SimpleDateFormat instances for common date and time layouts.
 * Patterns built without a locale take the device default locale when the class loads. Those built
 * with Locale.US always print English month and weekday names and AM/PM markers.
 */
package com.baidu.duer.libcore.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间相关辅助类.
 */
public class TimeUtil {

    public static SimpleDateFormat shortDateTimeCn = new SimpleDateFormat(
            "MM月dd日 HH:mm");

    /**
     * hh is the 12-hour clock and a is the AM/PM marker, so 14:05 prints as 02:05PM, followed by
     * the zone name.
     */
    public static SimpleDateFormat amPmZoneFormat = new SimpleDateFormat(
            "MMM dd hh:mma z", Locale.US);

    /**
     * The leading space is part of the output and d is unpadded, so the fifth day prints " 5日".
     */
    public static SimpleDateFormat dayOfMonthCn = new SimpleDateFormat(" d日");

    public static SimpleDateFormat monthDayCn = new SimpleDateFormat("MM月dd日");

    public static SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm",
            Locale.US);
    public static SimpleDateFormat hourMinuteSecond = new SimpleDateFormat(
            "HH:mm:ss");

    public static SimpleDateFormat monthDayHourMinute = new SimpleDateFormat(
            "MM-dd HH:mm");
    public static SimpleDateFormat monthDayHourMinuteCn = new SimpleDateFormat(
            "MM月dd日 HH:mm");
    public static SimpleDateFormat monthDaySecond = new SimpleDateFormat(
            "MM-dd HH:mm:ss");

    public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat yearMonthCompact = new SimpleDateFormat(
            "yyyyMM");
    public static SimpleDateFormat dateCompact = new SimpleDateFormat(
            "yyyyMMdd");
    public static SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateCn = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat dateHour = new SimpleDateFormat(
            "yyyy-MM-dd HH");
    public static SimpleDateFormat dateHourMinute = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static SimpleDateFormat dateTimeCn = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm");
    public static SimpleDateFormat dateTime = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Z prints a numeric offset such as +0800 rather than a zone name.
     */
    public static SimpleDateFormat ascTime = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    public static SimpleDateFormat rfc1123Format = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * H is the unpadded 24-hour hour with a leading space, so nine o'clock prints " 9".
     */
    public static SimpleDateFormat hourFormat = new SimpleDateFormat(" H");
}
