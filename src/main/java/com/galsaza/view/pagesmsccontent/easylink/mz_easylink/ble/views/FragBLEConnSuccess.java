/*
 * Shows the success page after a device joins Wi-Fi. It puts the phone's SSID in the hint and asks
 * the device for its properties so the signal percentage, strength image and weak-signal tips fill
 * in once the reply arrives. Pressing Next opens alias setting when the device still has no real
 * name, and the activity result (request code 1, result code 2) then picks an Amazon or DuerOS
 * login check. Otherwise the Alexa version of `WAApplication.instance.selectedDevice` decides
 * between the Amazon check and finishing. The login callbacks post onto the shared `handler` and
 * swap a ready-info fragment into the host `LinkDeviceAddActivity`.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

// proceeds to alias setting, FragAmazonAlexaReadyInfo (Alexa) or FragDuerosReadyInfo (DuerOS), or finally finish()
public class FragBLEConnSuccess extends FragEasyLinkBackBase implements IInitView {
    private View rootView;
    private final String logTag = "BLE-SETUP";

    private FrameLayout successBox;
    private TextView hintText;
    private Button nextButton;

    private ImageView strengthImage;

    private TextView strengthTipText;
    private TextView weakWifiTipText;

    private Handler handler = new Handler();

    private void resetState() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When `AppConfig.useAlternateLayout` is set, the first inflation is thrown away and the
        // alternate layout becomes the root. Every later `findViewById` then resolves against that
        // alternate tree.
        rootView = inflater.inflate(R.layout.frag_ble_conn_success, null);
        if (AppConfig.useAlternateLayout) {
            rootView = inflater.inflate(R.layout.frag_ble_conn_success_zolo, null);
        }
        // Order matters: `initViews` assigns `nextButton`, `hintText` and the other fields that
        // `setListeners` and `applyTheme` use. `applyTheme` runs after it so the alternate hint
        // text replaces the formatted SSID hint.
        resetState();
        initViews();
        setListeners();
        applyTheme();
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void initViews() {
        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        strengthTipText = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        weakWifiTipText = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        weakWifiTipText.setVisibility(View.INVISIBLE);

        strengthImage = (ImageView) rootView.findViewById(R.id.wifi_strength);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

        hintText= (TextView) rootView.findViewById(R.id.vezlink_success_hinta);

        // With no connected Wi-Fi info, the SSID stays an empty string and the hint is still
        // formatted with it. The result of `getSSID` is passed through `stripQuotes` before
        // display.
        WifiInfo wifiInfo = WifiResultsUtil.getConnectedWifiInfo();
        String ssidString = "";
        if (wifiInfo != null) {
            ssidString = wifiInfo.getSSID();
        }
        if (ssidString != null) {
            ssidString = WAApplication.stripQuotes(ssidString);
            if (hintText != null) {
                hintText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Device_is_connected_to____successfully"), ssidString));
            }
        }

        nextButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));

        String wifiStrengthTip = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
                + '\n' + SkinResourcesUtils.resolveString("adddevice_1_Please_move_the_device_closer_to_the_router")
                + '\n' + SkinResourcesUtils.resolveString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        weakWifiTipText.setText(wifiStrengthTip);

        strengthTipText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Current_Wi_Fi_strength_of_device___"), SkinResourcesUtils.resolveString("adddevice_Loading____")));

        // The host activity must be a `LinkDeviceAddActivity`, or this cast throws
        // `ClassCastException`. `deviceItem` and its `name` are dereferenced right away, so both
        // must be non-null here.
        final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();

        // This is the same "no real name yet" test that `onNext` uses: a blank name, or a name
        // equal to the device's SSID.
        if (deviceItem.name.trim().length() ==  0 || deviceItem.name.equals(deviceItem.ssidName)) {
            setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
        } else {
            setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
        }
        setTitleText(rootView,SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
        setPrevVisible(rootView,false);
        setTitleShown(rootView,true);
        setNextVisible(rootView, false);
        setNextButtonText(rootView,"");

        // The strength views show "Loading" until this callback fills them in. If it reports an
        // error, they keep that placeholder and the weak-signal tips stay invisible.
        DeviceSettingAction.getDevicePropertyEx(deviceItem, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String tag, DeviceProperty property) {
                // The RSSI is turned into a percentage, which drives both the image and the tips.
                // For example, 40% selects the middle image (above 33, at most 66) and shows the
                // tips; 60% selects the same image but hides them.
                int strengthPercent = WifiResultsUtil.getSignalPercent(property.rssi);
                String strengthText = strengthPercent + "%";
                String hint = SkinResourcesUtils.resolveString("adddevice_Current_Wi_Fi_strength_of_device___");
                strengthTipText.setText(String.format(hint, strengthText));

                if (strengthPercent <= 33) {
                    strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_003_default_an);
                } else if (strengthPercent <= 66) {
                    strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_004_default_an);
                } else {
                    strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_005_default_an);
                }

                // show the weak Wi-Fi tips only at or below half strength
                if (strengthPercent <= 50) {
                    weakWifiTipText.setVisibility(View.VISIBLE);
                } else {
                    weakWifiTipText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
            }
        });
    }

    @Override
    public void setListeners() {
        // Both this button and the navigation bar's next action end in `onNext`.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    @Override
    public void applyTheme() {
        // Only the alternate layout is themed: it gets its own hint text, hint image, page and
        // bottom-bar colours, and a tinted button.
        if (AppConfig.useAlternateLayout) {
            hintText.setText(SkinResourcesUtils.resolveString("adddevice____has_successfully_connected_"));
            ImageView imgHint = (ImageView) rootView.findViewById(R.id.img_hint);
            // A skin drawable lookup can return null, so the image is replaced only when both the
            // drawable and the view exist.
            Drawable imgDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_006");
            if (imgDrawable != null && imgHint != null) {
                imgHint.setImageDrawable(imgDrawable);
            }
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.bottomBarColor);

            // The button background is wrapped and, when a normal/pressed colour list can be
            // built, tinted with it. Otherwise the untinted wrapped drawable is used, sized to the
            // source drawable's minimum width and height.
            Drawable src = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            Drawable draw = SkinResourcesUtils.wrapDrawable(src);
            ColorStateList cs = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
            if (cs != null) {
                draw = SkinResourcesUtils.tintDrawableWithList(draw, cs);
            }
            if (draw != null && nextButton != null) {
                draw.setBounds(0, 0, src.getMinimumWidth(), src.getMinimumHeight());
                nextButton.setBackground(draw);
                nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrevious() {
        // Going back from this page ends the whole add-device activity instead of returning to an
        // earlier step.
        super.onPrevious();
        if (getActivity() != null ) {
            getActivity().finish();
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // Unlike `initViews`, this path tolerates a null current device by doing nothing.
        final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
        if (deviceItem == null)
            return;

        if (deviceItem.name.trim().length() ==  0 || deviceItem.name.equals(deviceItem.ssidName)) {
            // The device is handed over through the static `AliasSettingActivity.currentDevice`,
            // wrapped with the "upnp" tag, before the activity starts. Request code 1 is the one
            // `onActivityResult` checks.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
            return;
        } else {
            // A named device takes its next step from the application-wide `selectedDevice`, not
            // from the activity's current device. A non-empty Alexa version leads to the Amazon
            // check; an empty one finishes the activity; a null selection leaves the page as it
            // is.
            final DeviceItem selectDevice = WAApplication.instance.selectedDevice;
            if (selectDevice != null) {
                LogsUtil.logVerbose(logTag, "deviceItem.Name: " + selectDevice.name + "   " + selectDevice.deviceProperty.alexaVersion);
                if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.deviceProperty.alexaVersion)) {
                    requestAmazonLogin(selectDevice);
                } else {
                    getActivity().finish();
                }
            }
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 with result code 2 continues the flow. Any other combination,
        // including a cancelled alias screen, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();

            if (deviceItem != null) {
                // "Alexa" is tested first, so a result carrying both extras goes to the Amazon
                // check. A result with neither extra finishes the activity.
                if (intent.hasExtra("Alexa")) {
                    requestAmazonLogin(deviceItem);
                } else if (intent.hasExtra("DUEROS")) {
                    requestDuerosLogin(deviceItem);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    private void requestDuerosLogin(final DeviceItem deviceItem) {
        // The loading dialog is also hidden by a delayed post after 20000 ms (20 s), so it closes
        // even if no callback ever arrives. The success and error callbacks hide it sooner.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("BLE_Please_wait"));

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000L);

            DuerosRequestAction.getUserInfo(deviceItem, "ALEXA", new DuerosRequestAction.ILoginCallback() {

                @Override
                public void onSuccess(final DuerosLoginInfo info) {
                    // Building and swapping the fragment is posted onto `handler` rather than done
                    // directly inside the callback.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragDuerosReadyInfo rdyInfo = new FragDuerosReadyInfo();
                            DuerosDataInfo data = new DuerosDataInfo(1);
                            data.deviceItem = deviceItem;
                            // The ready page receives the add-flow container id
                            // `R.id.vlink_add_frame` as its `tabIndex`.
                            data.tabIndex = R.id.vlink_add_frame;
                            rdyInfo.setDataInfo(data);

                            // Only status "login" marks the user as logged in. "not login" and any
                            // other status leave it false, so the ready page opens in every
                            // success case.
                            boolean loggedIn = false;
                            if (info.status.equals("login")) {
                                loggedIn = true;
                            } else if (info.status.equals("not login")) {
                                loggedIn = false;
                            }
                            rdyInfo.setLoggedIn(loggedIn);

                            if (rdyInfo != null && getActivity()!= null) {
                                ((LinkDeviceAddActivity) getActivity()).replaceFragment(rdyInfo, false);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int errorType, final Exception e) {
                    // On error the user gets a failure toast and stays on this page, with no
                    // navigation.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                }
            });
        }
    }

    private void requestAmazonLogin(final DeviceItem deviceItem) {
        // Unlike the DuerOS path, no loading dialog is shown while this request runs.
        AmazonRequestAction.getUserInfo(deviceItem, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
            @Override
            public void onSuccess(final AmazonLoginInfo info) {
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact statuses "login" and "not login" open the ready page. Any
                        // other status posts a runnable that does nothing, so the user stays here.
                        if (info.status.equals("login")) {
                            showAmazonReadyPage(deviceItem, true);    // 已登录
                        } else if (info.status.equals("not login")) {
                            showAmazonReadyPage(deviceItem, false);   // 未登录
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorType, final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed check still advances the flow: the ready page opens as not
                        // logged in, alongside a failure toast.
                        showAmazonReadyPage(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                    }
                });
            }
        });
    }

    private void showAmazonReadyPage(DeviceItem deviceItem, boolean loggedIn) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        // `DataInfo.type` carries the same add-flow container id that the DuerOS path passes as
        // `tabIndex`.
        data.type = R.id.vlink_add_frame;
        frag.setDeviceInfo(data);
        frag.setLoggedIn(loggedIn);
        frag.setInLinkFlow(true);
        // If the fragment is no longer attached to an activity, the page swap is skipped.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
        }
    }
}
