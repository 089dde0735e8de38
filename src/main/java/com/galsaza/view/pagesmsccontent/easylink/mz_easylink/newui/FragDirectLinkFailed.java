/*
 * Shows the failure screen of a direct link attempt with two choices. Retry sends the host
 * activity back to the connect-network step and clears the fragment back stack, and cancel
 * finishes the activity. onCreateView reuses one inflated root, then looks up the views, attaches
 * listeners and colors them. initViews has to run before setListeners and applyTheme, because both
 * dereference the fields it fills. The previous and next controls are hidden, so the two text
 * buttons are the only exits.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragDirectLinkFailed extends FragEasyLinkBackBase implements IInitView {

    private Resources resources=null;
    private View rootView=null;
    private ImageView failedImage =null;
    private TextView failedText = null;
    private TextView retryText= null;
    private TextView cancelAllButton;
    private View stepBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only once. A later onCreateView returns the same view tree, but
        // views are looked up and listeners reattached each time.
        if(rootView==null){
            rootView = inflater.inflate(
                    R.layout.frag_direct_link_failed, null);
        }

        initViews();
        setListeners();
        applyTheme();
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // 初始化控件
    public void initViews() {
        stepBottomView = rootView.findViewById(R.id.easy_link_step_btm);
        failedImage=(ImageView) rootView.findViewById(R.id.img_failed);
        failedText=(TextView) rootView.findViewById(R.id.tvfailed);
        retryText=(TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelAllButton = (TextView) rootView.findViewById(R.id.cancel_all);
        retryText.setText(SkinResourcesUtils.resolveString("adddevice_Retry"));
        cancelAllButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));

        // Both step arrows are hidden on this page, leaving the retry and cancel texts as its
        // actions.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("orbitsound_connection_failed"));
    }

    // 监听事件处理函数
    public void setListeners() {
        // The host is cast to LinkDeviceAddActivity, so this fragment must be hosted there. The
        // back stack is cleared only after the step change has been requested.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK, false);
                FragTabUtils.clearBackStack(getActivity());
            }
        });
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so this guard avoids a
                // crash on a late click.
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Colors are read from GlobalUIConfig at the time of the call, and every view used here must
     * already have been found by initViews.
     */
    private void applyThemeColors() {
        cancelAllButton.setTextColor(GlobalUIConfig.linkColor);
        retryText.setTextColor(GlobalUIConfig.buttonTextColor);
        rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        stepBottomView.setBackgroundColor(GlobalUIConfig.stepBottomColor);
    }
}
