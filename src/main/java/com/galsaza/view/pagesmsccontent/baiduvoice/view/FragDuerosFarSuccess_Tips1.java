/*
 * First tip page shown after DuerOS sign-in succeeds. It shows the device name, a title and four
 * example requests, plus a Next button that moves on to the second tip page. onCreateView inflates
 * the layout and then runs initView, bindSlots and initUtils in that order. initView needs
 * dataInfo to be set already, since it reads the device from it. The data, login and profile info
 * given to this page are handed unchanged to the next page. A settings icon, shown only when the
 * global showDuerosSetting flag is on, opens the extension page.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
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
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalConstant;
import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosFarSuccess_Tips1 extends FragDuerosBase {

    private TextView deviceNameView;
    private TextView labelView;
    private TextView labelView2;
    private TextView tipView1;
    private TextView tipView2;
    private TextView tipView3;
    private TextView tipView4;
    private ImageView settingView;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips1, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView()
    {
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingView = rootView.findViewById(R.id.dueros_setting);
        nextButton = rootView.findViewById(R.id.vbtn1);
        // This runs after rootView is inflated, since the base styling looks up the header inside
        // it. It sets the launch-image background and hides the header back button.
        initPageView(rootView);

        labelView = (TextView) rootView.findViewById(R.id.vtxt_label);
        labelView2 = (TextView) rootView.findViewById(R.id.vtxt_label2);
        tipView1 = (TextView) rootView.findViewById(R.id.vtxt1);
        tipView2 = (TextView) rootView.findViewById(R.id.vtxt2);
        tipView3 = (TextView) rootView.findViewById(R.id.vtxt3);
        tipView4 = (TextView) rootView.findViewById(R.id.vtxt4);

        // All texts come from skin string keys. These views are used without null checks, so the
        // layout has to contain every one of them.
        labelView.setText(SkinResourcesUtils.resolveString("dueros_OK_title"));
        labelView2.setText(SkinResourcesUtils.resolveString("dueros_you_can_ask_dueros"));
        tipView1.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips1"));
        tipView2.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips2"));
        tipView3.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips3"));
        tipView4.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips4"));

        nextButton.setText(SkinResourcesUtils.resolveString("dueros_Next"));

        // An empty device name falls back to the SSID name. For example, a device with name "" and
        // ssidName "Speaker-01" shows Speaker-01. When dataInfo has no device, the name view is
        // left as the layout has it.
        if(dataInfo.deviceItem!=null && dataInfo.deviceItem!=null) {
            String devName = dataInfo.deviceItem.name;
            if(StringUtils.isEmpty(devName)) {
                devName = dataInfo.deviceItem.ssidName;
            }
            if(deviceNameView!=null) {
                FontUtil.setTextWithStyle(deviceNameView, devName, 0);
            }
        }
    }

    @Override
    public void bindSlots()
    {
        // Both views share one listener, which tells them apart by identity.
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

        // INVISIBLE, rather than GONE, keeps the icon's space in the layout when the setting is
        // off.
        settingView.setVisibility(GlobalConstant.showDuerosSetting ? View.VISIBLE : View.INVISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The second tip page takes this page's place in the same tab and receives the same
            // three info objects.
            if(v==nextButton) {
                FragDuerosFarSuccess_Tips2 frag = new FragDuerosFarSuccess_Tips2();
                frag.setDataInfo(dataInfo);
                frag.setLoginInfo(loginInfo);
                frag.setProfileInfo(profileInfo);
                FragTabUtils.replaceFragment(getActivity(), dataInfo.tabIndex, frag, false);
            }
            else if (v == settingView) {
                // The settings icon leaves the tip flow for the extension page, using the base
                // helper.
                openExtension();
            }
        }
    };

}
