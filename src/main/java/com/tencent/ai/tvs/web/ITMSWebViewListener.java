/*
 * Callback contract for code hosting a WebView: page start, finish and title events, loading
 * progress, scroll to the bottom, SSL and load errors, hooks to intercept requests or override URL
 * loading, and calls from page JavaScript naming a native method with JSON parameters.
 */
package com.tencent.ai.tvs.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONObject;

public interface ITMSWebViewListener {
    void onReceivedTitle(WebView webView, String title);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);

    void onProgressChanged(WebView webView, int process);

    void onScrollToBottom();

    void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    WebResourceResponse shouldInterceptRequest(WebView webView, String url);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    boolean onJsCallNativeFunc(String methodName, JSONObject params);
}
