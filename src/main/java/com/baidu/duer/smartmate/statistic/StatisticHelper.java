/*
 * Calls an analytics class only through reflection, so the code has no compile-time dependency on
 * it. initStatService loads the class into the shared static field and turns on its debug output.
 * logEvent and bindWebViewInterface do nothing while that field is null, which is the case before
 * init, after releaseStatService, or when loading failed. Every reflective failure is swallowed.
 */
package com.baidu.duer.smartmate.statistic;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.libcore.Config;

import java.lang.reflect.Method;
import java.util.Map;

public class StatisticHelper {

    private static Class statService = null;

    public static void initStatService() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            // If loading throws, statService stays null. If loading succeeds but the setDebugOn
            // lookup fails, the field is still set, so the later calls go ahead.
            statService = classLoader.loadClass("com.baidu.mobstat.StatService");
            Method method = statService.getDeclaredMethod("setDebugOn", boolean.class);
            method.invoke(null, Config.isDebug());
        } catch (Exception e) {
        }
    }

    public static void releaseStatService() {
        statService = null;
    }

    public static void logEvent(Context context, String eventId, String eventLabel, int acc, Map<String, String> attributes) {
        if (statService != null) {
            try {
                // The method is looked up again on each call. A missing overload or an exception
                // thrown inside the call is dropped silently.
                Method method = statService.getDeclaredMethod("onEvent", Context.class, String.class, String.class, int.class, Map.class);
                method.invoke(null, context, eventId, eventLabel, acc, attributes);
            } catch (Exception e) {
            }
        }
    }

    public static void bindWebViewInterface(Context context, WebView webview, WebViewClient webViewClient) {
        if (statService != null) {
            try {
                Method method = statService.getDeclaredMethod("bindJSInterface", Context.class, WebView.class, WebViewClient.class);
                method.invoke(null, context, webview, webViewClient);
            } catch (Exception e) {
            }
        }
    }

}
