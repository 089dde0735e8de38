/*
 * Shows the screen for a failed easy-link attempt. It displays the name of the currently connected
 * Wi-Fi network, or hides that label when no network is known, and offers a retry button and a
 * next button. The view is inflated once, and updateFailedView runs on every onCreateView, so the
 * network name is read again each time the page is shown. Retry returns the hosting activity to
 * the password input step, and next moves on to the device settings step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkFailed_Doss extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;
    private TextView wifiNameText = null;

    private String ssid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so the same layout is reused when the fragment's
        // view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_failed_doss  , null);
        } else {
            // A reused view may still be attached to its previous container, and Android lets a
            // view have only one parent, so it is detached before being returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        updateFailedView();
        setupListeners();
        initData();
        setupNavigation(rootView);
        return rootView;
    }

    public void updateFailedView() {
        // 获取当前的WiFi详情
        ssid = null;
        WifiInfo info = WifiResultsUtil.getCurrentWifiInfo();
        if (info != null)
            ssid = info.getSSID();

        // 显示当前wifi的名字
        wifiNameText = (TextView) rootView.findViewById(R.id.txt_dev_wifiname);

        // 获取SSID
        if (ssid != null) {
            String currWiFiSSID = WAApplication.stripQuotes(ssid);
            LogsUtil.logVerbose("MUZO-UI", "easylink failed,  currWiFiSSID = " + currWiFiSSID);

            wifiNameText.setText(String.format("%s", currWiFiSSID));
            wifiNameText.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE keeps the label's space in the layout, so the buttons do not shift when no
            // network is known.
            wifiNameText.setVisibility(View.INVISIBLE);
        }
        // 设置不同的界面语言
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry").toUpperCase());
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT").toUpperCase());

        setNextVisible(rootView, true);
        Button prevBtn = (Button) rootView.findViewById(R.id.veasy_link_prev);
        Drawable refreshDrawable = getResources().getDrawable(R.drawable.icon_easy_link_refresh);
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
        // minimum size before the icon is placed left of the retry label.
        refreshDrawable.setBounds(0, 0, refreshDrawable.getMinimumWidth(), refreshDrawable.getMinimumHeight());
        prevBtn.setCompoundDrawables(refreshDrawable, null, null, null);
    }

    public void setupListeners() {}

    public void initData() {
        initHelpers();
    }

    private void initHelpers() {}

    @Override
    public void onPrevious() {
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    @Override
    public void onNext() {
        super.onNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }
}
