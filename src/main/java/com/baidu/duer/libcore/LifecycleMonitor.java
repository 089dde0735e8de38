package com.baidu.duer.libcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的Activity，以便崩溃时全部结束。
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static LifecycleMonitor instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * A null application leaves the monitor unregistered, so it never records activities.
     */
    private LifecycleMonitor(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Only the first call's application is used; later arguments are ignored.
     */
    public static synchronized LifecycleMonitor getInstance(Application application) {
        if (instance == null) {
            instance = new LifecycleMonitor(application);
        }
        return instance;
    }

    /**
     * Finishes every activity still alive, newest first.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (activities) {
            // Copy and clear under the lock, then finish outside it, so lifecycle callbacks that
            // take the lock cannot run into the loop.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        // The list is in creation order, so walking it backwards finishes the newest first.
        for (int i = copy.size() - 1; i >= 0; i--) {
            // Skips activities already finishing, so none is finished twice.
            if (!copy.get(i).isFinishing()) {
                copy.get(i).finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            // Added in creation order; finishAll relies on this order.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
