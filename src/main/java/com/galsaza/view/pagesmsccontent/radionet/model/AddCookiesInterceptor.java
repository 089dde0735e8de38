/*
 * Passes each request down the chain unchanged, rebuilt from its own builder with nothing added.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().build());
    }
}
