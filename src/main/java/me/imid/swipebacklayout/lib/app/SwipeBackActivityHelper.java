/*
 * Installs a swipe-back layout into an activity in two steps. initSwipeBack clears the window
 * backgrounds, inflates the layout and registers a listener, and attachSwipeBack later attaches
 * the layout. The listener turns the activity translucent when an edge touch starts and opaque
 * again once scrolling settles at zero. findSwipeViewById searches the layout's views and returns
 * null before initSwipeBack has run.
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galsaza.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.SwipeBackUtils;

/**
 * Helper that installs a swipe-back layout into an activity.
 */
public class SwipeBackActivityHelper {
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before attachSwipeBack, which uses swipeBackLayout without a null check.
     */
    public void initSwipeBack() {
        // A ColorDrawable with ARGB value 0 is fully transparent.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated with a null parent, so no layout params from a parent are applied to the root.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // idle and fully scrolled back: the activity is opaque again
                if((state == 0) && (scrollPercent == 0)) {
                    SwipeBackUtils.convertActivityFromTranslucent(activity);
                }

            }

            @Override
            public void onEdgeTouch(int fromView) {
                SwipeBackUtils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    public void attachSwipeBack() {
        swipeBackLayout.attachToActivity(activity);
        // Starts out opaque after attaching; only an edge touch switches it to translucent.
        SwipeBackUtils.convertActivityFromTranslucent(activity);
    }

    public View findSwipeViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }
}
