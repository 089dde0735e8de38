/*
 * Guides the phone onto the Wi-Fi network named by the scanned access point, then waits for the
 * device being set up to appear and moves the link flow to its direct-success or direct-failed
 * step. A java.util.Timer checks the phone's current SSID once a second and hands all view changes
 * to a main-looper Handler. When the phone is on the target network, it swaps the hint layout for
 * a loading layout and starts a 45 s CountDownTimer. Each tick of that countdown looks the device
 * up by UPnP UUID, or else queries its properties by address. The static
 * LinkDeviceAddActivity.isWifiConnected flag keeps success from being reported twice.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkNewPhoneConnectRouterZolo extends FragEasyLinkBackBase implements IInitView {

    private final String logTag = "FragEasyLinkNewPhoneConnectRouterZolo ";
    /**
     * Inflated only on the first onCreateView and kept afterwards, so a recreated view reuses the
     * same widget tree and initViews rebinds to the same widgets.
     */
    private View rootView = null;

    private ImageView imgLogo;
    private ImageView imgNetworkStatus;
    private TextView txtWifiHint;
    private TextView txtCancel;
    private Button btnWifiSettings;

    /**
     * Must be set through setScanItem before the view is created, because applyThemeColors reads
     * its ssid without a null check on scanItem.
     */
    private ApScanItem scanItem;
    /**
     * Decoded network name, shown in the hint and compared with the phone's current SSID on every
     * poll. It is set in setupTheme during onCreateView, before onResume starts polling.
     */
    private String targetSsid;

    private RelativeLayout layoutContent;
    private RelativeLayout layoutLoading;

    /**
     * Key looked up in WAUpnpDeviceManager on every countdown tick, so it should be set before the
     * countdown can start.
     */
    private String upnpUuid = "";

    public void setUpnpUuid(String upnpUuid) {
        this.upnpUuid = upnpUuid;
    }

    private Timer searchTimer;
    /**
     * True while timeoutTimer is running. It is changed only on the main thread, inside handler
     * posts and in onDestroyView.
     */
    private boolean isSearching;

    public FragEasyLinkNewPhoneConnectRouterZolo() {

    }

    public void setScanItem(ApScanItem scanItem) {
        this.scanItem = scanItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_phone_connect_wifi, null);
        }
        // initViews must run first because setListeners and setupTheme dereference the views it
        // binds; setupTheme also derives targetSsid.
        initViews();
        setListeners();
        setupTheme();
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setupNavigation(rootView);
        return rootView;
    }

    /**
     * Starts true. onPause clears it so that a poll seeing the target network does not show the
     * loading layout or start the countdown while the fragment is paused.
     */
    private boolean isResumed = true;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A new poll timer is created on every resume; onPause does not cancel the previous one,
        // starting the new one does, as do onDestroyView and the device-found paths.
        startWifiCheckTimer();
    }

    @Override
    public void initViews() {
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
        imgLogo = rootView.findViewById(R.id.img1);
        imgNetworkStatus = rootView.findViewById(R.id.img_network_status);
        txtWifiHint = rootView.findViewById(R.id.txt_dev_setting_wifi);
        txtCancel = rootView.findViewById(R.id.cancel_all);
        btnWifiSettings = rootView.findViewById(R.id.setting_wifi);

        layoutContent = rootView.findViewById(R.id.content);
        layoutLoading = rootView.findViewById(R.id.content_loading);

        layoutContent.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);

        imgLogo.setImageDrawable(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_006"));

        imgNetworkStatus.setImageDrawable(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_004"));

        txtCancel.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));

        btnWifiSettings.setText(SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));

        // Resets the shared success flag so that a success from an earlier attempt does not block
        // this one; the countdown only navigates while the flag is false.
        LinkDeviceAddActivity.isWifiConnected = false;
    }

    @Override
    public void setListeners() {
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToSearch();
            }
        });

        txtWifiHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The user joins the target network by hand in system settings, and the poll timer
                // notices the change on return.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        btnWifiSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    public void setupTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        applyTheme(rootView);
        txtCancel.setTextColor(GlobalUIConfig.linkTextColor);

        // The button background is tinted with the normal and pressed colours. It is applied only
        // when the drawable loaded and the button exists.
        Drawable buttonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable wrapDrawable = SkinResourcesUtils.wrapDrawable(buttonBackground);

        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnBgNormalColor, GlobalUIConfig.btnBgPressedColor);

        if (colorStateList != null) {
            wrapDrawable = SkinResourcesUtils.tintDrawableWithList(wrapDrawable, colorStateList);
        }

        if (buttonBackground != null && btnWifiSettings != null) {
            btnWifiSettings.setBackground(wrapDrawable);
            btnWifiSettings.setTextColor(GlobalUIConfig.btnTextColor);
        }

        // The scanned ssid is held in hex form and decoded here. A missing or empty ssid is passed
        // on as an empty string.
        targetSsid = ByteIntConverter.hexToString(StringUtils.isEmpty(scanItem.ssid) ? "" : scanItem.ssid);
        txtWifiHint.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Please_go_to_your_Wi_Fi_Settings_to_connect_your_mobile_device_to___"), targetSsid));
        int startIndex = txtWifiHint.getText().toString().indexOf(targetSsid);
        SpannableString spannableString = new SpannableString(txtWifiHint.getText().toString());
        // The span runs from the SSID's position to one before the end, leaving the last character
        // plain. For instance, if the formatted text were "Join Home5G." (length 12), the span
        // covers indexes 5 to 11, underlining "Home5G" but not the full stop. Its onClick does
        // nothing, so the span only styles the text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(GlobalUIConfig.linkTextColor);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {


            }
        }, startIndex, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtWifiHint.setText(spannableString);
    }

    /**
     * Main-looper handler with default message handling. It is used only through post and
     * postDelayed, to move work from the Timer thread onto the UI thread and to delay the success
     * step.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    private final int tickIntervalMs = 3000;
    private final int timeoutMs = 45000;
    /**
     * Runs for 45000 ms with a tick every 3000 ms, so about 15 device lookups happen before
     * onFinish. It is created once per fragment instance and reused by every cancel and start.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(timeoutMs, tickIntervalMs) {

        @Override
        public void onTick(long millisUntilFinished) {
            LogsUtil.log("DIRECT-LINK", logTag + "searchDeviceTimer 倒计时还剩：" + millisUntilFinished);
            // Once the fragment is detached, ticks do nothing.
            if (getActivity() == null) {
                return;
            }
            if (getActivity() != null) {
                LogsUtil.log("DIRECT-LINK", logTag + "searchDeviceTimer 通过UPNP_UUID检查设备上线");
                // A non-null result means the device has been discovered over UPnP under the
                // expected UUID.
                DeviceItem mSelectDevice = WAUpnpDeviceManager.getInstance().getDevice(upnpUuid);
                LogsUtil.log("DIRECT-LINK", logTag + "searchDeviceTimer UpnpUuid：" + upnpUuid);
                LogsUtil.log("DIRECT-LINK", logTag + "searchDeviceTimer 是否找到设备：" + (mSelectDevice == null ? "没有找到" : mSelectDevice.ssidName));

                if (mSelectDevice != null) {
                    WAApplication.instance.selectedDevice = mSelectDevice;
                    // The flag check stops a second navigation when a registry hit and a pending
                    // property response both arrive.
                    if (getActivity() != null && !LinkDeviceAddActivity.isWifiConnected) {
                        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(mSelectDevice);

                        // 关闭定时器
                        if (searchTimer != null) {
                            searchTimer.cancel();
                        }
                        LogsUtil.log("DIRECT-LINK", logTag + "直连成功");
                        LinkDeviceAddActivity.isWifiConnected = true;
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                        // Cancelling here stops further ticks, so no later lookup or onFinish runs
                        // after success.
                        timeoutTimer.cancel();
                    }
                } else {
                    // The fallback needs the address kept in LinkDeviceAddActivity.devicePassword.
                    // If it is empty, this tick ends and the next tick retries the registry.
                    if (StringUtils.isEmpty(LinkDeviceAddActivity.devicePassword)) {
                        return;
                    }
                    LogsUtil.log("DIRECT-LINK", logTag + "通过UPNP_UUID检查不到设备，换从getStatusEx查询获取到的IP:" + LinkDeviceAddActivity.devicePassword);
                    // The request is asynchronous, so its response may arrive after later ticks
                    // have fired or after detachment; that is why the activity and the flag are
                    // checked again inside.
                    DeviceSettingAction.getDevicePropertyExByIp(LinkDeviceAddActivity.devicePassword, new DeviceSettingAction.IDevicePropertyRequest() {
                        @Override
                        public void onDevicePropertyLoaded(String ip, DeviceProperty deviceProperty) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (getActivity() != null && !LinkDeviceAddActivity.isWifiConnected) {
                                // A response is accepted only when both ssid and upnpUuid are
                                // non-empty. Otherwise it is ignored and the next tick tries
                                // again.
                                if (deviceProperty != null && !StringUtils.isEmpty(deviceProperty.ssid) && !StringUtils.isEmpty(deviceProperty.upnpUuid)) {
                                    LogsUtil.log("DIRECT-LINK", logTag + " 从getStatusEx查询成功，name:" + deviceProperty.deviceName + "ssid:" + deviceProperty.ssid + "upnpuuid:" + deviceProperty.upnpUuid);
                                    DeviceItem mSelectDevice = new DeviceItem();
                                    mSelectDevice.deviceProperty = deviceProperty;
                                    mSelectDevice.name = deviceProperty.deviceName;
                                    mSelectDevice.ssidName = deviceProperty.ssid;
                                    mSelectDevice.uuid = deviceProperty.upnpUuid;
                                    // The device address comes from the response's apcli0Address
                                    // rather than the address that was queried.
                                    mSelectDevice.ip = deviceProperty.apcli0Address;
                                    mSelectDevice.pendingSlave = "master";
                                    mSelectDevice.deviceModel = deviceProperty.project;
                                    WAApplication.instance.selectedDevice = mSelectDevice;
                                    ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(mSelectDevice);

                                    if (searchTimer != null) {
                                        searchTimer.cancel();
                                    }
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                    }
                                    LinkDeviceAddActivity.isWifiConnected = true;
                                    LogsUtil.log("DIRECT-LINK", logTag + "直连成功");
                                    // The success step is entered 2 s later, unless the fragment
                                    // has been detached by then.
                                    handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                                                }
                                            }
                                            , 2000);

                                }
                            } else {
                                return;
                            }
                        }

                        @Override
                        public void onDevicePropertyError(Throwable error) {
                            // Failures are only logged. The countdown keeps running, and the next
                            // tick queries again until onFinish.
                            LogsUtil.log("DIRECT-LINK", logTag + "根据IP查询getStatusEx失败: " + error.getMessage());
                        }
                    });
                }
            }
        }

        @Override
        public void onFinish() {
            // Posted to the main thread. It stops the poll so the countdown cannot be restarted,
            // clears the success flag and switches to the failed step.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    LogsUtil.log("DIRECT-LINK", "超时，直连失败");
                    LinkDeviceAddActivity.isWifiConnected = false;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                    timeoutTimer.cancel();
                }
            });
        }
    };

    /**
     * Does nothing unless the fragment is attached and visible. It replaces any earlier poll timer
     * and schedules checks after 1 s and then every 1 s, on the Timer's background thread.
     */
    private void startWifiCheckTimer() {
        if (getActivity() != null) {
            if (isVisible()) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Re-checked on every run because the task outlives detachment until its
                        // timer is cancelled.
                        if (getActivity() != null && isAdded()) {
                            LogsUtil.log("DIRECT-LINK", logTag + "正在判断是否在目标路由器上");
                            // When the phone leaves the target network mid-search, the hint layout
                            // returns and the countdown is cancelled. Rejoining the network later
                            // starts it again from the full 45 s.
                            if (!WifiConnector.isConnectedToSsid(getActivity().getApplication(), targetSsid)) {
                                LogsUtil.log("DIRECT-LINK", logTag + "未连接到目标路由器上:" + targetSsid);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
                                        layoutContent.setVisibility(View.VISIBLE);
                                        layoutLoading.setVisibility(View.GONE);

                                        if (timeoutTimer != null && isSearching) {
                                            LogsUtil.log("DIRECT-LINK", logTag + "取消搜索设备");
                                            isSearching = false;
                                            timeoutTimer.cancel();
                                        }
                                    }
                                });
                            } else {
                                LogsUtil.log("DIRECT-LINK", logTag + "已连接到目标路由器上:" + targetSsid);
                                // Only the join-detected path is gated on resume. The
                                // not-connected path above still updates the views while the
                                // fragment is paused.
                                if (isResumed) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Waiting").toUpperCase());
                                                layoutContent.setVisibility(View.GONE);
                                                layoutLoading.setVisibility(View.VISIBLE);

                                                // 开始判断上线
                                                if (timeoutTimer != null && !isSearching) {
                                                    // Because the poll fires every second, isSearching
                                                    // keeps the toast and the countdown from restarting
                                                    // on each poll while the phone stays on the network.
                                                    LogsUtil.log("DIRECT-LINK", logTag + "开始搜索设备");
                                                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Connected_to") + " " + targetSsid);
                                                    isSearching = true;
                                                    timeoutTimer.start();
                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, 1000, 1000);
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared before super so that the poll stops entering the search state from this point
        // on.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // Resetting isSearching lets a recreated view start a fresh countdown on its first
            // poll that sees the target network.
            isSearching = false;
        }
    }
}
