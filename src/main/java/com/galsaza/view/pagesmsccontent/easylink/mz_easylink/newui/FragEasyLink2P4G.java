/*
 * Shows the add-device step that asks the user to be on 2.4G Wi-Fi, with a Next button and a back
 * action that move the host LinkDeviceAddActivity to different steps. onCreateView inflates the
 * root once, then initViews fills the text and image and sets up the shared title and navigation
 * bar. setListeners wires Next, and applyTheme tints the button. Which step follows Next is
 * decided by AppConfig flags, and which step back leads to is decided by GlobalConstant and static
 * state on the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLink2P4G extends FragEasyLinkBackBase implements IInitView {
    private View rootView=null;
    private Button nextButton=null;
    /**
     * Fetched once, when the fragment object is constructed, from the application instance rather
     * than the fragment's context, so it is available before the fragment is attached.
     */
    Resources resources = WAApplication.instance.getResources();

    TextView titleText;
    TextView descriptionText;
    ImageView imageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(
                    R.layout.frag_link_2p4g, null);
        }

        initViews();
        setListeners();
        applyTheme();

        return rootView;
    }


    // 初始化控件
    public void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        imageView=(ImageView) rootView.findViewById(R.id.vimg);
        nextButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        titleText.setText(SkinResourcesUtils.resolveString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        descriptionText.setText(SkinResourcesUtils.resolveString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // The skinned illustration is looked up by name. When none is found, the image keeps
        // whatever the layout gives it.
        Drawable drawable=SkinResourcesUtils.getDrawable(WAApplication.instance, 0,"deviceaddflow_001");
        if(drawable!=null)
        {
            imageView.setBackgroundDrawable(drawable);
        }

        // The title is upper-cased with the default locale, and only the previous arrow is left
        // visible.
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Add_Device").toUpperCase());
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleShown(rootView, true);
        setupNavigation(rootView);
    }

    // 监听事件处理函数
    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing: either special model, or any build without the new theme, goes to
                // password input. Only a new-theme build with neither special model goes to drop
                // mode. For example, isSpecialModelA=false, isSpecialModelB=false and
                // useNewTheme=true lead to LINK_DEVICE_DROP_MODE.
                boolean key_vendor_flag = AppConfig.isSpecialModelA || AppConfig.isSpecialModelB;
                if(key_vendor_flag) {
                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                } else {
                    if(!AppConfig.useNewTheme) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_DROP_MODE);
                    }
                }
            }
        });
    }

    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Applies the base theme to the root, then builds a tinted button background. The shared
     * drawable is wrapped and, when a color list can be built from the normal and checked colors,
     * tinted with it.
     */
    public void applyThemeColors(){
        applyTheme(rootView);

        Drawable background = resources.getDrawable(R.drawable.btn_background);
        Drawable wrappedDrawable = SkinResourcesUtils.wrapDrawable(background);

        ColorStateList tintList = SkinResourcesUtils.createColorStateList(
                GlobalUIConfig.buttonNormalColor
                , GlobalUIConfig.buttonCheckedColor);

        if(tintList != null) {
            wrappedDrawable = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable, tintList);
        }
        // The background is set only when the drawable loaded and the button exists. Otherwise the
        // button keeps its layout look and text color.
        if(background != null && null != nextButton) {
            nextButton.setBackground(wrappedDrawable);
            nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        if(titleText != null)
            titleText.setTextColor(GlobalUIConfig.textColor);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if(GlobalConstant.supportsSpeakerCompatible) {
            if (((LinkDeviceAddActivity) getActivity()).getSkipWifiSetting()) {
                FragEasyLinkSelectCompatible go2p4GFragment = new FragEasyLinkSelectCompatible();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(go2p4GFragment, true);
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
            }
        } else {
            if (LinkDeviceAddActivity.isFromLinkLoader == true) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            } else {
                getActivity().finish();
            }
        }
    }
}
