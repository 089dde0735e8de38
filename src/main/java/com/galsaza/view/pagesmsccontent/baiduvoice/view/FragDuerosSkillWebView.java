/*
 * Shows the voice assistant's skill store page inside a WebView. The view has a looping loading
 * overlay, a title bar whose back button leaves the page, and back-key navigation through the page
 * history. onCreateView runs initView, bindSlots and initUtils in that order. The first onResume
 * after each view creation loads the store, and every resume restores focus and the back-key
 * handler. LocWebViewClient records the current address and drives the overlay through the
 * loadStarted and reloading flags. updateScrollState writes the static
 * RUDY_ViewPagerCompat.bScrollLeftRight, locking the surrounding pager's sideways swipe only while
 * the store home page is visible, and every exit path unlocks it first.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import config.GlobalUIConfig;

public class FragDuerosSkillWebView extends FragDuerosBase {
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;

    WebView webView;
    WebSettings webSettings = null;
    private boolean pending = false;
    /**
     * Address of the last page that finished loading. It starts empty, so updateScrollState leaves
     * swiping enabled until a page finishes.
     */
    private String currentUrl = "";
    /**
     * True from onCreateView until the next onResume, so the store loads once per created view
     * rather than on every return to the fragment.
     */
    private boolean firstResume = true;

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    TextView titleView;
    Button backButton;
    Button closeButton;

    /**
     * Both buttons leave the page the same way; updateTitleBar hides the close button, so in
     * practice only back is clickable.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                exitPage();
            } else if (v == closeButton) {
                exitPage();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_skills, container, false);
        // A recreated view holds an empty WebView, so the flag is rearmed here to make the next
        // onResume load the store again.
        firstResume = true;

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            loadSkillStore();

            firstResume = false;
        }

        // Runs on every resume so the WebView regains focus after being hidden; its key listener
        // only receives the back key while the WebView has focus.
        initWebFocus();
    }

    private void initWebFocus() {
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.requestFocus();

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                // Only the press is handled, and the matching ACTION_UP falls through with false.
                // Back unlocks swiping, then steps back in the page history or leaves once the
                // history is empty. The press is consumed so the activity does not also act on it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        updateScrollState(true);
                        if (webView.canGoBack()) {
                            webView.goBack();// 返回前一个页面
                        } else {
                            exitPage();
                        }

                        ret = true;
                    }
                }

                return ret;
            }
        });
    }

    /**
     * Does nothing until the base class supplies dataInfo with a deviceItem. loadStarted is set
     * before loadUrl, so onPageStarted treats this load as a reload and sets reloading. That lets
     * onPageFinished hide the overlay shown here.
     */
    private synchronized void loadSkillStore() {
        if (dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }

        loadStarted = true;
        String url = skillStoreUrl();
        LogsUtil.logVerbose("DUEROS_TAG", "Dueros skills url:  " + url);
        webView.loadUrl(url);

        setLoadingVisible(true);
    }

    /**
     * The skills store's address: the setting dueros.skills.store.url, else the string of that
     * name. The page loads it and updateScrollState recognises the store by it.
     */
    private static String skillStoreUrl() {
        return System.getProperty("dueros.skills.store.url", SkinResourcesUtils.resolveString("dueros_skills_store_url"));
    }


    @Override
    public void initView() {
        webView = (WebView) rootView.findViewById(R.id.id_webView);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        closeButton = (Button) rootView.findViewById(R.id.vclose);

        loadingText.setText(SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        // The layout must give iv_loading an animation-list background, or this cast fails;
        // setOneShot(false) keeps it looping while the overlay is up.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        // Both flags start cleared for each new view. If a load begins without loadSkillStore, the
        // first onPageStarted shows the overlay itself.
        reloading = false;
        loadStarted = false;
        initPageView(rootView);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        // 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Installed before any load so every navigation passes through LocWebViewClient.
        webView.setWebViewClient(new LocWebViewClient());

        updateTitleBar();
    }

    /**
     * The close icon, tinted with the normal and pressed colours, becomes the back button's
     * background. If the drawable or the colour list is null, the button keeps its layout
     * background.
     */
    public void updateTitleBar() {
        Drawable drawableNormal = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_close);
        drawableNormal = SkinResourcesUtils.wrapDrawable(drawableNormal);

        ColorStateList colorLstVolume = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor,
                GlobalUIConfig.iconPressedColor);
        if (colorLstVolume != null && drawableNormal != null) {
            drawableNormal = SkinResourcesUtils.tintDrawableWithList(drawableNormal, colorLstVolume);
            backButton.setBackground(drawableNormal);
        }

        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        if (titleView != null) {
            FontUtil.setTextWithStyle(titleView, SkinResourcesUtils.resolveString("dueros_skills_store"), 0);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Swiping is unlocked before leaving. With dataInfo.type 0, a MusicContentPagersActivity host
     * is asked to show its left page; every other type finishes the activity. Nothing happens once
     * the fragment is detached.
     */
    final void exitPage() {
        updateScrollState(true);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (dataInfo.type == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (dataInfo.type == 1) {
                activity.finish();
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lock flag is static and would outlive this fragment, so leaving the screen unlocks
        // it.
        updateScrollState(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible passes false, which locks swiping if the store home is showing;
        // becoming hidden passes true and unlocks.
        updateScrollState(!isVisibleToUser);
    }

    /**
     * Example: with false and currentUrl equal to the store address plus "#/?_k=x", the flag
     * becomes false. With true, or an address lacking that marker, it becomes true.
     */
    final void updateScrollState(boolean isScrollable) {
        String storeUrl = skillStoreUrl();

        // Pager swiping is locked only while the skill store home page is shown
        if (!isScrollable && !StringUtils.isEmpty(currentUrl) && currentUrl.contains(storeUrl)
                && currentUrl.contains("#/?_k=")) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * loadStarted marks that a load has begun for this view. reloading is set by each later
     * onPageStarted and is what lets onPageFinished hide the overlay.
     */
    public boolean reloading = false;
    public boolean loadStarted = false;

    final class LocWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (!loadStarted) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                reloading = true;
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // If the first load started outside loadSkillStore, reloading is still false here, so
            // the overlay stays until a later page finishes or an error arrives.
            if (reloading) {
                setLoadingVisible(false);
            }

            // Recorded before updateScrollState, which reads it; the lock applies only while the
            // fragment is visible to the user.
            currentUrl = url;
            updateScrollState(!getUserVisibleHint() ? true : false);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogsUtil.logVerbose("DUEROS_TAG", "Dueros onReceivedError:");

            setLoadingVisible(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            reloading = false;
            return true;
        }
    }
}
