package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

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
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.GlobalUIConfig;

/**
 * 百度配网成功: the paired speaker (named by the address it reported) is on the network; Done
 * closes the setup flow.
 */
public class FragBaiduDirectSuccess extends FragBaiduLinkBase implements IInitView {
    private View rootView = null;
    /**
     * This stays empty until setDeviceId is called. In this class it is only logged, so a missing
     * id still shows the page normally.
     */
    private String deviceId = "";

    /**
     * Call this before the view is created, or the log shows the empty default.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_success, null);
        }
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectSuccess deviceId: " + deviceId);
        TextView successText = (TextView) rootView.findViewById(R.id.tv_Success);
        Button doneButton = (Button) rootView.findViewById(R.id.btn_done);
        successText.setText(SkinResourcesUtils.resolveString("adddevice_The_speaker_has_connected_successfully_"));
        successText.setTextColor(GlobalUIConfig.contentTextColor);
        doneButton.setText(SkinResourcesUtils.resolveString("adddevice_Finish"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        setTitleText(rootView, SkinResourcesUtils.resolveString("连接成功"));
        // Both navigation buttons are hidden, so Done, which calls onNext, is the only way out of
        // this page.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onNext() {
        super.onNext();
        if (getActivity() != null) {
            // The new device is announced before the activity finishes. A detached fragment does
            // neither.
            MenuRightFragInstaller.getInstance().notifyDeviceAdded();
            getActivity().finish();
        }
    }
}
