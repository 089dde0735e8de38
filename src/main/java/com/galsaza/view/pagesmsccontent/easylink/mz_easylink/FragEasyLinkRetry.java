package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Shown when the speaker did not come online after the password was sent. Retry runs the config
 * step again; Next gives up on this approach and shows the failed page.
 */
public class FragEasyLinkRetry extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The kept view is detached from any former parent before being returned again.
            rootView = inflater.inflate(R.layout.frag_link_retry, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        TextView hintText = (TextView) rootView.findViewById(R.id.vtxt_retry_hint);
        hintText.setText(SkinResourcesUtils.resolveString("If you have given a wrong password, you can TRY AGAIN, otherwise presee NEXT to try a different approach."));
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_connection_failed").toUpperCase());
        // Prev is relabelled Retry and runs the config step again, not the previous screen.
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Retry").toUpperCase());
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT").toUpperCase());
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onNext() {
        // Next goes to the failed page, which offers password entry or the speaker's own Wi-Fi.
        super.onNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
    }
}
