/*
 * Runs the alternate setup page, where the user joins the device's own access point through system
 * Wi-Fi settings and then returns. Each `onResume` checks whether the phone is on the device AP.
 * If it is, the page shows Next, hides the Settings button, and fills
 * `WAApplication.instance.selectedDevice` and the static `LinkDeviceAddActivity` fields from the
 * connected network. Next starts a `SearchThread` that polls the UPnP device list for a device
 * whose SSID matches the stored one. On a match the activity moves to the network-connection step;
 * on timeout a toast reports failure.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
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
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.List;

/**
 * 实现功能：此类为无线设备连接WIFI页面类
 *
 */
public class FragBLEDeviceWiFiSetting extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;

    private Button settingsButton = null;
    TextView tipText1;
    TextView tipText2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `rootView` is kept across `onCreateView` calls, so the layout is inflated once per
        // fragment instance. `initViews`, `setListeners` and `applyTheme` still run again on every
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_dev_wifi_setting, null);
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
        // Running the check in `onResume` means it is redone each time the user comes back from
        // system Wi-Fi settings.
        setPrevVisible(rootView, false);

        if(WifiResultsUtil.isConnectedToDeviceAp())
        {
            setNextShown(rootView, true);
            setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
            settingsButton.setVisibility(View.INVISIBLE);

            // used in BLEConnSuccess
            WAApplication.instance.selectedDevice = new DeviceItem();
            String ipString = WifiIPUtil.getIpAddress(getActivity());
            WAApplication.instance.selectedDevice.ip = ipString;
            // On this branch the connected Wi-Fi info must be non-null, because `getSSID` is
            // called on it without a check.
            String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectedWifiInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            // `SearchThread` matches devices against `wifiSsid`, so this must be set before Next
            // is pressed.
            LinkDeviceAddActivity.wifiSsid = ssid;
            LinkDeviceAddActivity.wifiPassword = ssid;
        }
        else
        {
            setNextVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        tipText1 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        tipText2 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);

        if (settingsButton != null)
            settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        if (tipText1 != null) {
            String tmp1 = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinResourcesUtils.resolveString("Device_name_header"));
            tipText1.setText(tmp1);
        }
        if (tipText2 != null)
            tipText2.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup").toUpperCase());

        setNextVisible(rootView, false);
    }

    @Override
    public void setListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    public void applyTheme() {
        setUpFlow();
    }

    private void setUpFlow() {
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Popping the back stack twice returns two pages back, skipping the page that led here.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNext() {
        super.onNext();
        // The loading dialog stays up until `SearchThread` hides it, either on a match or on
        // timeout.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        SearchThread th = new SearchThread();
        th.start();
    }

    // polls the UPnP device list until the device on the current SSID shows up or the timeout runs out
    class SearchThread extends Thread {
        boolean stopped = false;
        /**
         * Time is charged after each sleep, before the poll. With 15000 and 2000, the device list
         * is polled 7 times (at about 2, 4 … 14 s). After the eighth sleep the remainder is -1000,
         * so the timeout fires at about 16 s.
         */
        int remainingTimeout = 15000;
        int pollInterval = 2000;

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                try {
                    // An interrupted sleep is only logged; the loop carries on and still deducts a
                    // full interval.
                    Thread.sleep(pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                remainingTimeout -= pollInterval;
                if (remainingTimeout <= 0) {
                    stopped = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String str = SkinResourcesUtils.resolveString("Speaker is offline,configure failure");
                    WAApplication.instance.showToast(getActivity(), true, str);
                    break;
                }

                List<DeviceItem> devList = WAUpnpDeviceManager.getInstance().getAllDevices();
                for (DeviceItem item : devList) {
                    // The device's `ssidName` is passed through `stripQuotes` before being
                    // compared with the stored SSID. If several devices match, the first in list
                    // order wins.
                    if (WAApplication.stripQuotes(item.ssidName).equals(LinkDeviceAddActivity.wifiSsid)) {
                        WAApplication.instance.selectedDevice = item;
                        // Setting `stopped` is what ends the outer `while`, because `break` only
                        // leaves this `for` loop.
                        stopped = true;

                        // If the fragment has detached by the time a match is found, the search
                        // ends with no navigation.
                        if (getActivity() == null)
                            break;

                        // Looper.prepare gives this worker thread a looper so the UI calls that
                        // follow can run. The looper quits once what they queued is handled, so
                        // Looper.loop returns and the break after it runs.
                        Looper.prepare();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }
}
