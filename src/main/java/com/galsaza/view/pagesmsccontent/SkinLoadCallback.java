/*
 * Skin package load callback whose only action is, on success, having SkinInstaller notify its
 * observers of a skin change; start and failure do nothing.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;

import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinPkgManager;

class SkinLoadCallback implements SkinPkgManager.ILoadSkinCallBack {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String skinName, Resources rs, String packeageName) {
        SkinInstaller.getInstance().notifySkinChanged();
    }

    @Override
    public void onFailure() {

    }

}
