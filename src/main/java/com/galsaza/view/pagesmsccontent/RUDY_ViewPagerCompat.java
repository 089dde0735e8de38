package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the main screen. Pages that take horizontal gestures themselves (web views, voice
 * pages) clear bScrollLeftRight while shown, so the pager no longer swipes.
 */
public class RUDY_ViewPagerCompat extends ViewPager {

    /**
     * Static, so every instance of this pager shares it. A page that clears it must set it back,
     * or swiping stays off on every screen that uses this pager.
     */
    public static boolean bScrollLeftRight = true;

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false, super is never reached. The pager neither intercepts nor
        // consumes, and touches go on to the page's own views.
        return bScrollLeftRight && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return bScrollLeftRight && super.onTouchEvent(ev);
    }
}
