/*
 * Reacts to the result of a Douban like/unlike record request for the fragment's favorite button.
 * Both paths do nothing once the fragment is detached (getActivity() null). Both hide the loading
 * indicator and clear every pending task and message on the fragment's handler, which also cancels
 * any delayed hide-loading timeout posted there. A failure sets favorite state 0 at once and shows
 * the cannot-add toast. A success posts state 1 and the success toast through the handler, so they
 * are skipped when handler is null.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.doubanradio.DoubanSetSongsRecordProxy;
import com.galsaza.app.WAApplication;

/**
 * This class defines callback for like/unlike
 */
class DoubanRecordListener implements DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener {
  XiaoduPlayControlFragment fragment;

  @Override public void onError(Throwable error) {
    if (fragment.getActivity() != null) {
      WAApplication.instance.showLoading(fragment.getActivity(), false, null);
      if (fragment.handler != null) {
        // removeCallbacksAndMessages(null) drops everything queued on the shared handler, not only
        // this request's own tasks.
        fragment.handler.removeCallbacksAndMessages(null);
      }
      // Switch to unlike
      fragment.setFavoriteState(0);
      WAApplication.instance.showToast(fragment.getActivity(), true,
          SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
    }
  }

  @Override public void onSuccess() {
    if (fragment.getActivity() != null) {
      WAApplication.instance.showLoading(fragment.getActivity(), false, null);
      if (fragment.handler != null) {
        fragment.handler.removeCallbacksAndMessages(null);
      }
      if (fragment.handler != null) {
        fragment.handler.post(new Runnable() {
          @Override public void run() {
            // Switch to like.
            fragment.setFavoriteState(1);
            WAApplication.instance.showToast(fragment.getActivity(), true,
                SkinResourcesUtils.resolveString("playview_collect_success"));
          }
        });
      }
    }
  }
}
