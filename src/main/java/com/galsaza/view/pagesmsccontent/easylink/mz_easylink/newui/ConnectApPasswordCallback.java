/*
 * Handles the answer from a password dialog for a direct router join. A password shorter than 5
 * characters only raises a toast. Otherwise the password is stored in the fragment's wifiPwdStore
 * under ssid and the fragment's connectApDirect is started. The dialog is dismissed in either
 * case.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.view.dlg.DlgUpnpPwd;

/**
 * Has no constructor, so all five fields must be assigned before the dialog calls back, since each
 * callback dereferences dialog and fragment.
 */
class ConnectApPasswordCallback implements DlgUpnpPwd.IPasswordCallback {
    DlgUpnpPwd dialog;
    Activity activity;
    ApScanItem apItem;
    String ssid;
    FragEasyLinkNewConnectNetwork fragment;
    @Override
    public void onConfirm(boolean isSsidBroadCasted, String passwordInput) {
        if (passwordInput == null || passwordInput.length() == 0 || passwordInput.length() < 5) {
            WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
            fragment.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }

            });
        } else {
            fragment.wifiPwdStore.savePassword(ssid, passwordInput);
            LogsUtil.logVerbose("NETCFG-UI", "direct connect ap ssid = " + ssid);
            fragment.connectApDirect(apItem, passwordInput);
        }
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        fragment.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }

        });
    }
}
