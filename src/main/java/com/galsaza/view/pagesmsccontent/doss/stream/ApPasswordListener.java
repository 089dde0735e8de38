/*
 * Handles the confirm action of a password dialog for one access point: input of five or more
 * characters is saved for the SSID in the fragment's password store and then passed to
 * connectWithPassword, while shorter input only shows a toast. Cancel does nothing.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import android.app.Activity;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.view.dlg.DlgInputPwd;

class ApPasswordListener implements DlgInputPwd.DlgPwdInputListener {
    String ssid;
    ApScanItem apItem;
    FragEasyLinkConnectNetwork_Stream fragment;
    Activity activity;

    @Override
    public void onConfirm(String newText) {
        if ((newText == null) || (newText.length() == 0) || (newText.length() < 5)) {
            WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
        } else {
            fragment.wifiPwdStore.savePassword(ssid, newText);
            fragment.connectWithPassword(apItem, newText);
        }
    }

    @Override
    public void onCancel() {

    }
}
