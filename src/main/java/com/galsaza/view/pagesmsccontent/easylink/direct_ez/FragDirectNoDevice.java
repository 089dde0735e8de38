package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

/**
 * Shown when the scan found no speaker hotspot; Search Again goes back to the device selection,
 * Back leaves the setup.
 */
public class FragDirectNoDevice extends FragDirectLinkBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_no_device, null);
        }
        TextView hintText = (TextView) rootView.findViewById(R.id.vtxt_hint);
        Button retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        hintText.setText(SkinResourcesUtils.resolveString("adddevice_No_device_found"));
        hintText.setTextColor(GlobalUIConfig.contentTextColor);
        retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Search_again"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search Again is wired to onNext, which goes back to device selection rather than
                // forward.
                onNext();
            }
        });
        setTitleText(rootView, SkinResourcesUtils.resolveString("title_dev_add").toUpperCase());
        // Prev stays visible, and here it leaves the whole setup instead of going back a single
        // step.
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (getActivity() != null) {
            // Finishes the activity, ending the add-device flow without any step change.
            getActivity().finish();
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // Returns to device selection through the two-argument goToStep.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
        }
    }
}
