/*
 * Second tip page after DuerOS sign-in. It shows the device name, a tip about closing the
 * microphone and an animation. Its Next button ends the setup flow in a way chosen by
 * dataInfo.type. The view is built in the same inflate, initView, bindSlots, initUtils order as
 * the first tip page, and dataInfo has to be set beforehand. The animation comes from the first
 * source found: a named far-field GIF, then a second named GIF, then either a per-device image
 * from AlexaUtils or a success icon, depending on AppConfig.useSuccessIcon.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.GlobalConstant;
import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosFarSuccess_Tips2 extends FragDuerosBase {

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private ImageView imageView3 = null;
    private ImageView settingView;
    private TextView closeMicView;

    Button nextButton;
    private TextView deviceNameView;

    /**
     * These setter overrides only delegate to the base class and add no behaviour.
     */
    @Override
    public void setLoginInfo(DuerosLoginInfo loginInfo) {
        super.setLoginInfo(loginInfo);
    }

    public void setProfileInfo(DuerosProfileInfo profileInfo)
    {
        super.setProfileInfo(profileInfo);
    }

    @Override
    public void setDataInfo(DuerosDataInfo dataInfo)
    {
        super.setDataInfo(dataInfo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips2, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView()
    {
        deviceNameView = rootView.findViewById(R.id.device_name);
        settingView = rootView.findViewById(R.id.dueros_setting);
        closeMicView = rootView.findViewById(R.id.vtxt_close_microphone);

        imageView1 = rootView.findViewById(R.id.vimg1);
        imageView2 = rootView.findViewById(R.id.vimg2);
        imageView3 = rootView.findViewById(R.id.vimg3);
        nextButton = rootView.findViewById(R.id.vbtn1);
        // Base header styling runs once rootView exists. The tip text and device name are filled
        // in afterwards.
        initPageView(rootView);

        closeMicView.setText(SkinResourcesUtils.resolveString("dueros_far_tips2_tips1"));
        nextButton.setText(SkinResourcesUtils.resolveString("dueros_Next"));

        // An empty device name falls back to the SSID name, the same rule as on the first tip
        // page.
        if(dataInfo.deviceItem!=null && dataInfo.deviceItem!=null) {
            String devName = dataInfo.deviceItem.name;
            if(StringUtils.isEmpty(devName)) {
                devName = dataInfo.deviceItem.ssidName;
            }
            if(deviceNameView!=null) {
                FontUtil.setTextWithStyle(deviceNameView, devName, 0);
            }
        }

        // The animation is chosen last, after the image views and the device info are available.
        loadAnimation();
    }

    private void loadAnimation()
    {
        // getIdentifier returns 0 when the package has no drawable with that name, so each lookup
        // falls through to the next source.
        int drawableId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        if(drawableId!=0) {
            showGif(drawableId);
            return;
        }

        drawableId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if(drawableId!=0) {
            showGif(drawableId);
            return;
        }

        // With useSuccessIcon off, the device's own animation is used when AlexaUtils returns a
        // non-zero id. Otherwise static images are set into the three image views.
        if(!AppConfig.useSuccessIcon) {
            if (!AppConfig.customAlexaIcon && !AppConfig.customAlexaIconSecondary) {
            }
            drawableId = AlexaUtils.getAlexaDrawableId(dataInfo.deviceItem);
            if(drawableId!=0) {
                showGif(drawableId);

            }
            else {
                showAlexaFallback();
            }
        }
        else {
            // On this path static icons go into the three image views, and the GIF view is left
            // untouched.
            AlexaUtils.showSuccessIcon(dataInfo.deviceItem, imageView1, imageView2, imageView3);
        }
    }

    private void showAlexaFallback() {
        AlexaUtils.setAlexaImages(dataInfo.deviceItem, imageView1, imageView2, imageView3);
    }

    /**
     * Showing a GIF hides all three static image views so that only the GifView is visible.
     */
    private void showGif(int drawableId) {
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);

        // The gif view is cast and used without a null check, so the layout has to contain it.
        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(drawableId);
    }

    @Override
    public void bindSlots()
    {
        nextButton.setOnClickListener(clickListener);
        settingView.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils()
    {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        Drawable d1 = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList stateList = SkinResourcesUtils.createColorStateList(DuerosUIConfig.buttonNormalColor, DuerosUIConfig.buttonPressedColor);
        d1 = SkinResourcesUtils.tintDrawableWithList(d1, stateList);
        if(nextButton!=null && d1!=null) {
            nextButton.setBackground(d1);
            nextButton.setTextColor(DuerosUIConfig.buttonTextColor);
        }
        // INVISIBLE keeps the icon's space in the layout when the setting is off.
        settingView.setVisibility(GlobalConstant.showDuerosSetting ? View.VISIBLE : View.INVISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The activity is fetched once per click. Next does nothing when the fragment is
            // detached.
            FragmentActivity activity = getActivity();

            if(v==nextButton) {
                if(activity!=null) {
                    // Type 1 (launched from easylink) has two outcomes. If direct network
                    // switching is enabled, the device runs Android O or later, and the host is
                    // LinkDeviceAddActivity, the flow continues to the network switch page inside
                    // that activity. Otherwise the activity is closed.
                    if (dataInfo.type == 1) {
                        if(GlobalConstant.directSwitchNetworkEnabled && WifiResultsUtil.isAndroidOOrLater() && activity instanceof LinkDeviceAddActivity) {
                            FragDirectSwitchNetwork_Android_O listFrag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity)activity).replaceFragment(listFrag, false);

                        } else {
                            activity.finish();
                        }
                    } else if (dataInfo.type == 0) {
                        if(activity instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) activity).showRightPage(true);
                        }
                    } else if (dataInfo.type == 2) {
                        activity.finish();
                    }
                }
            }
            else if(v==settingView) {

                // As on the first tip page, the settings icon opens the extension page in the same
                // tab.
                openExtension();
            }
        }
    };
}
