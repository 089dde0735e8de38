/*
 * Cookies are held in one in-memory map from request host to cookie list, and both methods lock on
 * the store, so add and get never interleave. add merges incoming cookies into the host's list,
 * and get both prunes that list and builds the answer. The BDUSS value comes from DuerCloud and is
 * read on every get.
 */
package com.baidu.duer.smartmate.util;

import com.baidu.duer.cloud.DuerCloud;
import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 百度账号的 cookie：内存中按 host 保存服务端下发的 cookie，并在已登录时给 https 请求带上账号的 BDUSS。
 */
public class BaiduCookieStore implements CookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> list) {
        // Lists are keyed by url.host(), not by the cookie's domain, so a cookie is only looked up
        // again for that exact host.
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            // Same name, domain and path replaces the older cookie.
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        boolean hasBduss = false;
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            long now = System.currentTimeMillis();
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                // Expired cookies are deleted through the iterator while reading, so get also
                // prunes the stored list.
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                    // Records whether the server's own BDUSS matched, so the account value is not
                    // sent as a second BDUSS.
                    hasBduss |= "BDUSS".equals(cookie.name());
                }
            }
        }
        String bduss = DuerCloud.getInstance().getBduss();
        if (!hasBduss && bduss != null && url.isHttps()) {
            // This cookie is only added to the answer, never stored, and is rebuilt from DuerCloud
            // on each call.
            result.add(new Cookie.Builder().name("BDUSS").value(bduss).domain(url.host()).build());
        }
        return result;
    }
}
