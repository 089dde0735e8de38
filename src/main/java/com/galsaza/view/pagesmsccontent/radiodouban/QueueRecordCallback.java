/*
 * Receives the result of a queue-record update on behalf of a channel fragment. Both outcomes hide
 * the loading indicator and drop all pending messages on the fragment's handler, and success then
 * reloads the channels through a handler post.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import com.galsaza.action.doubanradio.DoubanSetQueueRecordProxy;
import com.galsaza.app.WAApplication;

class QueueRecordCallback implements DoubanSetQueueRecordProxy.IDoubanSetQueueRecordListener {
    /**
     * Must be assigned before either callback runs, since both dereference it and its handler.
     */
    FragTabDoubanAppChls fragment;

    @Override
    public void onSuccess() {
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        if (fragment.handler != null) {
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.handler.post(new Runnable() {

                @Override
                public void run() {
                    fragment.loadChannels();
                }
            });
        }
    }

    @Override
    public void onError(Throwable error) {
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        if (fragment.handler != null) {
            fragment.handler.removeCallbacksAndMessages(null);
        }
    }


}
