/*
 * Date formatting helpers that keep one SimpleDateFormat per thread for each of three patterns.
 * They format a date, or today shifted by whole days, as text. SimpleDateFormat is not
 * thread-safe, so each pattern lives in its own ThreadLocal.
 */
package com.galsaza.action.log.crashlog;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /**
     * Throws even when reached through reflection, so the class can never be instantiated.
     */
    private DateUtil() {
        throw new RuntimeException("\uffe3 3\uffe3");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @SuppressLint("SimpleDateFormat")
    public static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * "yyyy-MM-dd"
     */
    @SuppressLint("SimpleDateFormat")
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * "HH:mm:ss"
     */
    @SuppressLint("SimpleDateFormat")
    public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public static String formatDate(final Date date) {
        return formatDateWith(date, DATE_FORMAT.get());
    }

    /**
     * A null format falls back to the full date-time pattern, and a null date gives the empty
     * string rather than an exception.
     */
    public static String formatDateWith(final Date date, SimpleDateFormat dateFormat) {
        if (null == dateFormat) {
            dateFormat = DATE_TIME_FORMAT.get();
        }
        return (null == date) ? "" : dateFormat.format(date);
    }

    /**
     * Calendar.add rolls over month and year boundaries, so offset -7 on the 3rd of a month gives
     * a day in the previous month. The result uses the yyyy-MM-dd pattern in the default time
     * zone.
     */
    public static String formatDateOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return formatDate(calendar.getTime());
    }
}
