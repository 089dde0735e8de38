/*
 * Shows the Alexa introduction page: sample requests to ask Alexa, the device's name, a button
 * that continues to the in-app voice page, a settings icon, and a line that links to the Amazon
 * Alexa app. onCreateView runs initView, bindSlots and initUtils on a root view inflated only
 * once, so lookups and listeners are redone on each call while the tree is reused. The learn-more
 * line and its tap both depend on launchAmazonApp, which asks the package manager whether the
 * Alexa app can be launched; a tap opens the app when it can and its Play Store page otherwise.
 * The in-app button pushes a FragAmazonVoice configured from deviceInfo and alexaEnabled.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexa extends FragAmazonBase implements IInitView {
    private View rootView = null;
    private Resources resources = null;
    TextView learnMoreView;
    private TextView weatherText;
    private TextView flashBriefingText;
    private Button inAppButton;
    private TextView labelText;
    private TextView deviceNameView;
    private TextView restaurantText;
    private TextView timerText;
    private ImageView settingsIcon;

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Set through setDeviceInfo before the view is created; the in-app button handler dereferences
     * it without checks.
     */
    DataInfo deviceInfo = null;
    /**
     * Forwarded to the voice page as its from-EasyLink flag when the in-app button is tapped.
     */
    private boolean alexaEnabled = false;

    public void setAlexaEnabled(boolean alexaEnabled) {
        this.alexaEnabled = alexaEnabled;
    }

    public boolean isAlexaEnabled() {
        return alexaEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {

        labelText = (TextView) rootView.findViewById(R.id.vtxt_label);
        weatherText = (TextView) rootView.findViewById(R.id.vtxt1);
        flashBriefingText = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantText = (TextView) rootView.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        inAppButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);

        FontUtil.setButtonTextWithStyle(inAppButton, SkinResourcesUtils.resolveString("alexa_In_APP_Alexa"), 0);
        labelText.setText(SkinResourcesUtils.resolveString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        // The device label falls back to the SSID name when the name is empty per
        // StringUtils.isEmpty; without deviceInfo or deviceItem it is left unchanged.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String deviceName = deviceInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = deviceInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                FontUtil.setTextWithStyle(deviceNameView, deviceName, 0);
            }
        }

        // Looked up here so that bindSlots, which runs after initView, can attach the shared click
        // listener to it.
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        initPageView(rootView);
        setupLearnMoreLink();
    }

    @Override
    public void bindSlots() {
        if (inAppButton != null) {
            inAppButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    // Builds the "learn more" text whose app name opens the Alexa app or its store page.
    private void setupLearnMoreLink() {
        learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);
        // Converts the theme colour into the hex string used in the HTML font tag below.
        final String colorHexCode = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);

        final String appName = SkinResourcesUtils.resolveString("alexa__Amazon_Alexa_App");
        CharSequence text = null;
        if (learnMoreView != null) {
            // The sentence says open when the Alexa app is installed and download when it is not;
            // this check happens once while building the text.
            if (launchAmazonApp(false)) {
                text =
                        Html.fromHtml(String.format("%s %s",
                                SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinResourcesUtils.resolveString("alexa__features__open_the").trim() + " ",
                                "<font color=" + colorHexCode + ">" + appName + "</font>"));
            } else {
                text =  Html.fromHtml(String.format("%s %s",
                        SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " +  SkinResourcesUtils.resolveString("alexa__features__download_the").trim() + " ",
                        "<font color=" + colorHexCode + ">" + appName + "</font>"));
            }

            // Html.fromHtml applied the font colour, but toString drops every span, so the text is
            // rebuilt as plain characters and the colour comes from the ClickableSpan instead. The
            // span starts where the app name first appears in that plain text; for example, a name
            // starting at index 40 with 16 characters makes indices 40 to 56 clickable.
            int start = text.toString().indexOf(appName);
            SpannableString spannableString = new SpannableString(text.toString());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Replaces the default link look: the name takes the theme colour and is not
                    // underlined.
                    ds.setColor(GlobalUIConfig.themeColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                    // Checks installation again at tap time, so the app or the store opens
                    // according to the state when tapped rather than when the text was built.
                    if (launchAmazonApp(false)) {
                        launchAmazonApp(true);

                    } else {
                        openPlayStore();
                    }
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            spannableString.setSpan(clickableSpan, start, start + appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            FontUtil.setTextWithStyle(learnMoreView, spannableString, -1);
            // The transparent highlight hides the tap highlight, and LinkMovementMethod routes
            // touches on the TextView to the ClickableSpan; without it the span does not receive
            // clicks.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks are ignored while the fragment has no activity, since both actions need one
            // to start an activity or add a fragment.
            if (getActivity() != null) {

                if (v == inAppButton) {

                    openVoiceFragment();
                } else if (v == settingsIcon && deviceInfo != null && deviceInfo.deviceItem != null) {
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", deviceInfo.deviceItem.ip));
                }
            }
        }
    };

    private void openVoiceFragment() {
        FragAmazonVoice option2_fraField = new FragAmazonVoice();
        option2_fraField.setDataInfo(deviceInfo);
        option2_fraField.setFromEasyLink(isAlexaEnabled());
        // Page mode 2 and a back label made by formatting the alexa_Continue_to____App string with
        // app_title configure the voice page, which is then added through FragTabUtils keyed by
        // deviceInfo.type.
        option2_fraField.setPageMode(2);
        option2_fraField.setBackLabel(String.format(SkinResourcesUtils.resolveString("alexa_Continue_to____App"), SkinResourcesUtils.resolveString("app_title")));
        FragTabUtils.addFragment(getActivity(), deviceInfo.type, option2_fraField, true);
    }

    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the store listing for the same package id that launchAmazonApp looks for.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    // Returns whether the Alexa app is installed; starts it as well when launch is true.
    private boolean launchAmazonApp(boolean launch) {
        String appId = "com.amazon.dee.app";
        Context context = WAApplication.instance.getApplicationContext();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, so null yields false and nothing is started.
        Intent amazonAppIntent = context.getPackageManager().getLaunchIntentForPackage(appId);
        if (amazonAppIntent != null) {
            if (launch) {
                startActivity(amazonAppIntent);
            }
            return true;
        }
        return false;
    }

    @Override
    public void initUtils() {
        applyStyles();
    }

    private void applyStyles() {
        applyViewStyle();
    }

    private void applyViewStyle() {
        applyTextAndButtonStyles();
        // The page background is set only when AppConfig.useBackgroundColor is on; otherwise the
        // layout's background remains.
        if (AppConfig.useBackgroundColor)
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    private void applyTextAndButtonStyles() {
        if (labelText != null) {
            labelText.setTextColor(GlobalUIConfig.textColor);
        }

        // The in-app button gets the same wrapped background as the Next button on the microphone
        // page, tinted with a state list of the normal and pressed button colours.
        Drawable imageDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        imageDrawable = SkinResourcesUtils.wrapDrawable(imageDrawable);
        ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        imageDrawable = SkinResourcesUtils.tintDrawableWithList(imageDrawable, colors);
        inAppButton.setBackground(imageDrawable);

        // Only the weather and restaurant samples get a theme-tinted background, applied only when
        // tintDrawableWithColor returns non-null, so a null result leaves the layout background.
        if (weatherText != null) {
            FontUtil.setTextWithStyle(weatherText, SkinResourcesUtils.resolveString("alexa_What_s_the_weather_"), 0);
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable drawable1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.themeColor);
            if (drawable1 != null) {
                weatherText.setBackground(drawable1);
            }
        }

        if (flashBriefingText != null) {
            FontUtil.setTextWithStyle(flashBriefingText, SkinResourcesUtils.resolveString("alexa_Play_my_Flash_Briefing_"), 0);
        }
        if (restaurantText != null) {
            FontUtil.setTextWithStyle(restaurantText, SkinResourcesUtils.resolveString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable drawable1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.themeColor);
            if (drawable1 != null) {
                restaurantText.setBackground(drawable1);
            }
        }
        if (timerText != null) {
            FontUtil.setTextWithStyle(timerText, SkinResourcesUtils.resolveString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }
}
