package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.google.gson.Gson;

/**
 * Keeps one feedback that could not be sent yet (as JSON in shared preferences), so that the app
 * sends it on a later start.
 */
public class FeedbackSharePref {

    private static final String PREFS = "feedback_pending";
    private static final String KEY = "feedback";

    private static FeedbackSharePref instance;

    private FeedbackSharePref() {
    }

    /**
     * Lazily created; synchronized so two threads cannot each build an instance.
     */
    public static synchronized FeedbackSharePref getInstance() {
        if (instance == null)
            instance = new FeedbackSharePref();
        return instance;
    }

    /**
     * WAApplication.instance must be set before the first use.
     */
    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasFeedback() {
        // True whenever the key exists, even if getFeedback cannot parse what is stored.
        return prefs().contains(KEY);
    }

    /** The saved feedback, or null. */
    public LogInfoItem getFeedback() {
        String json = prefs().getString(KEY, null);
        if (json == null)
            return null;
        try {
            // Stored JSON that cannot be parsed gives null rather than an exception; the entry is
            // left in place.
            return new Gson().fromJson(json, LogInfoItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveFeedback(LogInfoItem item) {
        // There is only one slot, so saving replaces any earlier feedback; apply writes to disk in
        // the background.
        prefs().edit().putString(KEY, new Gson().toJson(item)).apply();
    }

    public void clearFeedback() {
        prefs().edit().remove(KEY).apply();
    }
}
