package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating broadcasts through AlarmManager (the app's periodic refresh).
 */
public class AlarmTimer {

    /**
     * The same action and request code give the same PendingIntent, so a new alarm replaces the
     * old one. setPackage keeps the broadcast inside this app.
     */
    private static PendingIntent pending(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Broadcasts action first at triggerAtMillis (wall clock), then every intervalMillis. */
    public static void setRepeatingAlarm(Context context, long triggerAtMillis, int intervalMillis, String action, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, pending(context, action, requestCode));
    }

    /** Stops the alarm of action (request code 0). */
    public static void cancelAlarm(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.cancel(pending(context, action, 0));
    }
}
