/*
 * Shows the far-field version of the "Alexa is ready" screen. Instead of device images, it lists
 * sample Alexa requests in four text views with tinted backgrounds. onCreateView inflates the
 * layout once and then runs initView, bindSlots and initUtils. initView finds the views and the
 * device name, and bindSlots sends Next to FragAmazonAlexaOption_FraField and opens settings with
 * the device IP. initUtils calls applyTheme, which fills in texts and default colors through
 * applyTexts and then overrides them for the custom or translucent theme. The device data and link
 * flag are read by initView and the click handlers, so they have to be set before the view is
 * created.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexaLoginSuccess_FarField extends FragAmazonBase implements IInitView {

    private View rootView = null;
    private Resources resources = null;
    private ImageView bgImage;
    private TextView weatherText, briefingText, restaurantText, timerText, titleText, subtitleText;
    private ImageView settingsIcon = null;
    private Button nextButton = null;
    private TextView deviceNameText = null;
    DataInfo deviceData = null;

    private boolean fromLinkFlow = false;

    public void setDeviceData(DataInfo devData) {
        this.deviceData = devData;
    }

    public void setFromLinkFlow(boolean mLinkFlow) {
        this.fromLinkFlow = mLinkFlow;
    }

    public boolean isFromLinkFlow() {
        return fromLinkFlow;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so a recreated view reuses the same hierarchy while the setup
        // calls below run again on it.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);
        // initView has to run first: bindSlots and applyTheme dereference nextButton, titleText,
        // subtitleText and the other views it looks up.
        initView();
        bindSlots();
        initUtils();


        return rootView;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);

        bgImage = (ImageView) rootView.findViewById(R.id.vimg2);
        weatherText = (TextView) rootView.findViewById(R.id.vtxt1);
        briefingText = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantText = (TextView) rootView.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        titleText = (TextView) rootView.findViewById(R.id.vtxt5);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt6);
        initPageView(rootView);

        // The device name is written only when both the device data and its item exist; otherwise
        // the text view keeps its layout text.
        if (deviceData != null && deviceData.deviceItem != null) {

            String deviceName = deviceData.deviceItem.name;
            if (StringUtils.isEmpty(deviceName))
                deviceName = deviceData.deviceItem.name;

            if (deviceNameText != null)
                FontUtil.setTextWithStyle(deviceNameText, deviceName, 0);
        }
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both branches build the same far-field option fragment with this device data and
                // link mode. Link flow replaces the fragment inside a LinkDeviceAddActivity (the
                // cast requires that host); otherwise the fragment is added through FragTabUtils
                // under deviceData.type.
                if (isFromLinkFlow()) {
                    FragAmazonAlexaOption_FraField fragAmazonAlexaAddDevice = new FragAmazonAlexaOption_FraField();
                    fragAmazonAlexaAddDevice.setDeviceInfo(deviceData);
                    fragAmazonAlexaAddDevice.setLinkMode(isFromLinkFlow());
                    LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                    act.replaceFragment(fragAmazonAlexaAddDevice, false);
                } else {
                    FragAmazonAlexaOption_FraField fragAmazonAlexaAddDevice = new FragAmazonAlexaOption_FraField();
                    fragAmazonAlexaAddDevice.setDeviceInfo(deviceData);
                    fragAmazonAlexaAddDevice.setLinkMode(isFromLinkFlow());
                    FragTabUtils.addFragment(getActivity(), deviceData.type, fragAmazonAlexaAddDevice, false);
                }
            }
        });


        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The device IP is passed to the settings activity as the "ip" extra, so
                    // deviceData and its item must be set before the icon is tapped.
                    Intent next = new Intent(getActivity(), AlexaSettingsActivity.class);
                    next.putExtra("ip", deviceData.deviceItem.ip);
                    startActivity(next);
                }
            });
        }
    }

    @Override
    public void initUtils() {
        applyTheme();
    }


    /**
     * applyTexts runs first so that the theme branches below can override its colors. Custom theme
     * takes priority over translucent because of the else-if. When neither is enabled, only the
     * colors set by applyTexts remain.
     */
    public void applyTheme() {
        applyTexts();
        titleText.setText(SkinResourcesUtils.resolveString("alexa_Alexa_is_ready"));
        subtitleText.setText(SkinResourcesUtils.resolveString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        if (AppConfig.customThemeEnabled) {
            ((ImageView) rootView.findViewById(R.id.dot)).setBackgroundColor(GlobalUIConfig.themeColor);
            // The custom theme paints the dot, device name and title in themeColor and the page in
            // contentBackgroundColor.
            deviceNameText.setTextColor(GlobalUIConfig.themeColor);

            if (bgImage != null) {
                // The background image is tinted with themeColor. For the plain icon themes, the
                // setImageResource call below then swaps it back to the untinted drawable.
                Drawable currentDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_008);
                Drawable newDrawbale = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, currentDrawable, GlobalUIConfig.themeColor);
                bgImage.setImageDrawable(newDrawbale);
            }
            if (AppConfig.plainIconLiteTheme || AppConfig.plainIconTheme) {
                subtitleText.setTextColor(GlobalUIConfig.themeColor);
                if (bgImage != null)
                    bgImage.setImageResource(R.drawable.sourcemanage_amazon_alexa_008);
            }
            titleText.setTextColor(GlobalUIConfig.themeColor);
            rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);

        } else if (AppConfig.translucentTheme) {

            //apply texts
            deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
            //apply drawable , colours
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            subtitleText.setTextColor(GlobalUIConfig.hintTextColor);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            weatherText.setTextColor(GlobalUIConfig.secondaryTextColor);
            weatherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

            // briefing and timer receive a sourcemanage_alexa_a_003 background only in this
            // translucent branch, tinted with the enterzip_tranwhiteline color. A separate
            // drawable is loaded for each view.
            Drawable currentDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_003);
            Drawable wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, currentDrawable, resources.getColor(R.color.enterzip_tranwhiteline));
            if (wrappedDrawable != null) {
                briefingText.setBackground(wrappedDrawable);
            }
            briefingText.setTextColor(GlobalUIConfig.primaryTextColor);
            briefingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            restaurantText.setTextColor(GlobalUIConfig.secondaryTextColor);
            restaurantText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            timerText.setTextColor(GlobalUIConfig.primaryTextColor);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

            currentDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_003);
            wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, currentDrawable, resources.getColor(R.color.enterzip_tranwhiteline));
            if (wrappedDrawable != null) {
                timerText.setBackground(wrappedDrawable);
            }
        }
    }

    /**
     * Tints the Next button background with a normal/pressed color state list, sets its text, and
     * writes the four sample phrases with FontUtil. Only weather and restaurant get a tinted
     * background here.
     */
    private void applyTexts() {
        Drawable dr1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        dr1 = SkinResourcesUtils.wrapDrawable(dr1);
        int normal = GlobalUIConfig.buttonNormalColor;
        int pressed = GlobalUIConfig.buttonPressedColor;
        ColorStateList list = SkinResourcesUtils.createColorStateList(normal, pressed);
        Drawable newDrawable = SkinResourcesUtils.tintDrawableWithList(dr1, list);
        nextButton.setBackground(newDrawable);
        nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
        nextButton.setText(SkinResourcesUtils.resolveString("alexa_Next"));
        if (titleText != null)
            titleText.setTextColor(GlobalUIConfig.primaryTextColor);

        // Example: with translucentTheme on, the weather and restaurant backgrounds are tinted
        // with the enterzip_tranwhiteline color; with it off, they take GlobalUIConfig.themeColor.
        int textColor = AppConfig.translucentTheme ? resources.getColor(R.color.enterzip_tranwhiteline) : GlobalUIConfig.themeColor;
        if (weatherText != null) {
            FontUtil.setTextWithStyle(weatherText, SkinResourcesUtils.resolveString("alexa_Alexa__what_s_the_weather_"), 0);
            Drawable currentDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, currentDrawable, textColor);
            if (wrappedDrawable != null) {
                weatherText.setBackground(wrappedDrawable);
            }
        }
        if (briefingText != null) {
            FontUtil.setTextWithStyle(briefingText, SkinResourcesUtils.resolveString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }
        if (restaurantText != null) {
            FontUtil.setTextWithStyle(restaurantText, SkinResourcesUtils.resolveString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable currentDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);

            Drawable wrappedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, currentDrawable, textColor);
            if (wrappedDrawable != null) {
                restaurantText.setBackground(wrappedDrawable);
            }
        }
        if (timerText != null) {
            FontUtil.setTextWithStyle(timerText, SkinResourcesUtils.resolveString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }
    }

}
