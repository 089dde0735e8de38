package com.galsaza.utils;

import android.os.Handler;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Search suggestions: asks the suggestion service for the query parameters and hands its JSON
 * reply ({"data": [keywords]}) to the handler as message 1. The service address is the system
 * property SUGGEST_URL_PROPERTY; without it no request is made.
 */
public class JasonProcess {

    public static final String SUGGEST_URL_PROPERTY = "galsaza.search.suggest.url";

    public static void requestSuggestions(final Handler handler, final ArrayList<NameValuePair> params) {
        final String base = System.getProperty(SUGGEST_URL_PROPERTY);
        if (base == null || base.length() == 0 || handler == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(base);
                    char sep = base.indexOf('?') < 0 ? '?' : '&';
                    for (NameValuePair p : params) {
                        url.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue(), "UTF-8"));
                        sep = '&';
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try {
                        if (conn.getResponseCode() != 200)
                            return;
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1)
                            out.write(buf, 0, n);
                        in.close();
                        handler.obtainMessage(1, out.toString("UTF-8")).sendToTarget();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
