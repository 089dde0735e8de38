/*
 * Shared static helpers and state for the alarm screens: a tone id table, a preset item whose name
 * records the last saved alarm preset, and a timestamp reformatter used by the parser.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.util;

import android.net.ParseException;

import com.galsaza.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class AlexaAlarmContextUtil {

    public static int[] toneIds = new int[] {
            -5, -6, -7, -8, -70, -9, -10
    };

    /**
     * Mutable and shared across fragments: FragAlarmSpotify writes its name on a successful save
     * and reads it to mark the matching row.
     */
    public static SourceItemBase spotifyItem = new SourceItemBase();

    /**
     * Returns null for null or empty input and for text that fails to parse with the first
     * pattern, because date then stays null. Otherwise the parsed instant is rendered through
     * StringUtils.calendarToString from the second formatter's calendar.
     */
    public static String formatTime(String time){
        String result = null;
        if (!StringUtils.isEmpty(time)){
            Date date = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
            try {
                date = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            if (date != null && !StringUtils.isEmpty(date.getTime() + "")){
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long millis = date.getTime();
                // formatting sets the formatter's calendar to this time
                sdf1.format(millis);
                if (sdf1 != null){
                    Calendar c = sdf1.getCalendar();
                    if (c != null){
                        result = StringUtils.calendarToString(c);
                    }
                }
            }
        }
        return result;
    }

}
