/*
 * Walks the user through joining the device's own access point in the system Wi-Fi settings. Each
 * onResume checks whether the phone is on the device AP; if it is, Next is shown, the settings
 * button is hidden, and selectedDevice is rebuilt from the gateway IP and the connected SSID,
 * which is also stored in LinkDeviceAddActivity's static fields. Next starts a background search
 * that waits for a discovered device with that SSID and then moves the flow to the network
 * selection step, or shows a failure toast after the timeout.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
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

public class FragEasyNewLinkDeviceWiFiSetting extends FragEasyNewLinkBackBase implements IInitView {

    private View rootView = null;
    private Typeface font;
    private Button settingsButton = null;
    private TextView tipLineOne = null;
    private TextView tipLineTwo = null;
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_dev_wifi_setting, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        setListeners();
        initData();
        setupButtons(rootView);
        return rootView;
    }

    public void onResume(){
        super.onResume();
        // Checked on every resume, including the return from system settings, so the screen
        // reflects the phone's current connection.
        if(WifiResultsUtil.isConnectedToDeviceAp()) {
            setNextVisible(rootView, true);
            setNextText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
            this.settingsButton.setVisibility(View.INVISIBLE);
            WAApplication.instance.selectedDevice = new DeviceItem();
            // The gateway of the device's AP is used as the device IP for later requests.
            String gateway = WifiIPUtil.getGatewayIp(getActivity());
            WAApplication.instance.selectedDevice.ip = gateway;
            // Quotes are stripped so the stored SSID matches the stripped ssidName that
            // SearchThread compares against.
            WAApplication.instance.selectedDevice.ssidName = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.name = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            LinkDeviceAddActivity.wifiSsid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            LinkDeviceAddActivity.wifiPassword = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
        } else {
            setNextHidden(rootView, false);
            this.settingsButton.setVisibility(View.VISIBLE);
        }
    }
    public void initViews(){
        resources = WAApplication.instance.getResources();
        settingsButton = ((Button) rootView.findViewById(R.id.btn_dev_wifi_setting));
        tipLineOne = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        tipLineTwo = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        String tipLabelOne = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),SkinResourcesUtils.resolveString("Device_name_header"));
        tipLineOne.setText("1." + " " +tipLabelOne);
        tipLineTwo.setText("2." + " " + SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        setPrevText(rootView, SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK")));
        setNextHidden(rootView, false);
    }

    public void setListeners(){
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; onResume runs the check again when the user
                // comes back.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }
    public void initData(){
        initExtra();
    }
    public void initExtra() {
    }
    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait") + "...");
        new SearchThread().start();
    }


    class SearchThread extends Thread {
        boolean iFound = false;
        /**
         * outTime drops by interVal after each sleep, so with 15000 and 2000 the checks run at 2,
         * 4, ..., 14 seconds (7 checks). The wake at 16 seconds takes the failure branch.
         */
        int outTime = 15000;
        int interVal = 2000;

        @Override
        public void run() {
            super.run();
            while (!iFound) {
                try {
                    // An interrupt is only logged; the loop goes on and the time is still counted.
                    Thread.sleep(interVal);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outTime -= interVal;
                if (outTime > 0) {
                    for (DeviceItem item : WAUpnpDeviceManager.getInstance().getAllDevices()) {
                        // Matches against the SSID stored in onResume; the first matching device
                        // becomes selectedDevice.
                        if (WAApplication.stripQuotes(item.ssidName).equals(LinkDeviceAddActivity.wifiSsid)) {
                            WAApplication.instance.selectedDevice = item;
                            // A Looper is prepared so the UI calls can run from this worker
                            // thread. It quits once what they queued is handled, so Looper.loop()
                            // returns and the lines after it are reached.
                            Looper.prepare();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            iFound = true;
                            break;
                        }
                    }
                } else {
                    // Time is up: iFound ends the loop, the indicator is hidden and a failure
                    // toast is shown.
                    iFound = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String autoSearch = SkinResourcesUtils.resolveString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, autoSearch);
                    break;
                }
            }
        }
    }

}
