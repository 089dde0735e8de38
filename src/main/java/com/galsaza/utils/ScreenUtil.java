package com.galsaza.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Screen sizes and the layout fix that keeps a form's button above the soft keyboard.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * While the soft keyboard covers the button, scrolls root up just enough to show it; scrolls
     * back when the keyboard goes.
     */
    public static void adjustLayout(final View root, final View button) {
        if (root == null || button == null)
            return;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int[] loc = new int[2];
                button.getLocationInWindow(loc);
                int buttonBottom = loc[1] + button.getHeight() + root.getScrollY();
                int hidden = buttonBottom - visible.bottom;
                int target = hidden > 0 ? hidden : 0;
                if (root.getScrollY() != target)
                    root.scrollTo(0, target);
            }
        });
    }

    public static void adjustViewLayout(View root, View button) {
        adjustLayout(root, button);
    }
}
