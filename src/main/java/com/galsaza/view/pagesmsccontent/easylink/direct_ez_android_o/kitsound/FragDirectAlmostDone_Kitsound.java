/*
 * Runs the last step of direct device setup. Once the view is built, it spins a loading image and
 * sends the selected access point and a password string to the selected device's IP through
 * ApcliConfigAction. If that request succeeds, a WifiStatusThread polls every 2.5 seconds. Each
 * poll compares the phone's current SSID with the chosen AP and then looks the device up by uuid
 * in WAUpnpDeviceManager. All view changes from that thread are posted through the main-looper
 * handler. The outcome moves LinkDeviceAddActivity to its success or failure step, and
 * onDestroyView clears the thread's loop flag so polling stops.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

/**
 * Sends the AP configuration to the device, then checks Wi-Fi connectivity.
 * Shows retry UI while not connected, success screen once the device is online.
 */
public class FragDirectAlmostDone_Kitsound extends FragEasyLinkBackBase implements IInitView {
    /**
     * Inflated once and then reused on later onCreateView calls, while initViews still runs each
     * time and so restarts the connect flow.
     */
    private View rootView = null;
    private Button cancelButton, retryButton, cancelSetupButton;
    private TextView hintText, connectingText;
    TextView labelView;
    ImageView loadingImage, iconImage;
    /**
     * Bound to the main looper so that runnables posted from WifiStatusThread touch views on the
     * UI thread; only post is used with it here.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Taken from the application instance rather than the fragment, so it is available before the
     * fragment is attached; it supplies the second paragraph of the hint text.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_kitsound, null);
        // Must be set before initViews, because initViews starts the request whose error callback
        // reaches the UI thread through this field.
        activity = getActivity();
        // initViews runs first because setClickListeners and applyTheme dereference the views it
        // looks up.
        initViews();
        setClickListeners();
        applyTheme();
        return rootView;
    }

    private Activity activity;

    @Override
    public void initViews() {
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelSetupButton = (Button) rootView.findViewById(R.id.cancel_setup);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        labelView = (TextView) rootView.findViewById(R.id.tv_label0);
        // The label view is optional in the layout, so it is null-checked, unlike the buttons.
        if (labelView != null)
            labelView.setText(SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

        // With next and previous hidden, the user can leave this step only through the cancel,
        // retry and cancel-setup buttons.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_CONNECTING"));
        cancelButton.setText(SkinResourcesUtils.resolveString(SkinResourcesUtils.resolveString("adddevice_Cancel")));
        retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Retry"));
        cancelSetupButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        FontUtil.setTextWithStyle(connectingText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), 0);

        setupHintText();
        startConnectFlow();
    }

    /**
     * Fills a format template with the device SSID, the Wi-Fi settings link label and the hex form
     * of the selected AP's ssid bytes. It then appends a retry paragraph and turns the label's
     * text into a link to the system Wi-Fi settings.
     */
    private void setupHintText() {
        if (hintText == null) {
            return;
        }
        String template = SkinResourcesUtils.resolveString("kitsound_can_not_find_your_speaker_please_go_to_your_wifi_setting");
        String wifiName = LinkDeviceAddActivity.deviceSsid;
        String wifitoButton = SkinResourcesUtils.resolveString("kitousnd_wifi_settings");
        // Stays empty when no AP is selected, so the template's third argument is an empty string.
        String bssid = "";
        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            bssid = ByteIntConverter.toHexString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        }
        // Html.fromHtml turns the two br tags into line breaks; only its plain text is kept below,
        // so any other markup styling is dropped.
        CharSequence sps = Html.fromHtml(String.format(template, wifiName, wifitoButton, bssid) + "<br><br>"
                + resources.getString(R.string.kitsound_or_retry_if_your_have_given_an_incorrect_password));
        // Finds the first occurrence in the plain text. For example, if the label starts at index
        // 12, the span covers 12 to 12 plus its length. A result of -1 (absent) or 0 adds no link.
        int startsAt = sps.toString().indexOf(wifitoButton);
        SpannableString sp = new SpannableString(sps.toString());
        if (startsAt > 0) {
            sp.setSpan((new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.linkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }), startsAt, startsAt + wifitoButton.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        hintText.setText(sp);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // keeps it from painting a background on the tapped link.
        hintText.setHighlightColor(Color.TRANSPARENT);
        hintText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void setClickListeners() {
        // Cancel setup hands off to the base class's returnToSearch. Cancel and retry both send
        // the activity back to the device-selection step.
        cancelSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToSearch();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);

            }
        });
    }

    @Override
    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Colors the header and title from GlobalUIConfig. GlobalConstant.useColorBackground chooses
     * between a solid background color and the launch image.
     */
    private void applyThemeColors() {
        if (hintText != null) hintText.setTextColor(GlobalUIConfig.textColor);
        if (connectingText != null) connectingText.setTextColor(GlobalUIConfig.textColor);
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.headerBackgroundColor));
        setTitleColor(rootView, GlobalUIConfig.titleColor);
        if (GlobalConstant.useColorBackground) {
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }
        // One tinted drawable with normal and pressed colors is set on both cancel and retry;
        // cancelSetupButton keeps its layout background.
        Drawable drawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));
        cancelButton.setBackground(drawable);
        retryButton.setBackground(drawable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set in startConnectFlow and read by connectAp for the request IP and by the status thread
     * for the uuid lookup.
     */
    DeviceItem deviceItem = null;
    WifiStatusThread statusThread = null;

    private void startConnectFlow() {
        deviceItem = WAApplication.instance.selectedDevice;
        // With no selected device, no animation runs and no request is sent, so the view stays in
        // its initial layout state.
        if (deviceItem == null) return;
        // Rotates about the image's center. At 3000 ms per turn with a linear interpolator, the
        // speed is constant, and a repeat count of Integer.MAX_VALUE keeps it turning.
        RotateAnimation rotate = new RotateAnimation(
                0f,
                360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setRepeatMode(RotateAnimation.INFINITE);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(rotate);

        // The activity's wifiName field is passed as the pwd argument of connectAp.
        connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);

    }

    /**
     * Logs the hex SSID, then sends the AP configuration to deviceItem.ip. Success starts the
     * polling thread; an error jumps straight to the failure step.
     */
    private void connectAp(final ApScanItem scanItem, String pwd) {
        String tartgetSSID = ByteIntConverter.toHexString(scanItem.ssid);
        LogsUtil.logVerbose("DIRECT-LINK", (" FragDirectAlmostDone_Kitsound  connectAp--- deviceName " + deviceItem.name + ", tartgetSSID = " + tartgetSSID));
        ApcliConfigAction.connectAp(deviceItem.ip, scanItem, pwd, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                super.onSuccess2(o);
                LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  ApcliConfigAction.connectAp onSuccess");
                // Guards against a second status thread if the success callback fires again; the
                // thread is started at most once per view.
                if (statusThread == null) {
                    statusThread = new WifiStatusThread();
                    statusThread.start();
                }
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                LogsUtil.logVerbose("DIRECT-LINK", (" FragDirectAlmostDone_Kitsound  ApcliConfigAction.connectAp onFailure:" + e.getLocalizedMessage()));
                // linkSucceeded is reset before the getActivity check, so the flag becomes false
                // even when the fragment is already detached and no navigation happens.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinkDeviceAddActivity.linkSucceeded = false;
                        if (getActivity() == null) return;
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);

                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound onDestroyView");
        // Clearing the flag ends the loop only after the current sleep and iteration. Nulling the
        // reference lets a later successful request start a new thread.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }

    }

    /**
     * Polls phone Wi-Fi and device presence off the UI thread until it succeeds, times out or is
     * stopped.
     */
    class WifiStatusThread extends Thread {
        /**
         * Loop flag cleared by setRunning(false) from onDestroyView or by the thread itself once
         * the device is found.
         */
        private boolean camenaActive = true;

        public void setRunning(boolean running) {
            camenaActive = running;
        }

        @Override
        public void run() {
            // Reads the static selection when the thread starts; with none, it exits before
            // shutdownDlnaServices is called.
            ApScanItem scanItem = LinkDeviceAddActivity.selectedApScanItem;
            if (scanItem == null) {
                return;
            }
            WAApplication.shutdownDlnaServices();

            // Decodes the stored ssid bytes into the network name that each poll compares against.
            String tartgetSSID = ByteIntConverter.hexToString(scanItem.ssid);

            // A value of -1 means the phone has not yet been seen on the target network. The
            // 60-second timeout clock starts only at the first match, not when the thread starts.
            long t_start = -1;
            try {
                // Together with the sleep at the top of the loop, the first check happens about 5
                // seconds after start.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (camenaActive) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Because this check comes before the SSID comparison, the clock keeps running
                // even if the phone drops off the target network. For example, with a first match
                // at 10 s, the failure step is posted on the first poll after 70 s. While the
                // phone never joins, polling continues until the flag is cleared.
                if (t_start > 0 && System.currentTimeMillis() - t_start > (60 * 1000)) {
                    // If the fragment is detached, the thread still returns but posts no
                    // navigation.
                    if (getActivity() != null) {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread---    timeout 60s");
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                            }
                        });
                    }
                    return;
                }
                WifiInfo info = WifiResultsUtil.getConnectionInfo();
                String connwifi = WAApplication.stripQuotes(info.getSSID());
                // The target is the selected AP's name decoded from its hex ssid, compared with the
                // phone's current SSID after quotes are stripped; any mismatch, including an empty
                // SSID, counts as not connected.
                if (!tartgetSSID.equals(connwifi)) {
                    // Not connected yet
                    LogsUtil.logVerbose("DIRECT-LINK", (" FragDirectAlmostDone_Kitsound  WifiStatusThread--- not connected to " + tartgetSSID));
                    // Shows the hint, retry and cancel-setup controls while the phone is on
                    // another network.
                    updateConnectingView(false);
                    continue;
                }
                if (t_start < 0) {
                    t_start = System.currentTimeMillis();
                }
                // Shows the connecting text with only the cancel button while the device is not
                // yet found.
                updateConnectingView(true);
                LogsUtil.logVerbose("DIRECT-LINK", (" FragDirectAlmostDone_Kitsound  WifiStatusThread--- connected to wifi: " + connwifi + "  pass " + (System.currentTimeMillis() - t_start) + "ms"));
                // Looks up the device chosen at the start by uuid. A hit updates the app-wide
                // selected device and the activity's current device before success is posted.
                DeviceItem deviceF = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                if (deviceF != null) {
                    LogsUtil.logVerbose("DIRECT-LINK", (" FragDirectAlmostDone_Kitsound  WifiStatusThread--- device online success: " + deviceF.ssidName + "   ip:" + deviceF.ip));
                    WAApplication.instance.selectedDevice = deviceF;
                    Activity currentActivity = getActivity();
                    if (currentActivity != null) {
                        ((LinkDeviceAddActivity) currentActivity).setCurrentDevice(deviceF);
                    }
                    // Clearing the flag before posting ends the loop after this pass, so the
                    // "finished" log line runs.
                    camenaActive = false;
                    postConnectSuccess();

                } else {
                    LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound WifiStatusThread--- device not online, go on...");
                }
            }
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
        }

        /**
         * Posts on every poll, even when the state is unchanged. The true and false branches show
         * mutually exclusive sets of controls.
         */
        private void updateConnectingView(final boolean isConnectingAp) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isConnectingAp) {
                        connectingText.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                        cancelSetupButton.setVisibility(View.INVISIBLE);
                    } else {
                        connectingText.setVisibility(View.INVISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        cancelSetupButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread and proceeds only if the host is a LinkDeviceAddActivity. It sets
     * linkSucceeded to true before moving to the success step.
     */
    private void postConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;

                if (getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.linkSucceeded = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }
}
