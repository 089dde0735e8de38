/*
 * Skin-load callback whose start, success and failure methods all do nothing, so no outcome
 * triggers any action.
 */
package com.galsaza.app;

import android.content.res.Resources;

import com.galsaza.action.skin.SkinPkgManager;

class SplashSkinCallback implements SkinPkgManager.ILoadSkinCallBack {
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String file, Resources res, String packageName) {
	}

	@Override
	public void onFailure() {
	}
}
