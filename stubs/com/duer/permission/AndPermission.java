// Stands in for the AndPermission runtime-permission library (com.duer.permission): grants through the framework's own permission calls.
package com.duer.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests runtime permissions. A request whose permissions are all held answers at
 * once; otherwise a headless fragment asks the framework and reports its answer.
 */
public class AndPermission {

    public static boolean hasPermission(Context context, List<String> permissions) {
        return hasPermission(context, permissions.toArray(new String[0]));
    }

    public static boolean hasPermission(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /**
     * Dialog that sends the user to this app's system settings page.
     */
    public static SettingDialog defaultSettingDialog(Context context, int themeResId, int positiveResId, int negativeResId) {
        return new SettingDialog(context, themeResId, positiveResId, negativeResId);
    }

    public static class Request {
        private final Context context;
        private int requestCode;
        private String[] permissions = new String[0];
        private PermissionListener listener;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            if (hasPermission(context, permissions) || Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
                report(context, requestCode, permissions, listener);
                return;
            }
            FragmentManager fm = ((Activity) context).getFragmentManager();
            RequestFragment fragment = new RequestFragment();
            fragment.requestCode = requestCode;
            fragment.permissions = permissions;
            fragment.listener = listener;
            fm.beginTransaction().add(fragment, "and_permission_" + requestCode).commitAllowingStateLoss();
        }
    }

    static void report(Context context, int requestCode, String[] permissions, PermissionListener listener) {
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (hasPermission(context, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    /**
     * Asks the framework once it is attached and removes itself after the answer.
     */
    public static class RequestFragment extends Fragment {
        int requestCode;
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                return;
            }
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] grantResults) {
            Activity activity = getActivity();
            report(activity, requestCode, permissions != null ? permissions : perms, listener);
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public static class SettingDialog {
        private final AlertDialog.Builder builder;

        SettingDialog(final Context context, int themeResId, int positiveResId, int negativeResId) {
            builder = new AlertDialog.Builder(context, themeResId);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(negativeResId, null);
        }

        public SettingDialog setTitle(int titleResId) {
            builder.setTitle(titleResId);
            return this;
        }

        public SettingDialog setMessage(int messageResId) {
            builder.setMessage(messageResId);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
