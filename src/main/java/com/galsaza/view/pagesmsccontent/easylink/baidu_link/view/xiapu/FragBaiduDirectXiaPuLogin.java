/*
 * Hosts a WebView that shows a remote account login page and, once the page reaches the profile
 * page, reads the signed-in user's mobile number and uuid from it. The WebView client shows the
 * app's loading indicator for each page load and sends the view back to the login page after SSL
 * or load errors. When the profile page finishes loading, the client runs that page's
 * getProfileByAndroid script. Its result goes to jsCallback, which parses it as JSON, saves both
 * values through XiaPuUtil and adds the success fragment. All cookies are cleared whenever the
 * fragment stops.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.xiapu.XiaPuUtil;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import org.json.JSONException;
import org.json.JSONObject;

// 富连网登陆
public class FragBaiduDirectXiaPuLogin extends FragBaiduLinkBase implements IInitView {
    private View contentView;
    private WebView webView;
    private WebSettings webSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_baidu_direct_xiapu_login, null);
        }

        // initWebView must run first, because it looks the WebView up in contentView and starts
        // loading the login page.
        initWebView();
        initData();
        initListeners();
        setupNavigation(contentView);
        return contentView;
    }

    public void initWebView() {
        webView = (WebView) contentView.findViewById(R.id.webview);
        webSettings = webView.getSettings();
        // JavaScript must be on for the later getProfileByAndroid call to run and return a value.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every page come from the network instead of a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocus();
        webView.setWebViewClient(new WebViewXiaPuClient());
        webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=YOUR_CLIENT_UUID");
    }

    public void initData() {

    }

    public void initListeners() {

    }


    /**
     * Receives the JSON-encoded result of getProfileByAndroid; a returned script object arrives as
     * JSON text, for example an object holding mobile and uuid keys.
     */
    private ValueCallback jsCallback = new ValueCallback() {

        @Override
        public void onReceiveValue(Object value) {
            //此处为 js 返回的结果
            String jsonString = (String) value;
            if (jsonString != null) {
                // 在这解析结果
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin evaluateJavascript callback received");
                JSONObject jsonObj;
                try {
                    // A result that is not an object with both mobile and uuid makes the
                    // constructor or getString throw JSONException; the error is only printed,
                    // nothing is saved and the page stays where it is.
                    jsonObj = new JSONObject(jsonString);
                    String mobile = jsonObj.getString("mobile");
                    String uuid = jsonObj.getString("uuid");

                    // save mobile
                    XiaPuUtil.saveMobile(mobile);
                    XiaPuUtil.saveUuid(uuid);
                    // Navigation happens only after both values are saved.
                    navigateToSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Adds the success screen into the hosting activity's activity_container; that screen
     * redirects on its own after about one second.
     */
    public void navigateToSuccess() {

        FragBaiduDirectXiPuSuccess success = new FragBaiduDirectXiPuSuccess();
        FragTabUtils.addFragment(getActivity(), R.id.activity_container, success, true);
    }

    private class WebViewXiaPuClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onPageStarted");
            // Shown at every page start and hidden in onPageFinished, so each redirect inside the
            // WebView toggles it once per page.
            WAApplication.instance.showLoading(getActivity(), true, null);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onPageFinished url:" + url);
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Exact string match: the profile URL with a query string or fragment appended would
            // not trigger the script.
            if ("https://account.flnet.com/hybrid-profile".equals(url)) {

                // Posting delays the script call until this callback has returned, and runs it on
                // the WebView's thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:getProfileByAndroid()", jsCallback);
                    }
                });

            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onReceivedSslError:" + error.toString());
            // The default handling cancels the failed load before the login page is requested
            // again below.
            super.onReceivedSslError(view, sslHandler, error);
            // Every SSL error sends the WebView back to the login page, so a page that keeps
            // failing SSL checks reloads again and again; a load error does so only off the login page.
            webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=YOUR_CLIENT_UUID");
        }

        @Override
        public void onReceivedError(WebView view, int errorcode, String description, String failingUrl) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onReceivedError description:" + description + ", errorcode:" + errorcode + ", failingUrl:" + failingUrl);
            super.onReceivedError(view, errorcode, description, failingUrl);
            // Skipping a failure of the login page itself leaves its error showing instead of
            // requesting the same page again at once.
            if (!"https://account.flnet.com/hybrid-login?client_uuid=YOUR_CLIENT_UUID".equals(failingUrl)) {
                webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=YOUR_CLIENT_UUID");
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient shouldOverrideUrlLoading url:" + url);
            super.shouldOverrideUrlLoading(view, url);
            // Returning false lets the WebView load links and redirects itself, so the move from
            // login to profile stays in this view, where onPageFinished can see the profile URL.
            return false;
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String response) {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient InJavaScriptLocalObj showSource:" + response);
        }
    }

    /**
     * removeAllCookie clears every WebView cookie in the app, not only the login site's.
     */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onStop() {
        // Because this runs on every stop, the next load of the login page starts with no cookies
        // from an earlier session.
        FragBaiduDirectXiaPuLogin.clearCookies(getActivity());
        super.onStop();
    }
}
