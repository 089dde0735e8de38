package me.imid.swipebacklayout.lib;

import android.app.Activity;

/**
 * Switches an activity's window between translucent (the page below shows while swiping back) and
 * opaque.
 */
public class SwipeBackUtils {

    /**
     * This class has only static helpers and is never instantiated.
     */
    private SwipeBackUtils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        // The page below shows through only while the window is translucent.
        activity.setTranslucent(true);
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        activity.setTranslucent(false);
    }
}
