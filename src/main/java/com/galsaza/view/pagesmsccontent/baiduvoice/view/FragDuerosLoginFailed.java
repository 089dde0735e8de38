/*
 * Shows a failure page for the sign-in flow, with back and retry buttons tinted from
 * DuerosUIConfig. The setters must run before onCreateView, because initView reads dataInfo3 and
 * the click handlers pass all three info objects onward unchanged. Back opens a fresh
 * FragDuerosLogin with the stored data and profile, and retry opens FragDuerosLoginRequest with
 * data, profile and login info. Both go onto dataInfo3.tabIndex through FragTabUtils.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;

import config.ui_color_config.baiduvoice.DuerosUIConfig;

/**
 * Dueros的登录失败页面
 */
public class FragDuerosLoginFailed extends FragDuerosBase {

    View headerView;
    TextView titleView, labelView;
    Button closeButton, backButton, retryButton;
    /**
     * FragDuerosLogin sets profile and login to null before showing this page, so from that path
     * both are handed on as null.
     */
    DuerosDataInfo dataInfo3 = null;
    DuerosProfileInfo profileInfo3 = null;
    DuerosLoginInfo loginInfo3 = null;



    @Override
    public void setProfileInfo(DuerosProfileInfo info) {
        profileInfo3 = info;
    }

    @Override
    public void setDataInfo(DuerosDataInfo info) {
        dataInfo3 = info;
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo loginInfo) {
        loginInfo3 = loginInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_dueros_login_failed, container, false);

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView() {
        headerView=rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // The header button shares the vback id but is hidden here; only the two bottom buttons
        // navigate.
        closeButton= (Button) rootView.findViewById(R.id.vback);
        labelView = (TextView) rootView.findViewById(R.id.tv_label0);
        backButton = (Button) rootView.findViewById(R.id.vbtn1);
        retryButton = (Button) rootView.findViewById(R.id.vbtn2);

        initPageView(rootView);
        backButton.setText(SkinResourcesUtils.resolveString("dueros_back"));
        retryButton.setText(SkinResourcesUtils.resolveString("dueros_retry"));
        labelView.setText(SkinResourcesUtils.resolveString("dueros_landing_timeout"));

        closeButton.setVisibility(View.GONE);
        // Without a device item the title is left unset.
        if (dataInfo3.deviceItem == null || dataInfo3.deviceItem == null) {
            return;
        }

        // The title shows the device's name.
        String deviceName = dataInfo3.deviceItem.name;
        if (StringUtils.isEmpty(deviceName)) {
            deviceName = dataInfo3.deviceItem.name;
        }
        if (titleView != null) {
            FontUtil.setTextWithStyle(titleView, deviceName, 0);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyUiConfig();
    }

    /**
     * Buttons are told apart by identity, and neither branch looks at dataInfo3.type.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragDuerosLogin fragItem = new FragDuerosLogin();
                fragItem.setDataInfo(dataInfo3);
                fragItem.setProfileInfo(profileInfo3);
                FragTabUtils.replaceFragment(getActivity(), dataInfo3.tabIndex, fragItem, false);
            } else if (v == retryButton){
                FragDuerosLoginRequest fragItem = new FragDuerosLoginRequest();
                fragItem.setDataInfo(dataInfo3);
                fragItem.setProfileInfo(profileInfo3);
                fragItem.setLoginInfo(loginInfo3);
                FragTabUtils.replaceFragment(getActivity(), dataInfo3.tabIndex, fragItem, false);
            }
        }

    };

    /**
     * Both buttons get the same tint built from the start and end colors; back text uses
     * primaryButtonTextColor and retry text uses buttonStartColor. A null tinted drawable leaves
     * that button unchanged.
     */
    private void applyUiConfig() {
        labelView.setTextColor(DuerosUIConfig.labelTextColor);


        Drawable bgDrawable1 = WAApplication.instance.
                getResources().getDrawable(R.drawable.alexa_button1);
        Drawable wrappedDrawable1 = SkinResourcesUtils.wrapDrawable(bgDrawable1);
        ColorStateList bgTintList1 = SkinResourcesUtils.createColorStateList(DuerosUIConfig.buttonStartColor,
                DuerosUIConfig.buttonEndColor);
        Drawable myDrawable1 = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable1, bgTintList1);
        if (backButton != null && myDrawable1 != null) {
            backButton.setBackground(myDrawable1);
            backButton.setTextColor(DuerosUIConfig.primaryButtonTextColor);
        }

        Drawable bgDrawable2 = WAApplication.instance.
                getResources().getDrawable(R.drawable.alexa_button2);
        Drawable wrappedDrawable2 = SkinResourcesUtils.wrapDrawable(bgDrawable2);
        ColorStateList bgTintList2 = SkinResourcesUtils.createColorStateList(DuerosUIConfig.buttonStartColor,
                DuerosUIConfig.buttonEndColor);
        Drawable myDrawable2 = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable2, bgTintList2);
        if (retryButton != null && myDrawable2 != null) {
            retryButton.setBackground(myDrawable2);
            retryButton.setTextColor(DuerosUIConfig.buttonStartColor);
        }
    }

}
