/*
 * Tracks open activities in insertion order without duplicates, so they can all be finished at
 * once. The list is set to null when it empties and is recreated by addActivity, which is why each
 * method checks for null.
 */
package com.baidu.duer.libcore.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类辅助类.
 */
public class ClassUtil {

    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activities == null) {
            activities = new LinkedList<>();
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishAll() {
        if (activities == null) {
            return;
        }
        // Reversal finishes the most recently added activity first, and the stored list keeps that
        // reversed order afterwards. Finished activities stay in the list, and each finish runs
        // with the transition animation disabled.
        Collections.reverse(activities);
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) != null) {
                activities.get(i).finish();
                activities.get(i).overridePendingTransition(0, 0);
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
        if (activities.size() == 0) {
            activities = null;
        }
    }
}
