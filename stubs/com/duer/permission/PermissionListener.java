// Stands in for the AndPermission runtime-permission library (com.duer.permission): grants through the framework's own permission calls.
package com.duer.permission;

import java.util.List;

/**
 * Result of one permission request, matched by its request code.
 */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
