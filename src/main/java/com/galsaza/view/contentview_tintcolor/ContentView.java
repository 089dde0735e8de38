package com.galsaza.view.contentview_tintcolor;

import android.view.View;

/**
 * Something that dresses a page's root view in the current skin.
 */
public interface ContentView {

    /**
     * Receives the page's root view to be styled in the current skin.
     */
    void initPageView(View parentView);
}
