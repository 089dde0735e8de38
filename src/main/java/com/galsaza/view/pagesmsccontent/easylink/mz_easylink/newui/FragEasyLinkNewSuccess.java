package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

/**
 * 配网成功: shows the success text for a second, then sends a speaker that still carries its
 * SSID as name to the rename screen, or closes the setup flow.
 */
public class FragEasyLinkNewSuccess extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_new_success, null);
        LogsUtil.logVerbose("EASYLINK-UI", "配网成功");
        ImageView successImage = (ImageView) rootView.findViewById(R.id.img_success);
        TextView successText = (TextView) rootView.findViewById(R.id.tv_Success);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
        successText.setText(SkinResourcesUtils.resolveString("adddevice_The_speaker_has_connected_successfully_"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        applyTheme(rootView);
        successText.setTextColor(GlobalUIConfig.contentTextColor);
        // When no skin drawable is found, the image from the layout stays.
        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        if (d != null) {
            successImage.setImageDrawable(d);
        }
        setupNavigation(rootView);
        // Removing before posting keeps a single pending task when onCreateView runs again on the
        // kept view.
        handler.removeCallbacks(finishTask);
        //1秒后自动跳转
        handler.postDelayed(finishTask, 1000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled here so the task cannot run once the view is gone. It also returns early if
        // the fragment is detached.
        handler.removeCallbacks(finishTask);
        super.onDestroyView();
    }

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            DeviceItem device = WAApplication.instance.selectedDevice;
            // An empty name, or one still equal to the SSID, counts as not yet renamed.
            if (device != null && (device.name == null || device.name.trim().length() == 0 || device.name.equals(device.ssidName))) {
                // AliasSettingActivity reads this static field, so it is set before the start.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", device);
                // The rename screen is started before finish below, so it opens while this
                // activity closes.
                Intent chIt = new Intent(getActivity(), AliasSettingActivity.class);
                chIt.putExtra("fromWPS", "fromWPS");
                startActivity(chIt);
            } else {
                // Only the already-named path announces the device here; the rename path does not
                // call notifyDeviceAdded.
                MenuRightFragInstaller.getInstance().notifyDeviceAdded();
            }
            // Both paths close the add-device activity.
            getActivity().finish();
        }
    };
}
