/*
 * Shows an Amazon sign-in page in a WebView and turns where it redirects into the next page of an
 * Alexa setup flow. On the first resume, or when the refresh text is tapped, requestLoad shows a
 * loading overlay and posts a message. The handler then builds the authorization URL from
 * profileInfo and loads it, or opens the failure page when profileInfo is missing. The inner
 * WebViewClient checks each navigation: a redirect with a code parameter goes to handleAuthCode,
 * and an access-denied error goes to onLoginDenied. Callers must set dataInfo, profileInfo and the
 * two mode flags before the view is shown, because each navigation target depends on them.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.FragFabriqDevSettingInfo;

import config.AppConfig;
import config.GlobalUIConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FragAmazonAlexaLogin extends FragAmazonBase implements IInitView {
    /**
     * Inflated only while null and reused by later onCreateView calls, so the same view tree, and
     * the WebView with it, is returned each time.
     */
    public View rootView = null;

    public View headerView;

    public Resources resources = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;

    private WebView webView = null;
    WebSettings webSettings = null;

    TextView titleView;
    Button prevButton;
    Button nextButton;
    TextView refreshView;

    AmazonLoginInfo loginInfo = null;
    DataInfo dataInfo = null;

    /**
     * When true, pages are swapped through LinkDeviceAddActivity, so the host activity must be
     * that class or the cast fails. Otherwise FragTabUtils replaces pages in the tab keyed by
     * dataInfo.type.
     */
    private boolean linkDeviceMode = false;
    private boolean fabriqMode = false;

    AlexaProfileInfo profileInfo = null;

    public void setDataInfo(DataInfo info) {
        dataInfo = info;
    }

    public void setLinkDeviceMode(boolean mode) {
        this.linkDeviceMode = mode;
    }

    public boolean isLinkDeviceMode() {
        return linkDeviceMode;
    }

    public void setFabriqMode(boolean mode) {
        this.fabriqMode = mode;
    }

    public boolean isFabriqMode() {
        return fabriqMode;
    }

    public void setProfileInfo(AlexaProfileInfo info) {
        profileInfo = info;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. A
     * posted message therefore runs after the current callback returns, not inside requestLoad.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Without profile data no URL can be built, so the app-wide loading is hidden and
                // the failure page opens with null login and profile info.
                if (profileInfo == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    FragAmazonAlexaLoginFailed failView = new FragAmazonAlexaLoginFailed();
                    failView.setDataInfo(dataInfo);
                    failView.setLoginInfo((AmazonLoginInfo) null);
                    failView.setProfileInfo((AlexaProfileInfo) null);
                    failView.setFromLinkFlow(isLinkDeviceMode());
                    if (isLinkDeviceMode()) {
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(failView, true);
                    } else if (isFabriqMode()) {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo.type, failView, false);
                    } else {
                        FragTabUtils.replaceFragment(getActivity(), dataInfo.type, failView, false);
                    }
                } else {
                    // The base URL comes from the system property amazon.signin.url, or the
                    // default shown. client_id is profileInfo.token, and a percent-encoded
                    // scope_data block holds profileInfo.id and profileInfo.name as given.
                    String url = String.format("%s?client_id=%s", System.getProperty("amazon.signin.url", "https://www.amazon.com/ap/oa"), profileInfo.token);
                    url += "&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";
                    url += profileInfo.id + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
                    url += profileInfo.name + "%22%7D%7D%7D&response_type=code&redirect_uri=";
                    try {
                        // serverUrl is URL-decoded before it is appended as redirect_uri. If
                        // decoding throws, nothing is appended and the URL ends in
                        // "redirect_uri=".
                        url += URLDecoder.decode(profileInfo.serverUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogsUtil.logVerbose("AMAZON-ALEXA", "FragAmazonAlexaLogin url:  " + url);
                    webView.loadUrl(url);
                }


            } else if (msg.what == 2) {

            }

        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Makes only the first onResume start a load, so coming back to the fragment keeps the current
     * page. After that, loads come only from the refresh text.
     */
    private boolean needsLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (needsLoad) {
            requestLoad();
            needsLoad = false;
        }

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.id_header);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        refreshView = (TextView) rootView.findViewById(R.id.tv_refresh);
        // The loading icon's background must be an AnimationDrawable or the cast throws. Turning
        // off one-shot makes it loop until the overlay is hidden.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnimation.setOneShot(false);
        loadingAnimation.start();

        webView = (WebView) rootView.findViewById(R.id.id_webView);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Every navigation in this WebView, including the final redirect, passes through
        // WebViewChromeClient below.
        webView.setWebViewClient(new WebViewChromeClient());
        // Reset so a recreated view starts the overlay cycle again; see the trace at the flag
        // fields.
        hideOnFinish = false;
        loadingShown = false;

        // The text is cleared because the button shows only the tinted back icon set in
        // applyTheme.
        FontUtil.setButtonTextWithStyle(prevButton, "", 0);
        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        // Hidden because the page moves on only through the redirect handling, not by user choice.
        if (nextButton != null) {
            nextButton.setVisibility(View.INVISIBLE);
        }


        loadingText.setText(SkinResourcesUtils.resolveString("content_Please_wait"));

        titleView = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (titleView != null)
            FontUtil.setTextWithStyle(titleView, SkinResourcesUtils.resolveString("alexa_Amazon_Login").toUpperCase(), 0);

        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In link mode this fragment was pushed on the back stack, so popping returns to
                // the previous step. Otherwise the ready-info page replaces it in its tab.
                if (isLinkDeviceMode()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
                    fragment.setDeviceInfo(dataInfo);
                    FragTabUtils.replaceFragment(getActivity(), dataInfo.type, fragment, false);
                }
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestLoad();
            }
        });
    }

    /**
     * Does nothing when dataInfo or its deviceItem is null. Setting loadingShown before the page
     * starts makes onPageStarted set hideOnFinish, so the overlay is later hidden by
     * onPageFinished.
     */
    private synchronized void requestLoad() {
        if (dataInfo == null || dataInfo.deviceItem == null) return;

        loadingShown = true;
        setLoadingVisible(true);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    /**
     * Reached only from the redirect check. The captured code is wrapped in a new AmazonLoginInfo
     * and passed on with profileInfo, and navigation follows the same mode rules as the handler's
     * no-profile path.
     */
    private void handleAuthCode(String code) {
        LogsUtil.logVerbose("AMAZON-ALEXA", "FragAmazonAlexaLogin setCode code received");
        this.loginInfo = new AmazonLoginInfo();
        loginInfo.authCode = code;
        FragAmazonAlexaLoginFailed failView = new FragAmazonAlexaLoginFailed();
        failView.setDataInfo(dataInfo);
        failView.setLoginInfo(loginInfo);
        failView.setProfileInfo(profileInfo);
        failView.setFromLinkFlow(isLinkDeviceMode());
        if (isLinkDeviceMode()) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(failView, true);
        } else if (isFabriqMode()) {
            FragTabUtils.replaceFragment(getActivity(), dataInfo.type, failView, false);
        } else {
            FragTabUtils.replaceFragment(getActivity(), dataInfo.type, failView, false);
        }
    }

    /**
     * Link mode returns to the previous step, Fabriq mode opens the Fabriq device settings page,
     * and any other case goes back to the ready-info page.
     */
    private void onLoginDenied() {
        if (isLinkDeviceMode()) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (isFabriqMode()) {
            FragFabriqDevSettingInfo fragment = new FragFabriqDevSettingInfo();
            FragTabUtils.replaceFragment(getActivity(), dataInfo.type, fragment, false);
        } else {
            FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
            fragment.setDeviceInfo(dataInfo);
            fragment.setInLinkFlow(isLinkDeviceMode());
            FragTabUtils.replaceFragment(getActivity(), dataInfo.type, fragment, false);
        }

    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Shared by requestLoad and the WebView client. Example: requestLoad sets loadingShown to
     * true. The first onPageStarted then sets hideOnFinish, and the next onPageFinished hides the
     * overlay. If a page starts while loadingShown is false, it only shows the overlay and sets
     * loadingShown. The overlay then stays up until a later page start sets hideOnFinish.
     */
    public boolean hideOnFinish = false;
    public boolean loadingShown = false;


    final class WebViewChromeClient extends WebViewClient {
        /**
         * The leading "&" means the error is matched only when it is not the first query
         * parameter.
         */
        String errorParam = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";

        boolean pendingFlag = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogsUtil.logVerbose("AMAZON-ALEXA", "onPageStarted");
            // The refresh text is hidden at each page start and shown again only by
            // onReceivedError.
            refreshView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            if (loadingShown == false) {
                loadingShown = true;
                setLoadingVisible(true);
            } else {
                hideOnFinish = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogsUtil.logVerbose("AMAZON-ALEXA", "onPageFinished");
            if (hideOnFinish) {
                setLoadingVisible(false);
            }
            LogsUtil.logVerbose("AMAZON-ALEXA", "onPageFinished" + "   " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogsUtil.logVerbose("AMAZON-ALEXA", "onReceivedError：" + errorCode + ", description: " + description + ", failingUrl : " + failingUrl);
            // On a load error the overlay is hidden and the refresh text appears, and tapping it
            // calls requestLoad to rebuild and reload the URL.
            setLoadingVisible(false);
            refreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogsUtil.logVerbose("AMAZON-ALEXA", "shouldOverrideUrlLoading: " + url);
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {
                Uri uri = Uri.parse(url);
                for (String key : uri.getQueryParameterNames()) {
                    if (key.equals(codeParam)) {
                        String vv = uri.getQueryParameter(codeParam);
                        handleAuthCode(vv);
                        return true;
                    }
                }
            } else if (url.contains(errorParam)) {
                onLoginDenied();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    public void applyTheme() {
        // In the resource-theme branch the header and root colors come from resources and
        // GlobalUIConfig, and only the title size changes. The other branch also tints the back
        // icon with a color state list built from the normal and highlight header text colors.
        if (AppConfig.useResourceTheme) {
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            }
            headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
            rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
        } else {
            if (headerView != null) {
                headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
            }
            if (titleView != null) {
                titleView.setTextColor(GlobalUIConfig.headerTextColor);
            }
            rootView.setBackgroundColor(GlobalUIConfig.pageBgColor);

            Drawable prevIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            Drawable wrapped = SkinResourcesUtils.wrapDrawable(prevIcon);
            Drawable result = SkinResourcesUtils.tintDrawableWithList(wrapped, SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextHighlightColor));
            if (prevButton != null) {
                prevButton.setCompoundDrawables(result, null, null, null);
            }
        }

    }
}
