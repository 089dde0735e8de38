/*
 * Runs an in-app web sign-in. On the first resume, if device data is present, it either shows
 * FragDuerosLoginFailed (when no profile was set) or builds an OAuth authorize URL from the
 * profile's deviceId and decoded serverUrl and loads it in a WebView. LocWebViewClient reads a
 * "code=" parameter from finished page URLs. Page scripts can also call local_obj.showSource,
 * whose text reaches handleResult only while the current URL's host matches the redirect host. A
 * received code is stored in loginInfo2 and handed with dataInfo2 and profileInfo2 to
 * FragDuerosLoginRequest. The setters must run before the first onResume, because startLogin reads
 * the fields only once.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FragDuerosLogin extends FragDuerosBase {
    TextView titleView;
    Button backButton;
    private WebView webView;//声明一个WebView

    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    WebSettings webSettings = null;

    private DuerosDataInfo dataInfo2 = null;
    DuerosProfileInfo profileInfo2 = null;
    DuerosLoginInfo loginInfo2 = null;

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that constructs the
     * fragment; showSource posts onto it so that handleResult runs there instead of on the
     * JavaScript bridge thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only startLogin sends what 1; what 2 has no action.
            if (msg.what == 1) {
                // Without a profile there is no client_id or redirect URI, so the shared loading
                // overlay is hidden and the failed page gets null profile and login info.
                if (profileInfo2 == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    FragDuerosLoginFailed fragItem = new FragDuerosLoginFailed();
                    fragItem.setDataInfo(dataInfo2);
                    fragItem.setProfileInfo((DuerosProfileInfo) null);
                    fragItem.setLoginInfo((DuerosLoginInfo) null);
                    // type chooses the host: 1 replaces inside LinkDeviceAddActivity, 0 and 2
                    // replace on the tab at tabIndex; any other value navigates nowhere.
                    if (dataInfo2.type == 1) {
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                        activity.replaceFragment(fragItem, true);
                    } else if (dataInfo2.type == 2) {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                    } else if (dataInfo2.type == 0) {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(System.getProperty("baidu.oauth.base", "https://openapi.baidu.com/oauth/2.0") + "/authorize?client_id=");
                    sb.append(profileInfo2.deviceId);
                    sb.append("&display=mobile&scope=basic&response_type=code&redirect_uri=");
                    try {
                        sb.append(URLDecoder.decode(profileInfo2.serverUrl, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogsUtil.logVerbose("APP-UI", "Dueros Login url:  " + sb.toString());
                    webView.loadUrl(sb.toString());
                }

            } else if (msg.what == 2) {
            }
        }
    };

    /**
     * Keeps the login from restarting each time the fragment returns to the foreground; initView
     * does not reset it.
     */
    private boolean firstResume = true;

    @Override
    public void setDataInfo(DuerosDataInfo info) {
        dataInfo2 = info;
    }

    @Override
    public void setProfileInfo(DuerosProfileInfo info) {
        profileInfo2 = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_dueros_login, container, false);

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            startLogin();

            firstResume = false;
        }
    }

    /**
     * Without deviceItem this returns with the overlay hidden and nothing loaded. Setting
     * loadStarted first makes the first onPageStarted mark pageReloaded, so that page's
     * onPageFinished hides the overlay.
     */
    private synchronized void startLogin() {
        if (dataInfo2 == null || dataInfo2.deviceItem == null) {
            return;
        }

        loadStarted = true;
        showLoading(true);
        // Going through the handler defers URL building until onResume has returned.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    @Override
    public void initView() {
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);

        // The loading animation loops until showLoading(false) hides the layout.
        loadingText.setText(SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        // Reset whenever the view is rebuilt, so a new view starts with the overlay logic idle.
        pageReloaded = false;
        loadStarted = false;
        initPageView(rootView);
        backButton.setVisibility(View.VISIBLE);
        if (titleView != null) {
            FontUtil.setTextWithStyle(titleView, SkinResourcesUtils.resolveString("dueros_login"), 0);
        }

        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Needs JavaScript enabled above, so page scripts can call window.local_obj.showSource.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        webSettings.setDomStorageEnabled(true);
        // clear cookie
        CookieSyncManager.createInstance(getContext());
        // Removes all stored cookies, so the sign-in page opens with no earlier session.
        CookieManager.getInstance().removeAllCookie();

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new LocWebViewClient());
    }

    @Override
    public void bindSlots() {
        // Back pops the stack when hosted by the device-add flow (type 1); otherwise it shows
        // FragDuerosReadyInfo on the same tab.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || dataInfo2 == null) return;
                if (dataInfo2.type == 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragDuerosReadyInfo fragItem = new FragDuerosReadyInfo();
                    fragItem.setDataInfo(dataInfo2);
                    FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    private void showLoading(boolean isShow) {
        if (isShow)
            loadingLayout.setVisibility(View.VISIBLE);
        else
            loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Substring checks run in order and the first match wins: "device tokens ready" adds
     * FragDuerosLoginRequest for tab types instead of replacing; "MissingParams" leaves the flow;
     * a JSON state of ok or fail is parsed below.
     */
    private void handleResult(String result) {
        if (result.contains("device tokens ready")) {
            LogsUtil.logVerbose("APP-UI", "Dueros device tokens ready");
            FragDuerosLoginRequest fragItem = new FragDuerosLoginRequest();
            fragItem.setDataInfo(dataInfo2);
            fragItem.setLoginInfo(loginInfo2);
            if (dataInfo2.type == 1) {
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(fragItem, true);
            } else if (dataInfo2.type == 2) {
                FragTabUtils.addFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
            } else if (dataInfo2.type == 0) {
                FragTabUtils.addFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
            }
        } else if (result.contains("MissingParams")) {
            LogsUtil.logVerbose("APP-UI", "Dueros Missing Params");
            if (dataInfo2 == null || getActivity() == null) return;
            if (dataInfo2.type == 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (dataInfo2.type == 2) {
                if (getActivity() != null) getActivity().finish();
            } else if (dataInfo2.type == 0) {
                FragDuerosReadyInfo fragItem = new FragDuerosReadyInfo();
                fragItem.setDataInfo(dataInfo2);
                FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
            }
        } else if (result.contains("\"state\":\"ok\"") || result.contains("\"state\":\"fail\"")) {
            showLoading(false);

            // Strips wrapper tags so a body such as
            // <head></head><body>{"state":"ok","code":"x1"}</body> becomes
            // {"state":"ok","code":"x1"} for JSONObject.
            result = result.replace("<head>", "").replace("</head>", "")
                    .replace("<body>", "").replace("</body>", "");
            try {
                JSONObject obj = new JSONObject(result);
                String state = "";
                String code = "";
                if (obj.has("state")) {
                    state = obj.getString("state");
                }
                if (obj.has("code")) {
                    code = obj.getString("code");
                }

                LogsUtil.logVerbose("APP-UI", "Dueros state=" + state);

                // Success needs both state "ok" and a non-empty code; "ok" with no code takes the
                // leave-the-flow branch below.
                if (state.equals("ok") && !StringUtils.isEmpty(code)) {
                    if (loginInfo2 == null) {
                        loginInfo2 = new DuerosLoginInfo();
                    }
                    loginInfo2.code = code;
                    FragDuerosLoginRequest fragItem = new FragDuerosLoginRequest();
                    fragItem.setDataInfo(dataInfo2);
                    fragItem.setLoginInfo(loginInfo2);
                    fragItem.setProfileInfo(profileInfo2);
                    if (dataInfo2.type == 1) {
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                        activity.replaceFragment(fragItem, true);
                    } else if (dataInfo2.type == 2) {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                    } else if (dataInfo2.type == 0) {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                    }
                } else {
                    if (dataInfo2.type == 1) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else if (dataInfo2.type == 2) {
                        if (getActivity() != null) getActivity().finish();
                    } else if (dataInfo2.type == 0) {
                        FragDuerosReadyInfo fragItem = new FragDuerosReadyInfo();
                        fragItem.setDataInfo(dataInfo2);
                        FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by startLogin, initView and LocWebViewClient to decide when a finished page may hide
     * the overlay.
     */
    public boolean pageReloaded = false;
    public boolean loadStarted = false;

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores source from any page whose host is not the redirect host, and does
                    // nothing once webView is null.
                    if (webView == null || !isRedirectPage(webView.getUrl())) {
                        return;
                    }
                    handleResult(html);
                }
            });
        }
    }

    private boolean isRedirectPage(String url) {
        if (url == null || profileInfo2 == null || profileInfo2.serverUrl == null) {
            return false;
        }
        try {
            String redirectHost = Uri.parse(URLDecoder.decode(profileInfo2.serverUrl, "UTF-8")).getHost();
            return redirectHost != null && redirectHost.equalsIgnoreCase(Uri.parse(url).getHost());
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }


    final class LocWebViewClient extends WebViewClient {
        String codeParam = "code=";
        String scopeParam = "&scope";
        /**
         * Per client instance, so only the first URL containing "code=" triggers navigation.
         */
        boolean codeHandled = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The first start shows the overlay; every later start marks a reload, which lets its
            // finish hide the overlay.
            if (!loadStarted) {
                loadStarted = true;
                showLoading(true);
            } else {
                pageReloaded = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The overlay is hidden only on finishes that follow a marked reload.
            if (pageReloaded) {
                showLoading(false);
            }

            if (url.contains(codeParam)) {
                if (codeHandled) {
                    return;
                }
                // Set before the value is checked, so a URL whose code is empty still blocks every
                // later page.
                codeHandled = true;
                LogsUtil.logVerbose("DUEROS_TAG", "onPageFinished url with code");
                String[] strs = url.split("&");
                if (strs == null || strs.length == 0) {
                    return;
                }

                for (int i = 0; i < strs.length; i++) {
                    String str = strs[i];
                    if (!str.contains(codeParam)) {
                        continue;
                    }
                    int startIndex = str.indexOf(codeParam);
                    String tmp = str.substring(startIndex + codeParam.length());
                    if (!StringUtils.isEmpty(tmp)) {
                        if (loginInfo2 == null) {
                            loginInfo2 = new DuerosLoginInfo();
                        }
                        LogsUtil.logVerbose("DUEROS_TAG", "onPageFinished code received");
                        loginInfo2.code = tmp;
                        FragDuerosLoginRequest fragItem = new FragDuerosLoginRequest();
                        fragItem.setDataInfo(dataInfo2);
                        fragItem.setProfileInfo(profileInfo2);
                        fragItem.setLoginInfo(loginInfo2);
                        if (dataInfo2.type == 1) {
                            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                            activity.replaceFragment(fragItem, true);
                        } else if (dataInfo2.type == 2) {
                            FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                        } else if (dataInfo2.type == 0) {
                            FragTabUtils.replaceFragment(getActivity(), dataInfo2.tabIndex, fragItem, false);
                        }
                    }
                    // Stops at the first segment containing "code=", even when its value is empty.
                    break;
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(SkinResourcesUtils.resolveString("Need_to_verify_certificate_information"));
            builder.setPositiveButton(SkinResourcesUtils.resolveString("Continue"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.cancel();
                        }
                    });
            builder.setNegativeButton(SkinResourcesUtils.resolveString("content_Cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogsUtil.logVerbose("APP-UI", "Dueros onReceivedError:");

            showLoading(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            pageReloaded = false;
            return true;
        }
    }
}
