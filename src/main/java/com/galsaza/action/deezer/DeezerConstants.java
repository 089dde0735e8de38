package com.galsaza.action.deezer;

import android.content.res.Resources;

/**
 * Deezer page settings: the grid spacings in pixels (from dp at the screen density) and whether
 * the Deezer pages are showing (enabled).
 */
public class DeezerConstants {

    private static int dp(int value) {
        // The +0.5f rounds to nearest: 15 dp at density 1.5 gives 23 px, not 22. Uses the system
        // density, read at class load.
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean enabled = false;

    /** Horizontal spacing between grid items. */
    public static int itemPaddingLeft = dp(10);
    /** Padding at the left and right edges of a grid. */
    public static int itemPaddingRight = dp(15);

    /**
     * Copied at class load, so later changes to itemPaddingLeft or itemPaddingRight do not reach
     * these.
     */
    public static int gridSpacing = itemPaddingLeft;
    public static int gridPadding = itemPaddingRight;

    public static final int GRID_HORIZONTAL_SPACING = dp(10);
    public static final int GRID_PADDING = dp(15);
}
