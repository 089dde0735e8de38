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
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

/**
 * 直连成功: the speaker joined the chosen network; Done closes the setup flow and shows the
 * music content.
 */
public class FragDirectConnectSuccess extends FragDirectLinkBase implements IInitView {
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
        }
        TextView successText = (TextView) rootView.findViewById(R.id.tv_Success);
        Button doneButton = (Button) rootView.findViewById(R.id.btn_done);
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no selected device the text ends in a trailing space and no name.
        String name = device == null ? "" : WAApplication.stripQuotes(device.name);
        successText.setText(SkinResourcesUtils.resolveString("adddevice_The_speaker_has_connected_successfully_") + " " + name);
        successText.setTextColor(GlobalUIConfig.contentTextColor);
        doneButton.setText(SkinResourcesUtils.resolveString("adddevice_Finish"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        // The title is upper-cased with the default locale, which can change some letters in
        // locales such as Turkish.
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onNext() {
        super.onNext();
        // When detached, nothing happens: the device is not announced and no screen opens.
        if (getActivity() == null) {
            return;
        }
        // The device is announced and the music content opened while the activity is still alive;
        // finish comes last.
        MenuRightFragInstaller.getInstance().notifyDeviceAdded();
        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
        getActivity().finish();
    }
}
