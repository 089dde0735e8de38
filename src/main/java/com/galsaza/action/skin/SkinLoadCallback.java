/*
 * Wraps another ILoadSkinCallBack. On success it records the skin in SkinColorSessions and the
 * application's SkinApplication before forwarding. Its fields are assigned directly by package
 * code.
 */
package com.galsaza.action.skin;

import android.content.res.Resources;

import com.galsaza.app.WAApplication;

class SkinLoadCallback implements SkinPkgManager.ILoadSkinCallBack {
    int skinType;
    SkinApplication skinApplication;
    SkinPkgManager.ILoadSkinCallBack callback;

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onSuccess(String path, Resources skinResource, String skinPackageName) {
        SkinColorSessions.setSkinType(skinType);
        SkinColorSessions.setSkinPath(path);
        SkinColorSessions.setSkinPackageName(skinPackageName);

        WAApplication.instance.skinApplication.setResources(skinResource);
        WAApplication.instance.skinApplication.setPackageName(skinPackageName);
        if (callback != null) {
            callback.onSuccess(path, skinResource, skinPackageName);
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onFailure();
        }
        // After forwarding, message 200 is posted to this object's own skinApplication handler
        // with a 3000 ms delay, so that field must be non-null.
        skinApplication.handler.sendEmptyMessageDelayed(200, 3000);
    }
}
