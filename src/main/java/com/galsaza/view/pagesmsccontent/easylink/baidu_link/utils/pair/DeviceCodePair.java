/*
 * Runs the device-code pairing flow. devicePair asks the connected device for a device-code
 * pairing. When the device answers, onDeviceCodePairReturn opens a full-screen DeviceCodeDialog,
 * which loads the device-code page for the returned user code in a WebView. The dialog's
 * WebViewClient watches page navigations for a result marker in the URL. It turns that marker into
 * onSuccess or onError on the callback shared with this object and then dismisses itself. A back
 * press reports a cancel.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.galsaza.action.log.print_log.LogsUtil;

public class DeviceCodePair implements IDeviceCodePair {
    private IResponseCallback callback;

    public DeviceCodePair(IResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void devicePair(Activity activity, DuerDevice duerDevice) {
        // A null device is only logged, so the caller never gets a callback.
        if (duerDevice == null) {
            ConsoleLogger.logError(DeviceCodePair.class, "duerDevice can not be empty");
            return;
        }
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DeviceCodeDialog devicePair");
        // This only sends the request; the reply comes back later through the authentication
        // observer, which calls onDeviceCodePairReturn.
        duerDevice.getControllerManager().deviceCodePair();
    }

    @Override
    public void onDeviceCodePairReturn(Activity activity, DeviceCodePairReturnPayload payload) {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DeviceCodeDialog onDeviceCodePairReturn");
        // A new dialog is shown for each reply; getUserCode is called directly, so payload must
        // not be null.
        new DeviceCodeDialog(activity, payload.getUserCode(), callback).show();
    }


    public static class DeviceCodeDialog extends Dialog {

        private String userCode;
        private WebView webView;
        private ProgressDialog progressDialog;
        private FrameLayout container;
        /**
         * One MATCH_PARENT instance is reused for the outer container, the RelativeLayout and the
         * WebView, so all of them fill the dialog.
         */
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        private IResponseCallback callback;
        private String pairUrlTemplate = "https://openapi.baidu.com/device?code=%s&display=mobile&redirect_uri=oob";

        public DeviceCodeDialog(@NonNull Context context, String userCode, IResponseCallback callback) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            this.userCode = userCode;
            this.callback = callback;
        }

        /**
         * The first back press reports cancel with code 1002. The key is then passed on, so the
         * dialog closes.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && callback != null) callback.onError(1002L, "oauth cancel");
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Loading...");
            // Window features must be requested before any content is added, which is why this
            // call comes before addContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            container = new FrameLayout(getContext());
            setupWebView();
            addContentView(container, layoutParams);
        }

        private void setupWebView() {

            RelativeLayout webViewContainer = new RelativeLayout(getContext());
            this.webView = new WebView(getContext());
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setJavaScriptEnabled(true);
            // Blocks http resources from loading inside the https page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setWebViewClient(new BaiduPairWebClient());
            // Loading starts before the view is attached. If userCode is null, String.format
            // inserts the text "null" into the query.
            webView.loadUrl(String.format(pairUrlTemplate, userCode));
            webView.setLayoutParams(layoutParams);
            webView.getSettings().setSavePassword(false);
            webViewContainer.addView(webView);
            container.addView(webViewContainer, layoutParams);
        }


        private class BaiduPairWebClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so result URLs are
                // consumed here and never displayed.
                boolean shouldOverride = true;
                // Success is checked first, so a URL that carries both markers counts as success.
                if (url.contains("result=success")) {
                    LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DeviceCodeDialog 授权成功");
                    if (callback != null) callback.onSuccess();
                    dismiss();
                } else if (url.contains("result=failure")) {
                    LogsUtil.logVerbose("XIAODUZHIJIA_LINK"," FragBaiduDirectConfiguration DeviceCodeDialog 授权失败");
                    // A failure reports code 0, while a back-press cancel reports 1002.
                    if (callback != null) callback.onError(0L, "oauth failure");
                    dismiss();
                } else {
                    // Any other URL uses the default, which returns false and lets the WebView
                    // load it in place.
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return shouldOverride;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
