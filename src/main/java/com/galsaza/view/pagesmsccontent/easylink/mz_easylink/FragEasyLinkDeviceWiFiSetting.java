package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Alternate way to set up: the user joins the speaker's own Wi-Fi in the system settings and comes
 * back; once the speaker shows up on that network the flow goes on to the connect-network step.
 */
public class FragEasyLinkDeviceWiFiSetting extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private Button settingsButton = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds left in the search. Each onNext sets it to 30000, and each check that finds
     * nothing lowers it by 2000.
     */
    private int remainingTimeout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting, null);
        }
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        TextView instructionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        String objName = SkinResourcesUtils.resolveString("Device_name_header");
        instructionText.setText(Html.fromHtml(String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), objName)));
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        setNextVisible(rootView, false);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        applyTheme(rootView);
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the system Wi-Fi settings while joined to the speaker's AP moves on
        // without a tap.
        if (WifiResultsUtil.isDeviceApConnected()) {
            // A fresh DeviceItem replaces selectedDevice. Its name and SSID are both the joined
            // AP's SSID, and searchTask later swaps in the discovered speaker.
            String ssid = WAApplication.stripQuotes(WifiResultsUtil.getWifiInfo().getSSID());
            WAApplication.instance.selectedDevice = new DeviceItem();
            WAApplication.instance.selectedDevice.ip = WifiIPUtil.getWifiIp(getActivity());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            // searchTask matches discovered speakers against this SSID, so it must be set before
            // onNext starts the search.
            LinkDeviceAddActivity.wifiSsid = ssid;
            LogsUtil.logVerbose("MUZO-UI", "direct curr wifi " + ssid);
            // onResume runs on every return to the page, so each return while joined to the
            // speaker's AP restarts the full 30 s search.
            onNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused. The loading indicator shown by onNext stays up until a later
        // search finishes or times out.
        handler.removeCallbacks(searchTask);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    /**
     * Waits up to 30 s, checking every 2 s, for the speaker whose SSID is the joined AP.
     */
    @Override
    public void onNext() {
        super.onNext();
        // 30000 ms at 2000 ms per check gives 15 checks. After the 15th miss, remainingTimeout
        // reaches 0 and the timeout toast shows.
        remainingTimeout = 30 * 1000;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        // Removing first keeps a single polling chain when onNext runs again, as it does on each
        // onResume while joined to the AP.
        handler.removeCallbacks(searchTask);
        handler.postDelayed(searchTask, 2000);
    }

    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // A detached fragment ends the chain without rescheduling or hiding the loading
            // indicator.
            if (getActivity() == null) {
                return;
            }
            for (DeviceItem device : WAUpnpDeviceManager.getInstance().getAllDevices()) {
                // Both sides pass through stripQuotes. equals is exact and case-sensitive, so only
                // an identical SSID matches.
                if (WAApplication.stripQuotes(device.ssidName).equals(LinkDeviceAddActivity.wifiSsid)) {
                    // The discovered speaker replaces the item built in onResume before the next
                    // step reads selectedDevice.
                    WAApplication.instance.selectedDevice = device;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                    // A match ends the chain; no further check is posted.
                    return;
                }
            }
            remainingTimeout -= 2000;
            if (remainingTimeout <= 0) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout"));
                return;
            }
            // The task posts itself again, so at most one check is pending while the chain runs.
            handler.postDelayed(this, 2000);
        }
    };
}
