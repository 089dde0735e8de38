/*
 * Shows the second step of a direct-link device setup, where the user is sent to the system Wi-Fi
 * settings to join the device's hotspot and then comes back. onCreateView builds the views once,
 * and onResume checks whether the phone is on the device hotspot. If it is, onResume stores a
 * fresh selected device, built from the current IP and SSID, in shared application state, and
 * onNext starts a SearchThread. That thread polls the UPnP device list every two seconds for about
 * thirty seconds. It moves to the third step when a device's SSID matches, and shows a failure
 * toast when time runs out.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;

/**
 * The device-specific text and images come from deviceName, deviceTitle, wifiSettingsHint and
 * hintKey, which this class does not declare and so inherits.
 */
public class FragFabriqDirectStep2 extends FragDirectLinkBase implements IInitView {
    private Resources resources;
    private View rootView = null;
    private ImageView image = null;
    private Button wifiSettingButton = null;
    private Button prevButton = null;
    private TextView titleText = null;
    TextView label1, label2;
    ImageView ssidHintImage;
    private TextView helpText, cancelText;

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        // The view is inflated and set up only once and kept in rootView, so coming back to this
        // fragment reuses the same views and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step2, null);
            // loadProductList must run first, because it looks up the views that bindListeners and
            // initData then use.
            loadProductList();
            bindListeners();
            initData();
        }

        return rootView;
    }

    private boolean firstResume = true;
    private SearchThread searchThread = null;

    @Override
    public void onResume() {
        super.onResume();
        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep2  direct link started, currNetwork: " + WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID()));
        // On every resume while the phone is on the device hotspot, a new selectedDevice is built
        // from the current connection and a new SearchThread is started. While a search is still
        // running, a later resume does not start another one.
        if (WifiResultsUtil.isDeviceHotspot()) {
            if (searchThread != null && searchThread.isAlive()) {
                return;
            }
            LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep2  is examplecorp wifi");
            //Start the device configuration
            WAApplication.instance.selectedDevice = new DeviceItem();
            // The SSID, with its quotes stripped, also serves as the device name and goes into
            // LinkDeviceAddActivity.wifiSsid, which SearchThread later compares against.
            final String ip = WifiIPUtil.getIpAddress(getActivity());
            WAApplication.instance.selectedDevice.ip = ip;
            final String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            LinkDeviceAddActivity.wifiSsid = ssid;
            LinkDeviceAddActivity.wifiPassword = ssid;

            // onNext runs the base step logic and starts the search thread, whose handle the
            // isAlive check above depends on.
            onNext();
        } else {
            LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep2  is not examplecorp wifi");
            // The first resume off the hotspot is silent, since the user has just reached this
            // step. Each later one means the user came back without joining, so a toast asks them
            // to connect to the device named by deviceTitle.
            if (firstResume) {
                firstResume = false;
            } else {
                String msg = SkinResourcesUtils.resolveString("adddevice_Please_connect_your_new_") + deviceTitle;
                WAApplication.instance.showToast(getActivity(), true, msg);
            }
        }
    }

    public void loadProductList() {
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
        image = (ImageView) rootView.findViewById(R.id.vimg1);
        this.label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        this.label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        this.ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);

        // Every "Acme" in the localized help string is replaced with deviceName.
        String helpTextString = SkinResourcesUtils.resolveString("adddevice_Could_not_find_Linkplay_XXXX_");
        helpTextString = helpTextString.replaceAll("Acme", deviceName);
        helpText.setText(helpTextString);

        wifiSettingButton.setText(SkinResourcesUtils.resolveString("Settings"));
        cancelText.setText(SkinResourcesUtils.resolveString("Cancel Setup"));
        titleText.setText(SkinResourcesUtils.resolveString("SETUP"));
        // wifiSettingsHint is used as a format string whose placeholder is filled with deviceName.
        String l1Text = String.format(wifiSettingsHint, deviceName);
        label1.setText(l1Text);
        label2.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        // The SSID hint image is looked up in the skin by the key held in hintKey.
        ssidHintImage.setImageDrawable(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, hintKey));

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_setup").toUpperCase());
        // Both navigation buttons start hidden. The prev button is then shown when
        // GlobalConstant.aA is set, and otherwise only when the flow did not come from the link
        // loader.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        if (GlobalConstant.aA) {
            setPrevVisible(rootView, true);
        } else {
            if (LinkDeviceAddActivity.isFromLinkLoader) {
                setPrevVisible(rootView, false);
            } else {
                setPrevVisible(rootView, true);
            }
        }
    }

    @Override
    public void bindListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // After the user leaves these settings and returns, onResume runs the hotspot check again.
        wifiSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // wifi setting
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnToSearch();
            }
        });
        // Tapping the help text adds a FragFabriqDirectSetup fragment into the vlink_add_frame
        // container.
        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final FragFabriqDirectSetup nextFragment = new FragFabriqDirectSetup();
                    FragTabUtils.addFragment(getActivity(), R.id.vlink_add_frame, nextFragment, true);
                }
            });
        }
    }

    @Override
    public void initData() {
        applyBackground();
    }

    private void applyBackground() {
        // When the skin has no drawable for this step, the image falls back to a transparent
        // background. The step area always gets a solid GlobalUIConfig.i color.
        final Drawable background = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_2of4");
        if (background != null) {
            image.setImageDrawable(background);
        } else {
            image.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.i));
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
        // A new thread is created on each call. The field keeps only the latest one, so onResume
        // can tell whether a search is still running.
        searchThread = new SearchThread();
        searchThread.start();
    }

    /**
     * Polls off the UI thread and writes WAApplication.instance.selectedDevice, the same shared
     * field that onResume sets.
     */
    class SearchThread extends Thread {
        boolean finished = false;
        /**
         * With 30000 ms and a 2000 ms interval, the device list is checked at most 14 times. After
         * the fifteenth sleep remainingMillis reaches 0, and the timeout branch runs before any
         * check.
         */
        int remainingMillis = 30000;
        int pollIntervalMillis = 2000;

        @Override
        public void run() {
            super.run();
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
            while (!finished) {
                // An interrupt only cuts this sleep short. The countdown still drops by a full
                // interval and the loop carries on.
                try {
                    sleep(pollIntervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingMillis -= pollIntervalMillis;
                if (remainingMillis <= 0) {
                    finished = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    final String msg = SkinResourcesUtils.resolveString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, msg);
                    LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep2  speaker is not online");
                    break;
                }
                // Each device's SSID is stripped of quotes before it is compared with the hotspot
                // SSID saved in onResume. The first match becomes the selected device.
                List<DeviceItem> allDevices = WAUpnpDeviceManager.getInstance().getAllDevices();
                for (DeviceItem item : allDevices) {
                    String foundSsid = WAApplication.stripQuotes(item.ssidName);
                    if (foundSsid.equals(LinkDeviceAddActivity.wifiSsid)) {
                        WAApplication.instance.selectedDevice = item;
                        // If the fragment is no longer attached, there is no activity whose
                        // fragment can be replaced. The search then ends with the matched device
                        // recorded, without hiding the loading indicator.
                        if (getActivity() == null) {
                            finished = true;
                            break;
                        }
                        // this worker thread needs a Looper for the UI calls below
                        Looper.prepare();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        FragFabriqDirectStep3 nextFrag = new FragFabriqDirectStep3();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(nextFrag, true);
                        // quitSafely is queued before loop, so Looper.loop handles the messages
                        // already pending and then returns, letting the thread finish.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        finished = true;
                        break;
                    }
                }
            }
        }
    }
}
