// Stands in for okhttputils' cookie store interface (com.zhy.http.okhttp.cookie.store.CookieStore).
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    /** Keeps the cookies a response to this url set. */
    void add(HttpUrl url, List<Cookie> cookies);

    /** The cookies to send with a request to this url. */
    List<Cookie> get(HttpUrl url);
}
