/*
 * Opens DeviceFabriqUpgradeActivity when the view it is attached to is clicked. The fragment field
 * supplies both the context for the Intent and the startActivity call, so it has to be set before
 * the first click or onClick throws a NullPointerException.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.view.View;

import com.galsaza.view.pagesdevconfig.DeviceFabriqUpgradeActivity;

class FabriqUpgradeClickListener implements View.OnClickListener {
   FragMenuContentRT fragment;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), DeviceFabriqUpgradeActivity.class);
        fragment.startActivity(intent);
    }
}
