/*
 * Guides the user to join the device's own Wi-Fi access point, then waits for that device to
 * appear on the network. The Settings button opens the system Wi-Fi screen. Each onResume checks
 * whether the phone is now on the device's access point. If so, it reveals Next and records a
 * fresh selected device built from the phone's IP and the network SSID, and stores that SSID in
 * LinkDeviceAddActivity. onNext shows a loading dialog and starts SearchThread, which polls the
 * UPnP device list for a matching SSID and either advances the wizard or times out with a toast.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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

import java.util.Iterator;

public class FragEasyLinkDeviceWiFiSetting_Telefunken extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private Button settingsButton = null;
    TextView hintText;
    TextView secondHintText;

    public void initViews() {
        this.settingsButton = (Button) this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.hintText = (TextView) this.rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        this.secondHintText = (TextView) this.rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        this.secondHintText.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        // The resolved device-name header is passed as the only format argument, so it takes the
        // place of the placeholder in the resolved hint.
        this.hintText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinResourcesUtils.resolveString("Device_name_header")));
        // Both navigation buttons start hidden; onResume reveals them only once the phone has
        // joined the device's access point.
        setPrevVisible(this.rootView, false);
        setNextVisible(this.rootView, false);
    }

    public void initListeners() {
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen; on return onResume runs again and
                // rechecks the connection, which is what moves this page forward.
                FragEasyLinkDeviceWiFiSetting_Telefunken.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    public void initData() {
    }

    @Override
    public void onPrevious() {
        // After the base handling, the wizard goes back to the device-config step.
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onNext() {
        super.onNext();
        // The loading dialog stays up until SearchThread dismisses it, either on a match or on
        // timeout.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        new SearchThread().start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // instead of being inflated again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_new_link_dev_wifi_setting, null);
        }
        // A reused view may still be attached to its previous container, and Android throws if a
        // view that has a parent is added again, so it is detached first.
        if (!(this.rootView == null || this.rootView.getParent() == null)) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        initViews();
        initListeners();
        initData();
        setupNavigation(this.rootView);
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        if (WifiResultsUtil.isConnectedToDeviceAp()) {
            setNextShown(this.rootView, true);
            setNextButtonText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
            // 4 is View.INVISIBLE: the settings button keeps its layout space but is hidden once
            // the phone is on the device network.
            this.settingsButton.setVisibility(4);
            setPrevVisible(this.rootView, true);
            setNextVisible(this.rootView, true);
            // A new DeviceItem replaces any earlier selection; its IP is the phone's current Wi-Fi
            // address, and both its name and ssidName are the joined SSID with quotes stripped.
            WAApplication.instance.selectedDevice = new DeviceItem();
            String ip = WifiIPUtil.getIpAddress(getActivity());
            WAApplication.instance.selectedDevice.ip = ip;
            String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            // SearchThread compares each discovered device's SSID with this static value, so it
            // must be set here before onNext starts the thread.
            LinkDeviceAddActivity.wifiSsid = ssid;
            LinkDeviceAddActivity.wifiPassword = ssid;
            return;
        }
        setNextVisible(this.rootView, false);
        // 0 is View.VISIBLE; until the phone joins the device network, only the settings button is
        // offered.
        this.settingsButton.setVisibility(0);
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    /**
     * Worker started by onNext that runs off the main thread and ends either by timing out or by
     * finding a matching device.
     */
    class SearchThread extends Thread {
        boolean stopped = false;
        /**
         * Countdown in milliseconds, reduced by pollInterval after each sleep: 15000 becomes
         * 13000, 11000 and so on down to 1000, then -1000 on the eighth sleep, so the list is
         * checked seven times and the timeout hits after about 16 seconds.
         */
        int remainingTimeout = 15000;
        int pollInterval = 2000;

        public void run() {
            super.run();
            while (!this.stopped) {
                try {
                    Thread.sleep((long) this.pollInterval);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the countdown below still advances as if the
                    // full interval had passed.
                    e.printStackTrace();
                }
                this.remainingTimeout -= this.pollInterval;
                if (this.remainingTimeout <= 0) {
                    this.stopped = true;
                    // Dismisses the loading dialog shown by onNext before reporting the failure.
                    WAApplication.instance.showLoading(FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity(), false, null);
                    WAApplication.instance.showToast(FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity(), true, SkinResourcesUtils.resolveString("Speaker is offline,configure failure"));
                    return;
                }
                // The whole current device list is scanned each round, and the first device whose
                // quote-stripped SSID equals the stored SSID is taken.
                Iterator<DeviceItem> iterator = WAUpnpDeviceManager.getInstance().getAllDevices().iterator();
                while (iterator.hasNext()) {
                    DeviceItem item = iterator.next();
                    if (WAApplication.stripQuotes(item.ssidName).equals(LinkDeviceAddActivity.wifiSsid)) {
                        WAApplication.instance.selectedDevice = item;
                        // With the fragment detached there is no activity to advance, so the
                        // thread ends with only selectedDevice updated.
                        if (FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity() == null) {
                            return;
                        }
                        // The step change below needs a looper on this worker thread
                        Looper.prepare();
                        WAApplication.instance.showLoading(FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity(), false, null);
                        ((LinkDeviceAddActivity) FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                        // The looper quits once what was queued on it is handled, so Looper.loop()
                        // returns and the lines after it are reached.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        this.stopped = true;
                        return;
                    }
                }
            }
        }
    }
}
