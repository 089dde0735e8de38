package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.view.dlg.DlgUpnpPwd;

class FragEasyYZLinkConnectNetwork$2 implements DlgUpnpPwd.IPasswordCallback {
    DlgUpnpPwd psw;
    Activity activity;
    String ssid;
    ApScanItem item;
    FragEasyYZLinkConnectNetwork fragment;

    @Override
    public void onConfirm(boolean autoConnect, String password) {
        // A null, empty or shorter-than-5 password only shows a toast and is not saved; "abcd" is
        // rejected and "abcde" passes.
        if (password == null || password.length() == 0 || (password.length() < 5)) {
            WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
        }
        else {
            fragment.localWifiPwd.savePassword(ssid, password);
            FragEasyYZLinkConnectNetwork.accessConnectApWithPassword(fragment, item, password);
        }

        // The dialog is closed on both branches, so a rejected password has to be typed in again
        // from scratch.
        psw.dismiss();
    }

    @Override
    public void onCancel() {
        psw.dismiss();
    }
}
