package com.galsaza.view.custom_view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-down-to-refresh container (the support library's SwipeRefreshLayout).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Constructors only pass through; all behaviour is SwipeRefreshLayout's.
     */
    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
