package com.galsaza.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks shared by the whole app.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** True for null, "" and text of spaces only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** A number is "empty" when it is not set (0 or less). */
    public static boolean isEmpty(long value) {
        return value <= 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True when str is all decimal digits (at least one), so that Integer.parseInt takes it. */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0)
            return false;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isEmailValid(String str) {
        return isEmail(str);
    }

    /** The space put between words of a joined message; none in Chinese, Japanese and Korean. */
    public static String getSeparator() {
        String lang = Locale.getDefault().getLanguage();
        if ("zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang))
            return "";
        return " ";
    }

    /** The phone's name as the user knows it: maker and model. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)))
            return model;
        return (manufacturer + " " + model).trim();
    }

    /** The calendar's time as yyyy-MM-dd HH:mm:ss. */
    public static String calendarToString(Calendar c) {
        if (c == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }
}
