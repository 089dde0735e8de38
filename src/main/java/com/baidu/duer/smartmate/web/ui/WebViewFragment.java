package com.baidu.duer.smartmate.web.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.libcore.util.InnerWebChromeClient;

/**
 * 显示 DuerOS 网页的 Fragment；地址放在参数 "url" 中。
 */
public class WebViewFragment extends Fragment {
    public static final String KEY_URL = "url";
    private WebView webView;

    /**
     * The URL travels in the arguments, so it survives the system recreating the fragment.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new InnerWebChromeClient());
        // With no url argument the page stays blank.
        String url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulled after destroy so a later onDestroyView does not destroy it twice. This
            // happens before super.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
