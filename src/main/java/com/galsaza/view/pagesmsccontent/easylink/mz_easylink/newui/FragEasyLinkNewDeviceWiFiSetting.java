/*
 * Guides the user through joining the device's own Wi-Fi access point in the system settings, then
 * waits for that device to be discovered. onCreateView inflates the layout once and runs
 * initViews, bindListeners and setupViews in that order. initViews must run first because it
 * assigns the view fields the other two use. Each onResume checks whether the phone is now on the
 * device's access point. If it is, onResume stores a fresh selected device and the SSID in shared
 * static fields and starts a SearchThread. That thread polls the UPnP device list for a matching
 * SSID, then moves the host activity to LINK_SET_CONNECT_NETWORK or shows a timeout toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;

public class FragEasyLinkNewDeviceWiFiSetting extends FragEasyLinkBackBase implements IInitView {

    /**
     * Kept across onCreateView calls so a recreated view hierarchy reuses the same inflated tree;
     * every view lookup goes through it.
     */
    private View rootView = null;
    private Button settingsButton = null;
    TextView instructionText;
    private ImageView networkStatusImage;
    int[] tipImageIds = null;
    String[] labelKeys = null;
    String[] hintKeys = null;
    String[] titleKeys = null;
    private ImageView firstImage;
    private ImageView secondImage;
    private TextView instructionText2;
    private RelativeLayout contentLayout;
    private TextView cancelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only the first time, but the setup steps below run again on every call
        // and rebind the same views.
        if (rootView == null) {
            if (AppConfig.voxxUi) {
                rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_voxx, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
            }
        }
        // Order matters: initViews assigns settingsButton and the other fields, bindListeners
        // dereferences settingsButton without a null check, and applyTheme reads the rest.
        initViews();
        bindListeners();
        setupViews();
        // Previous stays hidden by default; only the zolo variant shows it again after the base
        // navigation is set up.
        setPrevVisible(rootView, false);
        setupNavigation(rootView);
        if (AppConfig.zoloUi) {
            setPrevVisible(rootView, true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the system Wi-Fi settings opened by the
        // button, so a connection made there is picked up here.
        if (WifiResultsUtil.isDeviceApConnected()) {
            LogsUtil.logVerbose("MUZO-UI", "Device WiFi Setting");
            // Replaces any earlier selection with a new item holding only the phone's Wi-Fi IP and
            // the SSID with its quotes stripped by stripQuotes; the SSID also serves as the device
            // name.
            WAApplication.instance.selectedDevice = new DeviceItem();
            String ip = WifiIPUtil.getWifiIp(this.getActivity()) ;
            WAApplication.instance.selectedDevice.ip = ip;
            String ssid = WAApplication.stripQuotes(WifiResultsUtil.getWifiInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = ssid;
            WAApplication.instance.selectedDevice.name = ssid;
            // SearchThread compares each discovered device's SSID against this static value, so it
            // must be set before onNext starts the thread.
            LinkDeviceAddActivity.wifiSsid = ssid;
            LinkDeviceAddActivity.wifiPassword = ssid;
            LogsUtil.logVerbose("MUZO-UI", "direct curr wifi " + ssid);

            // Each resume that finds the access point connected starts a new SearchThread.
            onNext();
        } else {
            // Not connected yet, so the screen stays on the instructions with Next hidden and the
            // settings button shown.
            setNextVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        WifiInfo info = WifiResultsUtil.getWifiInfo();
        // getWifiInfo may give null here, in which case a null SSID is passed on to
        // getDisplaySsid.
        String ssid = info == null ? null : info.getSSID();
        // The label is updated only when a display SSID can be derived; otherwise the previous
        // label is kept. The views below are looked up either way.
        String s = WifiResultsUtil.getDisplaySsid(ssid);
        if (s != null) {
            // extraData is application-wide state, so later steps see the last SSID derived here.
            WAApplication.instance.extraData = s;
        }
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        firstImage = (ImageView) rootView.findViewById(R.id.img1);
        secondImage = (ImageView) rootView.findViewById(R.id.img2);
        instructionText2 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        cancelText = (TextView) rootView.findViewById(R.id.cancel_all);
        networkStatusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
        // Default status picture; applyTheme replaces it in the voxx and zolo variants.
        networkStatusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        instructionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);

        // The cancel text and the second instruction line are optional in the layouts, while the
        // settings button and the first instruction text are assumed present.
        if (cancelText != null) {
            cancelText.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        }
        settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));

        if (instructionText2 != null) {
            instructionText2.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        }
        String objName = SkinResourcesUtils.resolveString("Device_name_header");
        // The localized template has one format placeholder, filled with the device name header;
        // Html.fromHtml renders any markup in it. applyTheme later sets this same text again.
        String strInst = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), objName);
        instructionText.setText(Html.fromHtml(strInst));

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        setNextVisible(rootView, false);

    }

    public void bindListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; when the user returns, onResume re-checks the
                // connection.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSearch();
                }
            });
        }
    }

    public void setupViews() {
        applyTheme();
    }

    /**
     * Applies the base theme to the root first, then overrides colours, texts and images for this
     * screen and for each UI variant.
     */
    public void applyTheme() {
        applyTheme(rootView);
        TextView instructionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (instructionText != null) {
            instructionText.setTextColor(GlobalUIConfig.contentTextColor);

            String objName = SkinResourcesUtils.resolveString("Device_name_header");
            String strInst = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), objName);
            instructionText.setText(Html.fromHtml(strInst));
        }

        if (instructionText2 != null) {
            instructionText2.setTextColor(GlobalUIConfig.contentTextColor);
        }

        // The button background is wrapped and tinted with a normal/pressed colour list when one
        // can be built; it is applied only if the base drawable loaded.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable wd = SkinResourcesUtils.wrapDrawable(d);

        ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        if (cl != null) {
            wd = SkinResourcesUtils.tintDrawableWithList(wd, cl);
        }

        if (d != null) {
            if (settingsButton != null) {
                settingsButton.setBackground(wd);
                settingsButton.setTextColor(GlobalUIConfig.btnTextColor);
            }
        }

        // Each check image gets the same skin drawable tinted with iconTintColor; the step is
        // skipped when the view or the drawable is missing.
        Drawable d1 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (firstImage != null && d1 != null) {
            d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d1, GlobalUIConfig.iconTintColor);
            firstImage.setImageDrawable(d1);
        }
        Drawable d2 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (secondImage != null && d2 != null) {
            d2 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d2, GlobalUIConfig.iconTintColor);
            secondImage.setImageDrawable(d2);
        }
        if (cancelText != null) {
            cancelText.setTextColor(GlobalUIConfig.accentColor);
        }
        // In the voxx variant, linkStepIndex selects both the speaker name and the status picture.
        // For example, index 1 takes names[1] and the "_sl" image, and any other index uses the
        // "_xl" image. The index must therefore lie within voxx_speaker_array.
        if (AppConfig.voxxUi) {
            TextView tv = (TextView) rootView.findViewById(R.id.txt_dev_setting_img_hint);
            if (tv != null) {
                tv.setText(SkinResourcesUtils.resolveString("adddevice_then_enter_Password____password808_"));
                tv.setTextColor(GlobalUIConfig.contentTextColor);
                String deviceName = "";
                if (AppConfig.useGenericDeviceName) {
                    deviceName = SkinResourcesUtils.resolveString("Device_name_header");
                } else {
                    String[] names = SkinResourcesUtils.getStringArray("voxx_speaker_array");
                    if (names != null) {
                        deviceName = names[LinkDeviceAddActivity.linkStepIndex];
                    }

                    if (LinkDeviceAddActivity.linkStepIndex == 1) {
                        Drawable imgAn = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_sl");
                        networkStatusImage.setImageDrawable(imgAn);
                    } else {
                        Drawable imgAn = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_xl");
                        networkStatusImage.setImageDrawable(imgAn);
                    }
                }
                // This overwrites the instruction text set in initViews with the voxx-specific
                // device name; the hint view itself ends up GONE.
                String str = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), deviceName);
                instructionText.setText(Html.fromHtml(str));

                tv.setVisibility(View.GONE);
            }

        } else if (AppConfig.zoloUi) {
            // The zolo variant retitles the screen, enlarges the fonts and reflows the layout; the
            // instruction text is set with String.format alone, without Html.fromHtml.
            setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup").toUpperCase());
            settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
            networkStatusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            Drawable imgAn = null;
            // On step index 1 the placeholder gets the product name followed by "+" and the
            // "_an_halo2" picture. Every other step uses the plain product name and the "_an"
            // picture.
            if (LinkDeviceAddActivity.linkStepIndex == 1) {
                String template = SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
                String deviceName = SkinResourcesUtils.resolveString("devicelist_PRODUCT_DEVICE_NAME");
                deviceName += "+";
                instructionText.setText(String.format(template, deviceName));
                imgAn = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an_halo2");
                networkStatusImage.setImageDrawable(imgAn);
            } else {
                String template = SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
                String deviceName = SkinResourcesUtils.resolveString("devicelist_PRODUCT_DEVICE_NAME");
                instructionText.setText(String.format(template, deviceName));
                imgAn = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an");
                networkStatusImage.setImageDrawable(imgAn);
            }
            // Converts 30 dp to pixels with rounding: at density 2.0 this is 30 × 2.0 + 0.5 =
            // 60.5, truncated to 60 px of top padding.
            contentLayout.setPadding(0, (int) (30.0f * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
            if (firstImage != null) {
                // Brand-new RelativeLayout params replace the ones from the XML, so any
                // positioning rules from the layout file are dropped. Only a 20 dp left margin
                // remains.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) (20.0f * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);
                firstImage.setLayoutParams(layoutParams);
                firstImage.setImageResource(R.drawable.deviceaddflow_passwordinput_001_an);
            }
            if (secondImage != null) {
                secondImage.setVisibility(View.GONE);
            }
            if (instructionText2 != null) {
                instructionText2.setVisibility(View.GONE);
            }
            // Here the existing params are reused and only the top margin changes, e.g. 40 × 3.0 +
            // 0.5 = 120 px at density 3.0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) networkStatusImage.getLayoutParams();
            params.setMargins(0, (int) (40 * getResources().getDisplayMetrics().density + 0.5f), 0, 0);
            networkStatusImage.setLayoutParams(params);

        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (AppConfig.zoloUi && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            if (GlobalConstant.popOnDirectLinkBack) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
            }
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        SearchThread t = new SearchThread();
        t.start();
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }


    // Polls the discovered devices until one on the expected SSID appears or the timeout passes
    class SearchThread extends Thread {
        /**
         * Set when the loop should stop, either on timeout or after handing off to the next step.
         */
        boolean finished = false;
        /**
         * Countdown budget in milliseconds. It is decremented after every sleep, so with a 2 s
         * interval the loop polls 14 times (28 s). At the 15th wait the budget reaches 0 and the
         * timeout path runs.
         */
        int remainingTimeout = 30 * 1000;
        int pollInterval = 2 * 1000;

        public void run() {
            super.run();
            // The loading dialog stays up until the timeout path or the match path hides it.
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
            while (!finished) {
                try {
                    Thread.sleep(pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingTimeout -= pollInterval;
                if (remainingTimeout <= 0) {
                    LogsUtil.logVerbose("MUZO-UI", "direct 设备连接失败");
                    finished = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String msg = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");
                    WAApplication.instance.showToast(getActivity(), true, msg);
                    break;
                }

                // Matching needs an exact equality between the discovered SSID with quotes
                // stripped and the SSID stored in onResume; the first match becomes the selected
                // device.
                List<DeviceItem> all = WAUpnpDeviceManager.getInstance().getAllDevices();
                boolean matched = false;
                for (DeviceItem device : all) {
                    if (WAApplication.stripQuotes(device.ssidName).equals(LinkDeviceAddActivity.wifiSsid)) {
                        WAApplication.instance.selectedDevice = device;
                        matched = true;
                        break;
                    }
                }
                // No match this round, so the loop sleeps and polls again until the budget runs
                // out.
                if (!matched) {
                    continue;
                }

                // If the fragment is no longer attached, the loop ends at once without hiding the
                // loading dialog or showing a toast.
                Activity activity = getActivity();
                if (activity != null) {
                    // This is a plain background thread, so Looper.prepare lets the UI calls below
                    // create handlers. The looper quits once what they queued is handled, so
                    // Looper.loop returns and the finished flag is set.
                    Looper.prepare();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                    // Returning from Looper.loop means the hand-off is done, so the while loop
                    // stops here.
                    finished = true;
                } else {
                    break;
                }
            }
        }
    }

}
