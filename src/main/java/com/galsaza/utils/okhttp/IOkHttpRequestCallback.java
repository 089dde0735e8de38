/*
 * A ResultCallback whose success and error handlers both do nothing, so every result is dropped.
 */
package com.galsaza.utils.okhttp;

public class IOkHttpRequestCallback extends OkHttpUtils.ResultCallback {

    @Override
    public void onSuccess2(Object response) {

    }

    @Override
    public void onError2(Exception e) {

    }
}
