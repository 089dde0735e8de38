/*
 * Checks and requests runtime permissions through AndPermission and reports the result to a
 * two-method Listener. Location and camera checks each require every permission in a fixed pair.
 * The camera request uses code 101, while requestPermissions takes its code, permission list and
 * dialog message from the caller. Each request callback ignores other codes and re-checks the
 * permissions on success. On any denial it calls onDenied and then shows the settings dialog.
 */
package com.baidu.duer.libcore.module.permission;

import android.Manifest;
import android.content.Context;

import com.baidu.duer.libcore.R;
import com.duer.permission.AndPermission;
import com.duer.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * True only when both coarse and fine location are held; either one alone gives false.
     */
    public static boolean hasLocationPermission(Context context) {

        List<String> permissionList = new ArrayList<>();

        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        return AndPermission.hasPermission(context, permissionList);
    }

    /**
     * Requires camera and external-storage read access together; holding one of them is not
     * enough.
     */
    public static boolean hasCameraPermission(Context context) {
        List<String> permissionList = new ArrayList<>();

        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        return AndPermission.hasPermission(context, permissionList);
    }

    public static void requestCameraPermission(final Context context, final PermissionHelper.Listener listener) {
        PermissionListener pl = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // A success callback still leads to onDenied unless hasCameraPermission confirms
                // both permissions, so granting only one of the pair counts as a denial.
                if (requestCode == 101) {
                    if (hasCameraPermission(context)) {
                        listener.onGranted();
                    } else {
                        listener.onDenied();
                        AndPermission.defaultSettingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel).setMessage(R.string.request_camera_permission).show();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode == 101) {
                    listener.onDenied();
                    AndPermission.defaultSettingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel).setMessage(R.string.request_camera_permission).show();
                }
            }
        };
        // This code must match the 101 checked in both callbacks, or the listener is never
        // notified.
        AndPermission.with(context)
                .requestCode(101)
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .callback(pl)
                .start();
    }

    /**
     * The callbacks react only when the returned code equals requestCode, so the caller should
     * pick a code not shared with other pending requests. messageResId is the string shown in the
     * settings dialog after a denial.
     */
    public static void requestPermissions(final Context context, final int requestCode, final String permissions[], final int messageResId, final Listener listener) {
        PermissionListener pl = new PermissionListener() {
            @Override
            public void onSucceed(int code, List<String> grantPermissions) {
                if (code == requestCode) {
                    // Re-checks the whole permissions array, so granting only a subset still calls
                    // onDenied.
                    if (hasPermissions(context, permissions)) {
                        listener.onGranted();
                    } else {
                        listener.onDenied();
                        AndPermission.defaultSettingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel).setMessage(messageResId).show();
                    }
                }
            }

            @Override
            public void onFailed(int code, List<String> deniedPermissions) {
                if (code == requestCode) {
                    listener.onDenied();
                    AndPermission.defaultSettingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel).setMessage(messageResId).show();
                }
            }
        };
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permissions)
                .callback(pl)
                .start();
    }

    /**
     * Each matching callback makes exactly one of these two calls.
     */
    public interface Listener {
        void onGranted();

        void onDenied();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return AndPermission.hasPermission(context, permissions);
    }
}
