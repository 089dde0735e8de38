/*
 * Re-applies skin text, backgrounds and views to a FragMenuContentPlaceHolder's page root, list,
 * hint, content container, header, back button and title. The fragment field must be set before
 * run, and nothing changes while that fragment's cview is null.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

import com.galsaza.R;
import com.galsaza.action.skin.SkinUpdateAction;

class SkinRefreshRunnable implements Runnable {
    FragMenuContentPlaceHolder fragment;

    @Override
    public void run() {
        if (fragment.cview != null) {
            SkinUpdateAction.updateViewText(fragment.cview);
            SkinUpdateAction.updateViewText(fragment.listView);
            SkinUpdateAction.updateViewText(fragment.hintView);
            SkinUpdateAction.updateViewText(fragment.cview.findViewById(R.id.vcontent));

            View view = fragment.cview.findViewById(R.id.vheader);
            SkinUpdateAction.updateView(view);

            SkinUpdateAction.updateViewBackground(fragment.backButton);
            SkinUpdateAction.updateTextView(fragment.titleView);

            SkinUpdateAction.updateTextView(fragment.hintView);
        }
    }
}
