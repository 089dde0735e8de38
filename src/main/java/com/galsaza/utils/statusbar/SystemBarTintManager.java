package com.galsaza.utils.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a translucent-status activity: setStatusBarTintEnabled(true) lays the
 * page under a translucent status bar and puts a tint view there, setStatusBarTintColor(color)
 * gives that view its colour, setNavigationBarTintEnabled(true) makes the navigation bar
 * translucent. getConfig() tells the bar sizes.
 */
public class SystemBarTintManager {

    /** Heights of the system bars and of the action bar, in pixels. */
    public static class SystemBarConfig {
        private final int statusBarHeight;
        private final int navigationBarHeight;
        private final int toolbarHeight;

        SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            // Height is 0 when the platform has no such dimen.
            statusBarHeight = dimen(res, "status_bar_height");
            navigationBarHeight = dimen(res, "navigation_bar_height");
            TypedValue tv = new TypedValue();
            int h = 0;
            // Toolbar height stays 0 when the theme does not resolve actionBarSize.
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedArray a = activity.obtainStyledAttributes(tv.data, new int[] {android.R.attr.actionBarSize});
                h = a.getDimensionPixelSize(0, 0);
                a.recycle();
            }
            toolbarHeight = h;
        }

        private static int dimen(Resources res, String name) {
            // getIdentifier returns 0 when the name is unknown, so a missing dimen gives height 0,
            // not an exception.
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getToolbarHeight() {
            return toolbarHeight;
        }
    }

    private final Activity activity;
    private final SystemBarConfig config;
    private View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        this.config = new SystemBarConfig(activity);
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /** Status bar tint on or off. */
    public void setStatusBarTintEnabled(boolean enabled) {
        Window win = activity.getWindow();
        if (enabled) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The tint view is made and added to the decor only once. Later calls only toggle its
            // visibility, so repeated enabling never stacks views.
            if (statusBarTintView == null) {
                ViewGroup decor = (ViewGroup) win.getDecorView();
                statusBarTintView = new View(activity);
                // The view is exactly as tall as the status bar and pinned to the top by gravity
                // TOP, so it sits under the translucent bar.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        config.getStatusBarHeight());
                lp.gravity = android.view.Gravity.TOP;
                statusBarTintView.setLayoutParams(lp);
                // Stays transparent until setStatusBarTintColor is called.
                statusBarTintView.setBackgroundColor(Color.TRANSPARENT);
                decor.addView(statusBarTintView);
            }
            statusBarTintView.setVisibility(View.VISIBLE);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Disabling hides the view rather than removing it, so re-enabling reuses it with its
            // last colour.
            if (statusBarTintView != null)
                statusBarTintView.setVisibility(View.GONE);
        }
    }

    /** Translucent navigation bar on or off. */
    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /** Colour of the status bar tint. */
    public void setStatusBarTintColor(int color) {
        // Before the tint is first enabled there is no view, and the colour is dropped, not
        // stored.
        if (statusBarTintView != null)
            statusBarTintView.setBackgroundColor(color);
    }

    /** Colour of the navigation bar tint. */
    public void setNavigationBarTintColor(int color) {
        // This goes straight to the window; no tint view is used for the navigation bar.
        activity.getWindow().setNavigationBarColor(color);
    }
}
