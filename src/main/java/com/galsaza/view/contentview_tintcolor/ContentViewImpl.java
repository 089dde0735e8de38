package com.galsaza.view.contentview_tintcolor;

import android.view.View;

import config.GlobalUIConfig;

/**
 * Paints a page's root view in the skin's background colour.
 */
public class ContentViewImpl implements ContentView {

    @Override
    public void initPageView(View parentView) {
        // A null root is skipped. The colour is read at call time, so a later skin change needs
        // another call.
        if (parentView != null)
            parentView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }
}
