/*
 * Shows the WPS instruction page of the linking flow, with a looping animation that is rebuilt and
 * started each time the fragment resumes. Back returns to the password step, and next goes to the
 * device configuration step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * WPS界面.
 */
public class FragEasyLinkWPS_Doss extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;
    private ImageView wpsGifView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; if it is still attached to an old container it is
        // detached first, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wpsgif_doss, null );
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        initData();
        setupNavigation(rootView);
        return rootView;
    }

    /**
     * Runs from onCreateView, which precedes onResume, so wpsGifView is set before onResume uses
     * it.
     */
    public void initViews() {
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
        wpsGifView = (ImageView) rootView.findViewById(R.id.img_WPS_gifpic);
    }

    public void bindListeners() {}

    public void initData() {
        initState();
    }

    private void initState() {}

    @Override
    public void onResume() {
        super.onResume();
        wpsGifView.setVisibility(View.VISIBLE);
        // A new animation is built on every resume; when one is returned, it becomes the image's
        // background, is made to loop instead of playing once, and is started.
        AnimationDrawable anim = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
        if (anim != null && wpsGifView != null) {
            wpsGifView.setBackground(anim);
            anim.setOneShot(false);
            anim.start();
        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // 回到Wi-Fi输入
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    @Override
    public void onNext() {
        super.onNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }
}
