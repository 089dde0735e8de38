/*
 * Fragment page for far-field devices. It shows a privacy note about turning off the microphone, a
 * device illustration, a "learn more" link to the companion app or its store listing, a Next
 * button, a settings icon and, when configured, a back icon. As in the other option page,
 * onCreateView inflates the layout once, then runs initView, bindSlots and initUtils. Here
 * initUtils first picks the illustration in loadDeviceImages and then styles the page in
 * applyTheme. The static closeRequested flag is shared across all instances: applyTheme clears it
 * when the back icon is shown, and a back tap in link mode sets it before the activity finishes.
 * setDeviceInfo must be called before onCreateView, because both the name and the illustration are
 * chosen there.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringSpannableUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragAmazonAlexaOption_FraField extends FragAmazonBase implements IInitView {

    private View rootView = null;
    private Resources resources = null;

    private Button nextButton;
    private TextView privacyText;
    private TextView deviceName;
    private TextView learnMoreText = null;

    private ImageView settingIcon;

    private Handler handler = new Handler();
    private boolean useImageDrawable = false;

    ImageView firstImage;

    /**
     * Static, so it holds one value for the whole process rather than one per fragment. It is set
     * to true only by a back tap in link mode, just before finish, and reset whenever the
     * back-button layout is applied.
     */
    public static boolean closeRequested = false;

    /**
     * Supplied by the host. Its deviceItem gives the displayed name, the device-specific
     * illustration and the ip for the settings screen.
     */
    DataInfo deviceInfo = null;

    public void setDeviceInfo(DataInfo info) {
        this.deviceInfo = info;
    }

    /**
     * False by default. It decides the Next and back routes when they are tapped.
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
            // Inflated only once. Later calls reuse the same views and run the setup steps again
            // on them.
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceName = (TextView) rootView.findViewById(R.id.device_name);
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);
        privacyText = (TextView) rootView.findViewById(R.id.vtxt1);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        // secondImage and thirdImage are fields declared further down. They must be looked up
        // here, before initUtils, because showGifResource hides them and showSuccessIcon receives
        // all three images.
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);

        privacyText.setText(SkinResourcesUtils.resolveString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));

        FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Next"), 0);
        // The device name is set only when deviceInfo and its deviceItem are both present.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String newName = deviceInfo.deviceItem.name;
            if (StringUtils.isEmpty(newName)) {
                newName = deviceInfo.deviceItem.name;
            }
            if (deviceName != null) {
                FontUtil.setTextWithStyle(deviceName, newName, 0);
            }
        }

        initPageView(rootView);

        setupLearnMoreText();
    }

    /**
     * Link color precedence: the back-button setting wins and uses the title text color; otherwise
     * customTheme uses the link color; otherwise the theme color is used. For example, with both
     * flags set, the title text color is chosen.
     */
    private void setupLearnMoreText() {
        String color;
        if (learnMoreText != null) {
            int colorInt = GlobalUIConfig.themeColor;
            if (AppConfig.showAlexaBackButton) {
                colorInt = GlobalUIConfig.titleTextColor;
            } else if (AppConfig.customTheme) {
                colorInt = GlobalUIConfig.linkColor;
            }
            color = MixTextImg.toHexColorString(colorInt);
            String title = SkinResourcesUtils.resolveString("alexa__Amazon_Alexa_App");
            Spanned contentText = null;
            if(launchAmazonApp(false)) {
                String descAppForOpen = SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " +
                        SkinResourcesUtils.resolveString("alexa__features__open_the").trim() + " ";
                // No trailing period is formatted here. toString drops the font color, so the
                // highlight color comes from setHighlight.
                contentText = Html.fromHtml(String.format("%s %s", descAppForOpen, "<font color=" + color + ">" + title + "</font>"));
            } else {
                String descAppForDld = SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + " " +
                        SkinResourcesUtils.resolveString("alexa__features__download_the").trim() + " ";
                contentText = Html.fromHtml(String.format("%s %s", descAppForDld, "<font color=" + color + ">" + title + "</font>"));
            }
            StringSpannableUtils ssu = new StringSpannableUtils();
            ssu.setText(contentText.toString());
            ssu.setHighlight(title, colorInt);
            ssu.setUnderline(false);
            // The installed check runs again at tap time, so the app opens if it is present, or
            // else the store page opens.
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
            // The period is appended after the spannable has been set, so it follows the
            // highlighted title as plain text.
            learnMoreText.append(".");
            // A transparent highlight leaves no tap color behind. LinkMovementMethod lets taps
            // reach the spans.
            learnMoreText.setHighlightColor(0);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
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

    @Override
    public void initUtils() {
        loadDeviceImages();
        applyTheme();
    }

    /**
     * Chooses the illustration in order of preference. getIdentifier returns 0 when no drawable
     * has that name. For example, if only the second named drawable exists, the first lookup gives
     * 0, the second gives its id, and that drawable is shown through showGifResource.
     */
    private void loadDeviceImages() {
        //check if GIF file is available
        int resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable",
                WAApplication.instance.getPackageName());
        if(resId != 0) {
            showGifResource(resId);
        } else {
            resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                    WAApplication.instance.getPackageName());
            if (resId != 0) {
                showGifResource(resId);
            } else {
                // With static images off, a device-specific drawable from AlexaUtils is tried
                // first. If there is none, showIntroAnimation falls back to the same success icons
                // that the static branch shows directly.
                if(!AppConfig.staticAlexaImages) {
                    if(deviceInfo != null) {
                        int deviceResId = AlexaUtils.getAlexaDrawableId(deviceInfo.deviceItem);
                        if(deviceResId != 0) {
                            showGifResource(deviceResId);
                            return ;
                        }
                    }
                    showIntroAnimation();
                } else {
                    AlexaUtils.showSuccessIcon(deviceInfo.deviceItem, firstImage, secondImage, thirdImage);
                }
            }
        }
    }

    /**
     * The privacy color and the tinted Next button are applied every time. After that only one
     * branch runs: the back-button layout, which takes precedence, or the custom theme.
     */
    public void applyTheme() {
        privacyText.setTextColor(GlobalUIConfig.textColor);
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
        nextButton.setBackground(drawable);
        nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
        // Clears any earlier close request each time this layout is applied.
        if(AppConfig.showAlexaBackButton) {
            closeRequested = false;
            ImageView backIcon = (ImageView) rootView.findViewById(R.id.alexa_back);
            backIcon.setVisibility(View.VISIBLE);
            // The device name is limited to one ellipsized line, and its row is anchored between
            // the back and settings icons. A long name is therefore cut off rather than running
            // under either icon.
            deviceName.setSingleLine();
            deviceName.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams devNameParams = (LinearLayout.LayoutParams)rootView.findViewById(R.id.device_name).getLayoutParams();
            devNameParams.setMargins(0, 0, 0, 0);
            deviceName.setLayoutParams(devNameParams);
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_devname);
            ll.setPadding(0, 0, (int)WAApplication.instance.getResources().getDimension(R.dimen.width_5), 0);

            if (ll != null) {
                RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                llParams.addRule(RelativeLayout.RIGHT_OF, R.id.alexa_back);
                llParams.addRule(RelativeLayout.LEFT_OF, R.id.alexa_setting);
                ll.setLayoutParams(llParams);
            }

            // In link mode the back icon marks closeRequested and closes the activity. In a pager
            // host it shows the left page. Other hosts get no action.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() != null) {
                        if(isLinkMode()) {
                            closeRequested = true;
                            getActivity().finish();
                        } else {
                            if(getActivity() instanceof MusicContentPagersActivity) {
                                ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
                            }
                        }
                    }
                }
            });

            // getDimension returns pixels, so COMPLEX_UNIT_PX keeps the sizes exactly as the
            // dimens resources define them.
            privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            learnMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            deviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        } else if(AppConfig.customTheme) {
            deviceName.setTextColor(GlobalUIConfig.titleTextColor);
            privacyText.setTextColor(GlobalUIConfig.titleTextColor);
            ((ImageView) rootView.findViewById(R.id.dot)).setBackgroundColor(GlobalUIConfig.themeColor);
            deviceName.setTextColor(GlobalUIConfig.themeColor);

            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }
    }

    /**
     * Shared by Next and settings, told apart by reference comparison.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if(getActivity() != null) {
                    if(isLinkMode()) {
                        // In link mode with Wi-Fi lost, the activity only closes here.
                        if(WAApplication.instance.wifiDisconnected) {
                            getActivity().finish();
                        } else {
                            // With Wi-Fi up, the host is treated as LinkDeviceAddActivity and
                            // moves to the network-switch fragment.
                            FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                        }
                    } else {
                        // Outside link mode, a pager host goes to its right page and a
                        // FabriqDevSettingActivity host is closed. Any other host gets no action.
                        if(getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity)getActivity()).showRightPage(true);
                        } else if(getActivity() instanceof FabriqDevSettingActivity) {
                            getActivity().finish();
                        }
                    }
                }
            } else if(v == settingIcon) {
                // Opens AlexaSettingsActivity and passes the device ip as the "ip" extra.
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", deviceInfo.deviceItem.ip));
            }
        }
    };

    /**
     * Hides the three static images and shows the GifView with the given resource. The named
     * drawables and the device-specific drawable all go through this one path.
     */
    private void showGifResource(int id) {
        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        thirdImage.setVisibility(View.GONE);
        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(id);
    }

    /**
     * Looked up in initView together with firstImage. They are null until then.
     */
    ImageView secondImage = null;
    ImageView thirdImage = null;

    Animation rotateAnim = null;
    Animation fadeAnim = null;
    Animation pulseAnim = null;

    boolean blueState = true;

    /**
     * Shows the static success icons for the device on the three images.
     */
    private void showIntroAnimation() {
        AlexaUtils.showSuccessIcon(deviceInfo.deviceItem, firstImage, secondImage, thirdImage);
    }

    private Animation.AnimationListener pulseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            thirdImage.startAnimation(pulseAnim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = null;
                    if(blueState) {
                        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,"sourcemanage_alexa_success_01_blue");
                    } else {
                        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,"sourcemanage_alexa_success_01_red");
                    }
                    if(drawable != null) {
                        if(useImageDrawable) {
                            firstImage.setImageDrawable(drawable);
                        } else {
                            firstImage.setBackgroundDrawable(drawable);
                        }
                        blueState = !blueState;
                    }
                }
            }, 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener rotateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(rotateAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(rotateAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Opens the store listing with ACTION_VIEW and leaves the choice of handler to the system.
     */
    private void openStorePage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * Returns true when a launch intent exists for the app's package. With toLaunch true, it also
     * starts that intent; with false, it only checks.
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
}
