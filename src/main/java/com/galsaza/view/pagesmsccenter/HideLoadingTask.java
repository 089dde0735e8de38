/*
 * Runnable that hides the loading indicator over the fragment's activity; fragment must be set
 * before it runs.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.app.WAApplication;

class HideLoadingTask implements Runnable {
  XiaoduPlayControlFragment fragment;

  @Override public void run() {
    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
  }
}
