/*
 * Last tips page of the login flow. It shows the device name and a Next button whose action
 * depends on dataInfo.type. Type 1 either opens FragDirectSwitchNetwork_Android_O inside
 * LinkDeviceAddActivity or closes the activity. Type 0 asks MusicContentPagersActivity to show its
 * right page. Type 2 closes the activity, and any other type does nothing. The settings icon calls
 * openExtension when it is visible.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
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
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.GlobalConstant;
import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosNearSuccess_Tips2 extends FragDuerosBase {
    Button nextButton;
    private ImageView settingsIcon;
    private TextView deviceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_final, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        deviceName = rootView.findViewById(R.id.device_name);
        settingsIcon = rootView.findViewById(R.id.dueros_setting);
        nextButton = rootView.findViewById(R.id.vbtn1);

        this.initPageView(rootView);
        nextButton.setText(SkinResourcesUtils.resolveString("dueros_Next"));

        // The icon starts hidden, but initUtils runs after initView in onCreateView, so
        // applyButtonStyle can make it visible again when GlobalConstant.showDuerosSetting is
        // true.
        settingsIcon.setVisibility(View.INVISIBLE);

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

    private void applyButtonStyle() {
        // The same tinted two-state background as on the first tips page, so pressing the button
        // shows buttonBgPressedColor.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        d = SkinResourcesUtils.wrapDrawable(d);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(DuerosUIConfig.buttonBgColor, DuerosUIConfig.buttonBgPressedColor);
        d = SkinResourcesUtils.tintDrawableWithList(d, csl);
        if (nextButton != null && d != null) {
            nextButton.setBackground(d);
            nextButton.setTextColor(DuerosUIConfig.buttonTextColor);
        }

        if (GlobalConstant.showDuerosSetting) {
            settingsIcon.setVisibility(View.VISIBLE);
        } else {
            settingsIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The two views are told apart by reference equality with the fields set in initView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the fragment is detached, a Next tap does nothing, while the settings icon
            // still calls openExtension.
            FragmentActivity activity = getActivity();
            if (v == nextButton) {
                if (activity != null) {
                    if (dataInfo.type == 1) {
                        // All three conditions must hold to switch networks in place; if any one
                        // fails, for example a different host activity, the activity is finished
                        // instead.
                        if (GlobalConstant.directSwitchNetworkEnabled && WifiResultsUtil.needsNetworkSwitch()
                                && activity instanceof LinkDeviceAddActivity) {
                            FragDirectSwitchNetwork_Android_O requestNetwork = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) activity).replaceFragment(requestNetwork, false);
                        } else {
                            activity.finish();
                        }
                    } else if (dataInfo.type == 0) {
                        // Type 0 does nothing in a host of any other class, and this page stays on
                        // screen.
                        if (activity instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) activity).showRightPage(true);
                        }
                    } else if (dataInfo.type == 2) {
                        // Type 2 always closes the host activity, with no further page.
                        activity.finish();
                    }
                }
            } else if (v == settingsIcon) {
                openExtension();
            }
        }
    };
}
