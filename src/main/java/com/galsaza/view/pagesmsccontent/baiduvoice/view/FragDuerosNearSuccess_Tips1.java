/*
 * First tips page after a login, reached from FragDuerosLoginSuccess when the device version is
 * not 4. It shows the device name, an animation or a set of images, and a styled Next button that
 * replaces this page with FragDuerosNearSuccess_Tips2 and passes the same three info objects
 * along. onCreateView runs initView, bindSlots and initUtils in that order, so the views are found
 * before listeners and styling use them. A settings icon, shown only when
 * GlobalConstant.showDuerosSetting is true, calls openExtension.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.amazon.AlexaUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosNearSuccess_Tips1 extends FragDuerosBase {
    Button nextButton;
    private TextView deviceName;
    private ImageView settingsIcon;
    /**
     * These three images are the fallback visuals, hidden whenever a GIF is played.
     */
    private ImageView image1 = null;
    private ImageView image2 = null;
    private ImageView image3 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_near, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        deviceName = rootView.findViewById(R.id.device_name);
        settingsIcon = rootView.findViewById(R.id.dueros_setting);
        image1 = rootView.findViewById(R.id.vimg1);
        image2 = rootView.findViewById(R.id.vimg2);
        image3 = rootView.findViewById(R.id.vimg3);
        nextButton = rootView.findViewById(R.id.vbtn1);
        this.initPageView(rootView);
        nextButton.setText(SkinResourcesUtils.resolveString("dueros_Next"));
        if (dataInfo.deviceItem != null && dataInfo.deviceItem != null) {
            String deviceName0 = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName0)) {
                deviceName0 = dataInfo.deviceItem.alias;
            }
            // An empty device name falls back to the alias.
            if (deviceName != null) {
                FontUtil.setTextWithStyle(deviceName, deviceName0, Typeface.NORMAL);
            }
        }

        showAnimation();
    }

    /**
     * The first source that exists wins. First comes the drawable "alexa_anim_far", then
     * "amazon_alexa_001" (getIdentifier returns 0 when a name is not in the app package), then the
     * success icons if AppConfig.showAlexaSuccessIcon is set, then the device-specific drawable
     * id, and last the static images.
     */
    private void showAnimation() {
        Resources res = WAApplication.instance.getResources();
        int resource = res.getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        if (resource != 0) {
            showGif(resource);
            return;
        }

        resource = res.getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (resource != 0) {
            showGif(resource);
            return;
        }

        if (AppConfig.showAlexaSuccessIcon) {
            // The success icons fill the image views directly, and no GIF is shown.
            AlexaUtils.showSuccessIcon(dataInfo.deviceItem, image1, image2, image3);
            return;
        }

        if (!AppConfig.alexaAnimCustom && !AppConfig.alexaImagesCustom) {
        }

        // A return of 0 means no device-specific animation, so the code falls through to the
        // static images.
        resource = AlexaUtils.getAlexaDrawableId(dataInfo.deviceItem);
        if (resource != 0) {
            showGif(resource);
            return;
        }


        // This is reached only when no animation resource was found and the success icon flag is
        // off.
        showStaticImages();
    }

    private void showStaticImages() {
        AlexaUtils.setAlexaImages(dataInfo.deviceItem, image1, image2, image3);
    }

    private void showGif(int drawableResId) {
        // The static images are hidden so that only the GIF view takes their place.
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        GifView gif = rootView.findViewById(R.id.gif);
        gif.setVisibility(View.VISIBLE);
        // The resource id comes from getIdentifier or AlexaUtils, and it is nonzero whenever this
        // runs.
        gif.setMovieResource(drawableResId);
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(clickListener);
        settingsIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyButtonStyle();
    }

    /**
     * The shared button drawable is wrapped and then tinted with a two-state list, so pressing the
     * button changes its background from buttonBgColor to buttonBgPressedColor.
     */
    private void applyButtonStyle() {
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        d = SkinResourcesUtils.wrapDrawable(d);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(DuerosUIConfig.buttonBgColor, DuerosUIConfig.buttonBgPressedColor);
        d = SkinResourcesUtils.tintDrawableWithList(d, csl);
        // The background and text colour are applied only when both the button and the tinted
        // drawable exist.
        if (nextButton != null && d != null) {
            nextButton.setBackground(d);
            nextButton.setTextColor(DuerosUIConfig.buttonTextColor);
        }

        if (GlobalConstant.showDuerosSetting) {
            settingsIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's layout space, so the page keeps its layout whether or not
            // the setting is shown.
            settingsIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener serves both views and tells them apart by reference equality with the fields
     * set in initView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                FragDuerosNearSuccess_Tips2 f = new FragDuerosNearSuccess_Tips2();
                f.setDataInfo(dataInfo);
                f.setLoginInfo(loginInfo);
                f.setProfileInfo(profileInfo);
                FragTabUtils.replaceFragment(getActivity(), dataInfo.tabIndex, f, false);
            } else if (v == settingsIcon) {
                openExtension();
            }
        }
    };
}
