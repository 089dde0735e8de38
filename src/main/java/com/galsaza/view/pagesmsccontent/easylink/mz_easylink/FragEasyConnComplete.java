/*
 * Final screen of the stereo link flow: it shows a fixed heading and message, hides the back
 * button and title so only Next remains, and on Next hands the activity's current device to
 * AliasSettingActivity and closes the link activity. onCreateView inflates the layout once, runs
 * initViews, initListeners and initData in that order, then setupNavigation wires the shared
 * prev/next buttons to onPrevious and onNext.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Stereo mode connect complete
 */
public class FragEasyConnComplete extends FragEasyLinkBackBase implements IInitView
{
    View rootView;
    TextView headingView;
    TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in the field, so later onCreateView calls reuse it and only
        // rebind texts and listeners.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_conn_complete, null);
        }

        initViews();
        initListeners();
        initData();

        setupNavigation(rootView);

        return rootView;
    }

    public void initViews()
    {
        headingView = (TextView) rootView.findViewById(R.id.tv_label1);
        messageView = (TextView) rootView.findViewById(R.id.tv_label2);

        if (headingView != null)
        {
            // Texts are looked up through SkinResourcesUtils with the English sentence as the key.
            headingView.setText(SkinResourcesUtils.resolveString("CONNECTION COMPLETE"));
        }

        if (messageView != null)
        {
            messageView.setText(SkinResourcesUtils.resolveString("Stereo connection complete "
                    +"Your two speakers will now play stereo sound"));
        }

        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next").toUpperCase());

        // Back becomes INVISIBLE and keeps its space, while the title becomes GONE; setTitleShown
        // does no null check, so the layout must contain R.id.vtxt_title.
        setPrevVisible(rootView, false);
        setTitleShown(rootView, false);
        setNextVisible(rootView, true);
    }

    public void initListeners()
    {
    }

    public void initData()
    {
        initExtra();
    }

    @Override
    public void onPrevious()
    {
        if (getActivity() != null)
        {
            // Back pops the fragment back stack to show the previous screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext()
    {
        super.onNext();

        // The host must be a LinkDeviceAddActivity, or this cast throws.
        DeviceItem device = ((LinkDeviceAddActivity)getActivity()).getCurrentDevice();

        //	Here, for device name change, we go to AliasSettingActivity

        if(device != null)
        {
            // AliasSettingActivity takes its device from this static field, so it is set before
            // the activity starts.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp",device);
            Intent alias = new Intent(getActivity(), AliasSettingActivity.class);
            alias.putExtra("fromWPS", "fromWPS");
            startActivity(alias);
            // Finishing after startActivity means Back on the alias screen does not return here;
            // with no current device Next does nothing beyond super.onNext.
            getActivity().finish();
        }
    }

    private void initExtra()
    {
    }
}
