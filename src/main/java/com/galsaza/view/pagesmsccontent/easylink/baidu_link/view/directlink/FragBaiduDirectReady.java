package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.GlobalUIConfig;

/**
 * 百度配网准备: asks the user to power the speaker on and wait for its setup mode; Next goes on
 * to the choice of pairing mode.
 */
public class FragBaiduDirectReady extends FragBaiduLinkBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. The texts, colours and navigation below are applied
        // again on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_ready, null);
        }
        TextView hintText = (TextView) rootView.findViewById(R.id.vtxt1);
        hintText.setText(SkinResourcesUtils.resolveString("请打开音箱电源，等待音箱进入配网模式"));
        hintText.setTextColor(GlobalUIConfig.contentTextColor);
        setTitleText(rootView, SkinResourcesUtils.resolveString("准备配网"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
        // Both buttons show: Back returns to the login-ready step, and Next goes to the mode
        // choice.
        setPrevVisible(rootView, true);
        setNextVisible(rootView, true);
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Once the fragment is detached, getActivity() is null and the step change is skipped.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, false);
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // Next enters the pairing-mode choice through the one-argument goToStep, unlike the
        // two-argument calls on Back.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_SELECT_MODE);
        }
    }
}
