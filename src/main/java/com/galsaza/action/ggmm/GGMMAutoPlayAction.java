package com.galsaza.action.ggmm;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;

/**
 * Turns a speaker's networked automatic playback on ("1") or off ("0") through its HTTP API.
 */
public class GGMMAutoPlayAction {

    public static void setAutoPlay(String ip, String status, IOkHttpRequestCallback callback) {
        String url = "http://" + ip + "/httpapi.asp?command=setAutoPlay:" + status;
        // A null callback is replaced so OkHttpUtils always gets one; status goes into the URL as
        // given.
        OkHttpUtils.get(url, callback != null ? callback : new IOkHttpRequestCallback());
    }
}
