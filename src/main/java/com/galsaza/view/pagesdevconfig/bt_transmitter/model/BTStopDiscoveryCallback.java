/*
 * Reports a stop discovery request as OK whenever onSuccess2 runs, without reading the reply, and
 * as FAILED together with the exception on error.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;

// Reports the outcome of the stop discovery request to the listener set by the creator.
class BTStopDiscoveryCallback extends IOkHttpRequestCallback
{
    /**
     * This field must be assigned by code in this package before the reply arrives; while it is
     * null, neither outcome reaches anyone.
     */
    IOnBTCallbackListener listener;

    @Override
    public void onSuccess2(Object obj)
    {
        BTCallbackStatus status = new BTCallbackStatus();
        status.status = "OK";
        // The reply object is ignored, so any successful request yields this OK status.
        status.message = "http://%s/httpapi.asp?command=stopbtdiscovery";
        if (listener != null)
        {
            listener.onSuccess(status);
        }
    }

    @Override
    public void onError2(Exception error)
    {
        BTCallbackStatus status = new BTCallbackStatus();
        status.status = "FAILED";
        status.message = "http://%s/httpapi.asp?command=stopbtdiscovery";
        if (listener != null)
        {
            listener.onFailure(status, error);
        }
    }
}
