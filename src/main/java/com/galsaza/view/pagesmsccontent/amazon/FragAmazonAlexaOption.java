/*
 * Fragment page that lists sample voice requests for one device and lets the user continue with
 * the Next button or open settings. A "learn more" sentence links to the companion app when it is
 * installed, or to its store listing when it is not. onCreateView inflates the layout once and
 * caches it in rootView. It then runs initView (finds views, sets texts and the device name,
 * builds the link sentence), bindSlots (attaches the shared clickListener) and initUtils (applies
 * theme colors). setDeviceInfo must be called before the view is created, because the device name
 * is written only in initView. linkMode is read only when Next is tapped, so it decides where Next
 * goes.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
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
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringSpannableUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexaOption extends FragAmazonBase implements IInitView {

    /**
     * Inflated only on the first onCreateView and reused afterwards. initView, bindSlots and
     * initUtils still run on every call, so views are looked up again and listeners are
     * re-attached to the same hierarchy.
     */
    private View rootView = null;
    private Resources resources = null;

    private Button nextButton;
    private TextView labelText;
    private TextView weatherText;
    private TextView flashBriefingText;
    private TextView restaurantsText;
    private TextView timerText;
    private TextView deviceName;
    TextView learnMoreText;
    private ImageView settingIcon;


    /**
     * Supplied by the host through setDeviceInfo. Its deviceItem provides the name shown in the
     * header and the ip passed to the settings screen.
     */
    DataInfo deviceInfo = null;

    public void setDeviceInfo(DataInfo info) {
        this.deviceInfo = info;
    }

    /**
     * False by default. It selects which of the two Next-button routes in clickListener is taken.
     */
    private boolean linkMode = false;

    public void setLinkMode(boolean isLinkMode) {
        linkMode = isLinkMode;
    }

    public boolean isLinkMode() {
        return linkMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Passing a null parent means the root element's layout_* attributes from the XML are
            // not applied.
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option, null);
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
        restaurantsText = (TextView) rootView.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        nextButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceName = (TextView) rootView.findViewById(R.id.device_name);
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);
        FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Next"), 0);
        labelText.setText(SkinResourcesUtils.resolveString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
        // The name is written only when both deviceInfo and its deviceItem are present; otherwise
        // the layout's own text stays.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String newName = deviceInfo.deviceItem.name;
            if (StringUtils.isEmpty(newName)) {
                newName = deviceInfo.deviceItem.name;
            }
            if (deviceName != null) {
                FontUtil.setTextWithStyle(deviceName, newName, 0);
            }
        }
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        initPageView(rootView);
        setupLearnMoreText();
    }

    @Override
    public void bindSlots() {
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingIcon != null) {
            settingIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Builds "<intro> <open the|download the> <title>." choosing "open" when a launch intent
     * exists for the app. Html.fromHtml parses the font tag, but toString keeps only plain text,
     * so the visible color of the title comes from setHighlight with colorInt.
     */
    private void setupLearnMoreText() {
        String color;
        int colorInt = GlobalUIConfig.themeColor;
        color = MixTextImg.toHexColorString(colorInt);
        String title = SkinResourcesUtils.resolveString("alexa__Amazon_Alexa_App");
        if (learnMoreText != null) {
            Spanned contentText = null;
            // Called with false, this only checks whether the app can be launched and starts
            // nothing.
            if(launchAmazonApp(false)) {
                String descAppForOpen = SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " +
                        SkinResourcesUtils.resolveString("alexa__features__open_the").trim() + " ";
                contentText = Html.fromHtml(String.format("%s %s.", descAppForOpen, "<font color=" + color + ">" + title + "</font>"));
            } else {
                String descAppForDld = SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " +
                        SkinResourcesUtils.resolveString("alexa__features__download_the").trim() + " ";
                contentText = Html.fromHtml(String.format("%s %s.", descAppForDld, "<font color=" + color + ">" + title + "</font>"));
            }
            StringSpannableUtils ssu = new StringSpannableUtils();
            ssu.setText(contentText.toString());
            ssu.setHighlight(title, colorInt);
            ssu.setUnderline(false);
            // The check runs again at tap time, so an install or uninstall after the page was
            // drawn is respected: the app opens if it is present, otherwise the store page opens.
            ssu.applyHighlight(new StringSpannableUtils.OnHighLightTextClickListener() {
                @Override
                public void onClick2() {
                    if(launchAmazonApp(false)) {
                        launchAmazonApp(true);
                    } else {
                        openStorePage();
                    }
                }
            });
            FontUtil.setTextWithStyle(learnMoreText, ssu.getSpannable(), -1);
            // A highlight color of 0 is transparent, so a tap leaves no colored selection behind.
            // LinkMovementMethod is what delivers taps on spans in this text.
            learnMoreText.setHighlightColor(0);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the store listing with ACTION_VIEW and lets the system pick the handler, either a
     * browser or the store app.
     */
    private void openStorePage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * Returns true when the package manager has a launch intent for the app's package, that is,
     * when it is installed and launchable. When toLaunch is true, it also starts that intent.
     */
    private boolean launchAmazonApp(boolean toLaunch) {
        PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage("com.amazon.dee.app");
        if (it == null) {
            return false;
        }
        if (toLaunch) {
            startActivity(it);
        }
        return true;
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Chain: applyTheme calls applyRootBackground, which first styles the views and then paints
     * the root background, but only when customTheme is set.
     */
    public void applyTheme() {
        applyRootBackground();
    }

    private void applyRootBackground() {
        applyViewStyles();
        if (AppConfig.customTheme) {
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }
    }

    private void applyViewStyles() {
        if (labelText != null) {
            labelText.setTextColor(GlobalUIConfig.textColor);
        }

        // The button drawable is wrapped and then tinted with a state list built from the normal
        // and pressed colors, so the button changes color while pressed.
        int currentColor = GlobalUIConfig.buttonNormalColor;
        int pressedColor = GlobalUIConfig.buttonPressedColor;

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(currentColor, pressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
        nextButton.setBackground(drawable);
        nextButton.setTextColor(GlobalUIConfig.buttonTextColor);

        // Only the weather and restaurant prompts get a theme-tinted background. The
        // flash-briefing and timer prompts only get text. When tinting returns null, the layout's
        // background is kept.
        if (weatherText != null) {
            FontUtil.setTextWithStyle(weatherText, SkinResourcesUtils.resolveString("alexa_What_s_the_weather_"), 0);
            Drawable weatherTextDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            weatherTextDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, weatherTextDrawable, GlobalUIConfig.themeColor);
            if (weatherTextDrawable != null) {
                weatherText.setBackground(weatherTextDrawable);
            }
        }
        if (flashBriefingText != null) {
            FontUtil.setTextWithStyle(flashBriefingText, SkinResourcesUtils.resolveString("alexa_Play_my_Flash_Briefing_"), 0);
        }
        if (restaurantsText != null) {
            FontUtil.setTextWithStyle(restaurantsText, SkinResourcesUtils.resolveString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable restaurantsTextDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            restaurantsTextDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, restaurantsTextDrawable, GlobalUIConfig.themeColor);
            if (restaurantsTextDrawable != null) {
                restaurantsText.setBackground(restaurantsTextDrawable);
            }
        }

        if (timerText != null) {
            FontUtil.setTextWithStyle(timerText, SkinResourcesUtils.resolveString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * Shared by the Next button and the settings icon. The two are told apart by reference
     * comparison with the fields set in initView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( v == nextButton) {
                if(getActivity() != null) {
                    if(isLinkMode()) {
                        // In link mode with Wi-Fi lost, the flow cannot go on. The activity closes
                        // and the app slides to the device list.
                        if(WAApplication.instance.wifiDisconnected) {
                            getActivity().finish();
                            AlbumMetadataUpdater.getInstance().slideToDeviceList();
                        } else {
                            // Otherwise the host is cast to LinkDeviceAddActivity and the
                            // network-switch fragment replaces this one.
                            FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                        }
                    } else {
                        // Outside link mode, a pager host moves to its right page; any other host
                        // is closed.
                        if(getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity)getActivity()).showRightPage(true);
                        } else  {
                            getActivity().finish();
                        }
                    }
                }
            } else if(v == settingIcon) {
                // Opens AlexaSettingsActivity with the device's ip under the "ip" extra.
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", deviceInfo.deviceItem.ip));
            }
        }
    };
}
