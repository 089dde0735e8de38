/*
 * Confirms a finished login and then moves on by itself after 500 ms. initView sets the label and
 * the device title, then posts a delayed task that picks the next page from
 * DuerosUtils.getDuerosVersion for the device. Version 4 leads to FragDuerosFarSuccess_Tips1, and
 * any other version leads to FragDuerosNearSuccess_Tips1. Each of them receives this page's
 * dataInfo, loginInfo and profileInfo and goes into tab dataInfo.tabIndex.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosUtils;

import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosLoginSuccess extends FragDuerosBase {
    TextView label;
    TextView title;
    View header;
    Button backButton;

    /**
     * Its only use is the delayed move to the tips page.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        header = rootView.findViewById(R.id.vheader);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        label = rootView.findViewById(R.id.tv_label0);
        this.initPageView(rootView);
        label.setText(SkinResourcesUtils.resolveString("dueros_landing_success"));
        // The back button is hidden, so the only way forward is the automatic switch.
        backButton.setVisibility(View.GONE);

        if (dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName)) {
                // An empty name falls back to the alias.
                deviceName = dataInfo.deviceItem.alias;
            }
            if (title != null) {
                FontUtil.setTextWithStyle(title, deviceName, Typeface.NORMAL);
            }
        }

        // The delay is 500 ms. The check below runs when the task fires, not when the view is
        // built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    // If the fragment has been detached by then, the task does nothing.
                    return;
                }

                if (dataInfo.deviceItem == null) {
                    // With no device to describe, the host activity is closed instead of showing
                    // tips.
                    activity.finish();
                } else {
                    // Only version 4 takes the far-field tips page, for example; versions 1, 2, 3
                    // or any other value take the near-field page.
                    if (DuerosUtils.getDuerosVersion(dataInfo.deviceItem) == 4) {
                        FragDuerosFarSuccess_Tips1 f = new FragDuerosFarSuccess_Tips1();
                        f.setDataInfo(dataInfo);
                        f.setLoginInfo(loginInfo);
                        f.setProfileInfo(profileInfo);
                        FragTabUtils.replaceFragment(activity, dataInfo.tabIndex, f, false);
                    } else {
                        FragDuerosNearSuccess_Tips1 f = new FragDuerosNearSuccess_Tips1();
                        f.setDataInfo(dataInfo);
                        f.setLoginInfo(loginInfo);
                        f.setProfileInfo(profileInfo);
                        FragTabUtils.replaceFragment(activity, dataInfo.tabIndex, f, false);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void bindSlots() {

    }

    @Override
    public void initUtils() {
        applyLabelColor();
    }

    private void applyLabelColor() {
        label.setTextColor(DuerosUIConfig.labelTextColor);
    }

}
