/*
 * Runs the Alexa login-retry page for one device in two stages. On activity creation it asks for
 * an access token using the stored auth code, spinning an icon meanwhile. When a token arrives it
 * sends the access and refresh tokens to the device, and when that succeeds it opens the next
 * page, chosen by the link-flow flag and the device's Alexa type. The data, profile and login
 * setters must run before the view is created, since every stage reads them. Each stage's callback
 * keeps its own retry counter; the Retry button resets both. Missing data or exhausted retries
 * show the timeout title and re-enable both buttons.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexaLoginFailed extends FragAmazonBase implements IInitView
{
    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree and re-finds,
     * re-binds and re-themes it.
     */
    private View rootView = null;
    private Resources resources = null;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment;
     * navigation after a successful token hand-off is posted here.
     */
    private Handler delayHandler = new Handler();
    
    private Button prevButton = null;
    private Button nextButton = null;
    private TextView titleText = null;
    /**
     * The title toggles between this timeout text, set by showFailure, and loadingMessage, set by
     * requestLogin; both are filled in initView.
     */
    private String titleMessage = "";
    private String loadingMessage = "";
    private ImageView firstImage = null;
    private ImageView secondImage = null;
    private TextView deviceNameText = null;
    private ImageView settingIcon = null;
    
    /**
     * firstDrawable is the idle image shown after failure; secondDrawable is the one rotated while
     * loading, and applyColors may replace it with a tinted copy.
     */
    private Drawable firstDrawable = null;
    private Drawable secondDrawable = null;
    
    /**
     * Supplies the authCode for the token request and is updated in place by GetTokenCallback with
     * the new access and refresh tokens, which retrySetToken then sends.
     */
    private AmazonLoginInfo loginInfo = null;
    DataInfo dataInfo = null;
    AlexaProfileInfo profileInfo = null;
    
    /**
     * Passed on to every next page, and after success it picks the language page over the per-type
     * success pages.
     */
    private boolean fromLinkFlow = false;
    
    /**
     * These setters must be called before onCreateView; otherwise requestLogin finds a null field
     * and goes straight to the failure state.
     */
    public void setDataInfo(DataInfo dataInfo) { this.dataInfo = dataInfo; }
    public void setProfileInfo(AlexaProfileInfo profileInfo) { this.profileInfo = profileInfo; }
    public void setLoginInfo(AmazonLoginInfo loginInfo) { this.loginInfo = loginInfo; }
    public void setFromLinkFlow(boolean fromLinkFlow) { this.fromLinkFlow = fromLinkFlow; }
    public boolean isFromLinkFlow() { return fromLinkFlow; }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // against the container. initView must run before bindSlots and initUtils, which use the
        // views it finds.
        if (rootView == null) rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
        
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The login attempt starts as soon as the activity exists, with the loading title and
        // spinner shown and both buttons hidden.
        requestLogin(true);
    }
    
    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        FontUtil.setButtonTextWithStyle(prevButton, SkinResourcesUtils.resolveString("alexa_Back"), 0);
        FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("adddevice_Retry"), 0);
        // Images are looked up by name, and a null result leaves whatever image the layout already
        // set.
        firstDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_amazon_alexa_012");
        secondDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");
        
        if (secondDrawable != null) secondImage.setImageDrawable(secondDrawable);
        if (firstDrawable != null) firstImage.setImageDrawable(firstDrawable);

        titleMessage = SkinResourcesUtils.resolveString("alexa_Amazon_login_timeout");
        loadingMessage = SkinResourcesUtils.resolveString("alexa_Logging_into_Amazon");
        
        // The label falls back to ssidName when name is empty; for example an empty name with
        // ssidName "Living" shows "Living".
        if ((dataInfo != null) && (dataInfo.deviceItem != null)) {
            String friendlyName = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(friendlyName)) friendlyName = dataInfo.deviceItem.ssidName;
            if (deviceNameText != null) FontUtil.setTextWithStyle(deviceNameText, friendlyName, 0);
        }
        
        // The settings icon is hidden, so the click listener bound in bindSlots only matters if
        // something makes it visible again.
        if (settingIcon != null) settingIcon.setVisibility(View.GONE);
        
        LinearLayout llDevName = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (llDevName != null) {
            // The cast assumes ll_devname sits inside a RelativeLayout; adding CENTER_IN_PARENT
            // centres the device-name block.
            RelativeLayout.LayoutParams currParams = (RelativeLayout.LayoutParams) llDevName.getLayoutParams();
            currParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            llDevName.setLayoutParams(currParams);
        }

        initPageView(rootView);
    }
    
    @Override
    public void bindSlots()
    {
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guards against a click arriving after the fragment has left its activity.
                if (getActivity() == null) return;
                
                // Going back means adding a ready-info page for the same device and flow state,
                // not popping this fragment.
                FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
                frag.setDeviceInfo(dataInfo);
                frag.setInLinkFlow(isFromLinkFlow());
                FragTabUtils.addFragment(getActivity(), dataInfo.type, frag, false);

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both counters are reset so a manual retry gets a fresh set of attempts at each
                // stage.
                getTokenCallback.resetRetryCount();
                setTokenCallback.resetRetryCount();
                requestLogin(true);
            }
        });
        
        if (settingIcon != null) {
            settingIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hands the device IP to the settings screen under the extra key "ip".
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", dataInfo.deviceItem.ip));                    
                }
            });
        }
    }
    
    private void showRotatingImage()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                secondImage.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.GONE);
                
                // The 0.5 pivots relative to the view's own size turn the image about its centre,
                // one full turn every 3000 ms, easing in and out on each turn.
                RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                ra.setRepeatMode(RotateAnimation.INFINITE);
                // The huge repeat count keeps the spinner going until hideRotatingImage clears it.
                ra.setRepeatCount(Integer.MAX_VALUE);
                ra.setDuration(3000);
                ra.setInterpolator(new AccelerateDecelerateInterpolator());

                secondImage.startAnimation(ra);
            }
        });
    }
    
    private void hideRotatingImage()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Swaps back to the idle image; clearAnimation is what actually stops the spin.
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.GONE);
                secondImage.clearAnimation();
            }
        });
    }
    
    /**
     * Callbacks may arrive off the main thread, so the failure state is applied through
     * runOnUiThread.
     */
    private void showFailure()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FontUtil.setTextWithStyle(titleText, (CharSequence) titleMessage, 0);
                // Showing and enabling both buttons lets the user go back or retry.
                setButtonsState(true, true);
                hideRotatingImage();
            }
        });
    }
    
    private void setButtonsState(boolean bShow, boolean bEnabled)
    {
        // INVISIBLE, not GONE, keeps the buttons' space so the layout does not shift during
        // loading.
        prevButton.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        
        prevButton.setEnabled(bEnabled);
        nextButton.setEnabled(bEnabled);
    }
    
    /**
     * Second stage: sends the tokens already stored in loginInfo to the device, with the result
     * going to setTokenCallback. It applies the same data checks as requestLogin.
     */
    private void retrySetToken()
    {
        if (getActivity() == null) return;
        if ((dataInfo == null) || (dataInfo.deviceItem == null) || (loginInfo == null) || (profileInfo == null)) {
            showFailure();
            return;
        }
        
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AmazonRequestAction.setAccessToken(dataInfo.deviceItem, loginInfo.accessToken, loginInfo.refreshToken, setTokenCallback);
            }
        });
    }
    
    /**
     * First stage: exchanges the auth code for tokens, with the result going to getTokenCallback.
     * Automatic retries pass false so the loading title and spinner, already shown, are not
     * restarted.
     */
    private void requestLogin(final boolean bShowLoading)
    {
        if (getActivity() == null) return;
        if ((dataInfo == null) || (dataInfo.deviceItem == null) || (loginInfo == null) || (profileInfo == null)) {
            showFailure();
            return;
        }
        
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (bShowLoading) {
                    FontUtil.setTextWithStyle(titleText, (CharSequence) loadingMessage, 0);
                    setButtonsState(false, false);
                    showRotatingImage();
                }
                
                AmazonRequestAction.requestAccessToken(profileInfo, loginInfo.authCode, getTokenCallback);
            }
        });
    }

    @Override
    public void initUtils()
    {
        applyTheme();
    }
    
    public void applyTheme()
    {
        applyColors();
    }
    
    /**
     * Gives both buttons backgrounds tinted by a state list built from the normal and pressed
     * colours. Its title colour can be overridden by either theme branch in applyColors.
     */
    private void applyButtonSkin()
    {
        if (titleText != null) titleText.setTextColor(GlobalUIConfig.contentTextColor);
        
        Drawable originalButtonDrawable1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable buttonDrawable1 = SkinResourcesUtils.wrapDrawable(originalButtonDrawable1);
        ColorStateList buttonColors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        buttonDrawable1 = SkinResourcesUtils.tintDrawableWithList(buttonDrawable1, buttonColors);
        if (prevButton != null) prevButton.setBackground(buttonDrawable1);

        Drawable originalButtonDrawable2 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        Drawable buttonDrawable2 = SkinResourcesUtils.wrapDrawable(originalButtonDrawable2);
        buttonDrawable2 = SkinResourcesUtils.tintDrawableWithList(buttonDrawable2, SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));
        nextButton.setBackground(buttonDrawable2);
        nextButton.setTextColor(GlobalUIConfig.buttonNormalColor);
    }
    
    private void applyColors()
    {
        applyButtonSkin();
        
        // The custom theme takes precedence over the alternate theme; with neither flag set, only
        // applyButtonSkin's styling applies.
        if (AppConfig.customThemeEnabled) {
            titleText.setTextColor(GlobalUIConfig.primaryTextColor);
            deviceNameText.setTextColor(GlobalUIConfig.primaryTextColor);
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            
            if (AppConfig.tintIconEnabled) {
                // Only the spinner image is tinted, replacing the untinted one set in initView.
                Drawable originalDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");
                secondDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, originalDrawable, GlobalUIConfig.tintColor);
                if (secondDrawable != null) secondImage.setImageDrawable(secondDrawable);
            }
        } else if (AppConfig.altThemeEnabled) {
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it twice.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            titleText.setTextColor(GlobalUIConfig.contentTextColor);

            prevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            prevButton.setTextColor(GlobalUIConfig.buttonTextColor);

            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextColor(GlobalUIConfig.buttonTextColor);

            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        }
    }
    
    GetTokenCallback getTokenCallback = new GetTokenCallback();
    // Retries the token request up to three times before showing the failure state
    class GetTokenCallback implements AmazonRequestAction.IAmazonLoginCallback
    {
        private int retryCount = 0;
        public void resetRetryCount() { retryCount = 0; }
        
        @Override
        public void onSuccess(AmazonLoginInfo info)
        {
            LogsUtil.logVerbose("AMAZON-ALEXA", "getAmazonTokenByCode onSuccess");

            // Only a result whose token type is "access_token" moves on; any other type leaves the
            // page in its loading state.
            if (info.tokenType.equals("access_token")) {
                retryCount = 0;
                
                // Storing the tokens on the shared loginInfo is how retrySetToken receives them.
                loginInfo.accessToken = info.accessToken;
                loginInfo.refreshToken = info.refreshToken;


                
                retrySetToken();
            }
        }

        @Override
        public void onFailure(int errorCode, Exception e)
        {
            LogsUtil.logVerbose("AMAZON-ALEXA", "getAmazonTokenByCode onFailed " + errorCode + " " + e.getLocalizedMessage());

            // The counter starts at 0. Failures one to three raise it to 1, 2 and 3 and each
            // reissues the request, so the fourth failure, with the count at 3, shows the toast
            // and failure state: four requests in all.
            if (retryCount < 3) {
                retryCount++;
                requestLogin(false);
            } else {
                // The toast shows the error code reported by the token request.
                WAApplication.instance.showToast(getActivity(), true, "Code = " + errorCode);
                showFailure();
            }
        }
    }
    
    SetTokenCallback setTokenCallback = new SetTokenCallback();
    // Retries sending the token to the device up to three times before showing the failure state
    class SetTokenCallback extends IOkHttpRequestCallback
    {
        /**
         * Kept separate from the token-request counter, so failures at one stage do not use up the
         * other's retries.
         */
        private int retryCount = 0;
        public void resetRetryCount() { retryCount = 0; }
        
        @Override
        public void onSuccess2(Object arg0)
        {
            LogsUtil.logVerbose("AMAZON-ALEXA", "setTokenCallback success");
            
            // Resetting here gives a later manual retry its full allowance even if resetRetryCount
            // is skipped.
            retryCount = 0;
            // The next page is added over this one, so the spinner is stopped here.
            hideRotatingImage();
            System.gc();
            // Navigation runs as a separate message on delayHandler's Looper rather than inside
            // the network callback.
            delayHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    
                    // In the link flow the language page replaces this one inside the host
                    // activity, which the cast assumes is a LinkDeviceAddActivity.
                    if (isFromLinkFlow()) {
                        FragAmazonLanguageChoose frag = new FragAmazonLanguageChoose();
                        frag.setDataInfo(dataInfo);
                        frag.setEasyLinkMode(isFromLinkFlow());
                        
                        ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, false);
                    } else {
                        // Types 3 and 4 open the far-field success page, 1 and 2 the standard
                        // success page, and 0 the main Alexa page. Any other value opens nothing.
                        // The flow flag is false on this branch, so each page receives false.
                        int alexaType = AlexaUtils.getAlexaType(dataInfo.deviceItem);
                        if ((alexaType == 4) || (alexaType == 3)) {
                            FragAmazonAlexaLoginSuccess_FarField frag = new FragAmazonAlexaLoginSuccess_FarField();
                            frag.setDeviceData(dataInfo);
                            frag.setFromLinkFlow(isFromLinkFlow());
                            FragTabUtils.addFragment(getActivity(), dataInfo.type, frag, false);
                        } else if ((alexaType == 2) || (alexaType == 1)) {
                            FragAmazonAlexaLoginSuccess frag = new FragAmazonAlexaLoginSuccess();
                            frag.setDeviceData(dataInfo);
                            frag.setFromLinkFlow(isFromLinkFlow());
                            FragTabUtils.addFragment(getActivity(), dataInfo.type, frag, false);
                        } else if (alexaType == 0) {
                            FragAmazonAlexa frag = new FragAmazonAlexa();
                            frag.setDeviceInfo(dataInfo);
                            frag.setAlexaEnabled(isFromLinkFlow());
                            FragTabUtils.addFragment(getActivity(), dataInfo.type, frag, false);
                        }
                    }
                }
            });
        }

        @Override
        public void onError2(Exception e)
        {
            LogsUtil.logVerbose("AMAZON-ALEXA", "setAmazonAccessToken failure   " + e.getLocalizedMessage());
            
            // Retries resend the same stored tokens without fetching new ones; as in the token
            // stage, four attempts are made in total.
            if (retryCount < 3) {
                retryCount++;
                retrySetToken();
            } else {
                // The fixed code -1000 sets a device hand-off failure apart from the codes the
                // token request reports.
                WAApplication.instance.showToast(getActivity(), true, "Code = -1000");
                showFailure();
            }
        }
    }
}
