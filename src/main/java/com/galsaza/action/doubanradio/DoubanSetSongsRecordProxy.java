/*
 * Sends a songs record to the application's current DLNA provider and reports the outcome to an
 * optional listener.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.model.action.ActionInvocation;

public class DoubanSetSongsRecordProxy {

    public interface IDoubanSetSongsRecordListener {
        void onSuccess();

        void onError(Throwable exp);
    }

    /**
     * Unlike the channel lookup, this uses the application-wide provider rather than a per-device
     * one. Songs and number are forwarded as given.
     */
    public void setSongsRecord(String songs, String number, final IDoubanSetSongsRecordListener listener) {
        DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
        // With no provider, the listener gets an immediate error and nothing is sent.
        if (provider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
            return;
        }
        provider.setSongsRecord(songs, number, new DlnaServiceProvider.ISetSongsRecordListener() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
