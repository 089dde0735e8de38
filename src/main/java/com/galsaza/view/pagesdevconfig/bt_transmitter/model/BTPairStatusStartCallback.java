/*
 * Turns a start pair status reply into a BTPairStatus for the listener, and sends a null reply to
 * onError2 so it is reported as a FAILED status with an exception.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.JsonUtils;

// Parses the pair status response and forwards it to the listener set by the creator.
class BTPairStatusStartCallback extends IOkHttpRequestCallback
{
    /**
     * This field is package-private and unset at construction, so code in this package must assign
     * it before the reply arrives; while it is null, both outcomes are dropped without any call.
     */
    IOnBTCallbackListener listener;

    @Override
    public void onSuccess2(Object obj)
    {
        if (obj == null)
        {
            onError2(new Exception("error"));
            return;
        }
        OkHttpResponseItem res = (OkHttpResponseItem) obj;
        if (res == null)
        {
            onError2(new Exception("error"));
            return;
        }

        String body = res.body;
        BTPairStatus pairStatus = JsonUtils.parsePairStatus(body);
        if (listener != null)
        {
            listener.onSuccess(pairStatus);
        }
    }

    @Override
    public void onError2(Exception error)
    {
        BTCallbackStatus status = new BTCallbackStatus();
        status.status = "FAILED";
        // The startgetbtPairDevStat template, placeholder unfilled, is what separates a failure
        // here from one reported by BTPairStatusCallback.
        status.message = "http://%s/httpapi.asp?command=startgetbtPairDevStat";
        if (listener != null)
        {
            listener.onFailure(status, error);
        }
    }
}
