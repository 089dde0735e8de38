package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.ble.FragBaiduBLEConfiguration;

/**
 * 选择配网方式: pairing over the speaker's own hotspot (AP) or over Bluetooth (BLE).
 */
public class FragBaiduDirectSelectMode extends FragBaiduLinkBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_select_mode, null);
        }
        Button apButton = (Button) rootView.findViewById(R.id.btn_mode_ap);
        Button bleButton = (Button) rootView.findViewById(R.id.btn_mode_ble);
        apButton.setText(SkinResourcesUtils.resolveString("热点配网"));
        bleButton.setText(SkinResourcesUtils.resolveString("蓝牙配网"));
        // Hotspot pairing moves through the step machine with goToStep.
        apButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_CHOOSE_NETWORK);
                }
            }
        });
        // Bluetooth pairing has no STEPLINK step here. It replaces the current fragment with a new
        // FragBaiduBLEConfiguration.
        bleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragBaiduBLEConfiguration(), true);
                }
            }
        });
        setTitleText(rootView, SkinResourcesUtils.resolveString("选择配网方式"));
        setPrevVisible(rootView, true);
        // Next is hidden, so the two mode buttons are the only way forward from this page.
        setNextVisible(rootView, false);
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Back returns to the ready step through the two-argument goToStep.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY, false);
        }
    }
}
