/*
 * Handles the outcome of a location permission request with code 100 by notifying a
 * PermissionHelper.Listener. On denial it also opens the permission settings dialog. Both fields
 * must be assigned before any callback arrives.
 */
package com.baidu.duer.libcore.module.permission;

import android.content.Context;

import com.baidu.duer.libcore.R;
import com.duer.permission.AndPermission;
import com.duer.permission.PermissionListener;

import java.util.List;

final class LocationPermissionListener implements PermissionListener {

    PermissionHelper.Listener listener;

    Context context;

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Success is re-checked against both coarse and fine location, so a partial grant still
        // reports denial and shows the dialog with a failure title.
        if (requestCode == 100) {
            if (PermissionHelper.hasLocationPermission(context)) {
                listener.onGranted();
            } else {
                listener.onDenied();
                AndPermission.defaultSettingDialog(context,
                        R.style.Theme_Transparent_Background_Dialog,
                        R.string.permission_setting,
                        R.string.permission_cancel)
                        .setTitle(R.string.permission_title_permission_failed)
                        .setMessage(R.string.request_location_permission).show();
            }

        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Callbacks for other request codes are ignored; unlike the success path, this dialog
        // carries no title.
        if (requestCode == 100) {
            listener.onDenied();
            AndPermission.defaultSettingDialog(context,
                    R.style.Theme_Transparent_Background_Dialog,
                    R.string.permission_setting,
                    R.string.permission_cancel)
                    .setMessage(R.string.request_location_permission).show();
        }
    }
}
