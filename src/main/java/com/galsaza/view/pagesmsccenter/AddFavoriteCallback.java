/*
 * Handles the token-request result for adding a vTuner favorite on behalf of a
 * XiaoduPlayControlFragment. A token failure hides the loading indicator, shows the cannot-add
 * toast and sets the fragment's icon to not-favorite. A token success sends
 * VTunerHttpRequestAction.addFavorite for favoriteId, and a nested callback reports that outcome
 * the same way. fragment must be set before either callback runs, since every branch dereferences
 * it.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.vtuner.IVTunerTokenCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.app.WAApplication;

/**
 * This class defines callback for adding favorite on successful token request.
 */
class AddFavoriteCallback implements IVTunerTokenCallback {
  /**
   * Id passed to addFavorite; it is read only after the token request succeeds.
   */
  long favoriteId;

  XiaoduPlayControlFragment fragment;

  @Override public void onError(Throwable error) {
    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
    WAApplication.instance.showToast(fragment.getActivity(), true,
        SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
    fragment.updateFavoriteIcon(false);
  }

  @Override public void onSuccess() {
    // The nested callback handles the add request itself, so a token failure and an add failure
    // both end with the same toast and icon reset. Only the add success sets the filled icon.
    VTunerHttpRequestAction.addFavorite(favoriteId, new IVTunerTokenCallback() {
      @Override public void onSuccess() {
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        WAApplication.instance.showToast(fragment.getActivity(), true,
            SkinResourcesUtils.resolveString("playview_collect_success"));
        fragment.updateFavoriteIcon(true);
      }

      @Override public void onError(Throwable error) {
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        fragment.updateFavoriteIcon(false);
        WAApplication.instance.showToast(fragment.getActivity(), true,
            SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
      }
    });
  }
}
