/*
 * Carries one response's body text, status code and headers to success callbacks.
 */
package com.galsaza.utils.okhttp;

import okhttp3.Headers;

public class OkHttpResponseItem {
    public String body="";
    public int code=200;
    public Headers headers;
}
