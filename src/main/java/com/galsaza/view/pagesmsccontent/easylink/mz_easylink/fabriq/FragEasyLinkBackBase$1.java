package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.view.View;
import android.view.ViewTreeObserver;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Runs once after the first layout pass, when the view has its measured size.
 */
class FragEasyLinkBackBase$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    View view;

    @Override
    public void onGlobalLayout() {
        // Removed first so the header is translated only once, not on every later layout.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        LinkDeviceAddActivity.translateHeaderMenu(view);
    }
}
