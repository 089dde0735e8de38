/*
 * Shows an FAQ page in a WebView under a title bar with a back button. Each onCreateView runs
 * initViews, initListeners and initData, and initViews ends by calling loadPage. loadPage
 * configures caching and storage, installs the web and chrome clients, then loads the base
 * address. Links clicked inside the page load in the same WebView.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

public class FAQFragment extends Fragment implements IInitView{

    private Resources resources = null;

    private WebView webView;
    private TextView titleText;
    private View rootView;
    /**
     * Page loaded each time loadPage runs.
     */
    private final String baseUrl = "https://faq.example:5679/";
    /**
     * Subfolder under the activity's cache directory, used for both the database path and the
     * application cache.
     */
    private final String webCacheDir = "/webcache";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once and reused, but the setup steps below run on every call, so
        // the WebView loads the page again each time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
        }
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinResourcesUtils.resolveString("setting_FAQ").toUpperCase());
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        loadPage();

    }

    public void initListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
    }

    @Override
    public void initData() {
        applyTheme();
    }


    /**
     * Empty hook called from initData; anything added here runs every time the view is created.
     */
    public void applyTheme(){

    }

    public void loadPage() {
        configureWebSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading the URL in this view and returning true keeps navigation inside the
                // WebView instead of handing links to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // These overrides pass through to the default handling, except that alerts are confirmed
        // before the default handling runs.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                result.confirm();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.loadUrl(baseUrl);

    }

    /**
     * Must run before the page loads, since the cache mode and storage settings apply to later
     * loads.
     */
    public void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);

        // Cached copies are used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // getActivity must be non-null here, so loadPage may only run while the fragment is
        // attached.
        String cachePath = getActivity().getCacheDir().getPath() + webCacheDir;
        LogsUtil.logVerbose("cachePath", cachePath);

        /**
         * 设置数据库缓存路径
         */
        webView.getSettings().setDatabasePath(cachePath);

        /**
         * 设置 Application Caches 缓存目录
         *
         */
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setAppCacheEnabled(true);

        LogsUtil.logVerbose("databasepath", webView.getSettings().getDatabasePath());

    }
}
