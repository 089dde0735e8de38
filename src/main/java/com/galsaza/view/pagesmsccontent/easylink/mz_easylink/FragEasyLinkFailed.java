package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Failure step of the add-device flow; Retry goes back to password entry, Next goes on to device
 * settings (the direct connection to the speaker's own Wi-Fi).
 */
public class FragEasyLinkFailed extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still be attached to its former parent. It is detached before being
        // returned, since a view with a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_failed, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        TextView wifiNameText = (TextView) rootView.findViewById(R.id.txt_dev_wifiname);
        WifiInfo info = WifiResultsUtil.getCurrentWifiInfo();
        // Without a current SSID the name is INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (info != null && info.getSSID() != null) {
            wifiNameText.setText(WAApplication.stripQuotes(info.getSSID()));
            wifiNameText.setVisibility(View.VISIBLE);
        } else {
            wifiNameText.setVisibility(View.INVISIBLE);
        }
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_connection_failed").toUpperCase());
        // Prev is relabelled Retry and leads back to password entry, not to the previous screen.
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry").toUpperCase());
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT").toUpperCase());
        setNextVisible(rootView, true);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    @Override
    public void onNext() {
        // Next goes on to the direct connection to the speaker's own Wi-Fi.
        super.onNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }
}
