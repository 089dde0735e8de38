/*
 * Shows a spinning loader while the speaker joins the chosen network, and polls in the background
 * until it is online. The view setup starts the animation and a single polling thread, but only
 * when a device is selected. The thread looks up that device by uuid every 2.5 s and logs its
 * status. When the device reports `netStatus` 2, it stores the device and posts the success step.
 * If 60 s pass from the first poll without that status, it posts the failure step instead.
 * Destroying the view clears the thread's running flag so polling stops.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * Android O Direct Link connecting page.
 *
 * Shows a spinning loader while the speaker joins the selected network.
 * Checks every 2.5s whether the device is online with netstat 2; moves to the
 * success step when it is, and to the failure step after a 60s timeout.
 */
public class FragDirectResearch_Android_O extends FragDirectLinkBase implements IInitView {

    TextView statusText;
    private View rootView = null;
    ImageView loadingAnim;
    private TextView connectingText;
    ImageView iconView;
    private TextView labelText;
    private Activity hostActivity;
    Resources resources = WAApplication.instance.getResources();

    /**
     * Bound to the main looper, so the step changes the polling thread posts run on the UI thread.
     * Only `post` is used, and `handleMessage` adds nothing.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    DeviceItem selectedDevice = null;
    WifiStatusThread statusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once. Setup runs on every `onCreateView`, and `startStatusThread`
        // keeps that from starting a second poller.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_research_android_o, null);
        }
        hostActivity = getActivity();
        initView();
        setListeners();
        initStyle();
        return rootView;
    }

    public void initView() {
        connectingText = rootView.findViewById(R.id.txt_connecting);
        labelText = rootView.findViewById(R.id.txt_label1);
        loadingAnim = rootView.findViewById(R.id.anim_load);

        statusText = rootView.findViewById(R.id.tv_label0);
        iconView = rootView.findViewById(R.id.iv_icon);

        if (statusText != null) {
            statusText.setText(SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_almost_done").toUpperCase());

        FontUtil.setTextWithStyle(connectingText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), 0);
        // The access point's SSID is stored as hex and converted to text before it replaces the
        // "YYYY" placeholder in the connecting label.
        String ap = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        String connectLabel = SkinResourcesUtils.resolveString("adddevice_The_speaker_is_connecting_to_network_YYYY_").replace("YYYY", ap);
        FontUtil.setTextWithStyle(labelText, connectLabel, 0);

        startLoadingAnimation();
    }

    public void setListeners() {
    }

    public void initStyle() {
        applyColors();
    }

    private void applyColors() {
        if (connectingText != null) {
            connectingText.setTextColor(GlobalUIConfig.mainTextColor);
        }
        if (labelText != null) {
            labelText.setTextColor(GlobalUIConfig.subTextColor);
        }
        applyTheme(rootView);
        if (AppConfig.useThemeColors) {
            applyHintStyle();
        }
    }

    private void applyHintStyle() {
        statusText.setTextColor(GlobalUIConfig.mainTextColor);
        RelativeLayout hintLayout = rootView.findViewById(R.id.vrelayout_hint);
        if (hintLayout != null) {
            hintLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs `WAApplication.instance.selectedDevice` to have been set earlier, for example by
     * `onDeviceFound`. Without it, neither the animation nor the polling starts, and the page
     * stays idle.
     */
    private void startLoadingAnimation() {
        selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice == null) {
            return;
        }
        // Pivot type 1 with 0.5 makes the image spin around its own centre. One linear turn takes
        // 3 s and repeats for as long as the view lives.
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotate.setRepeatMode(-1);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        loadingAnim.startAnimation(rotate);
        startStatusThread();
    }

    private void startStatusThread() {
        // Only one polling thread is started per view; onDestroyView drops the stopped one.
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }

    /**
     * Clearing the flag lets the thread exit after its current sleep and poll. Setting the field
     * to null lets a later view start a fresh poller.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O onDestroyView");
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }

    /**
     * Called from the polling thread, so the step change is posted to the main looper. It is
     * applied only if the fragment is still attached to a `LinkDeviceAddActivity`.
     */
    private void onDeviceConnected() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!(FragDirectResearch_Android_O.this.getActivity() == null) && FragDirectResearch_Android_O.this.getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.isWifiConnected = true;
                    ((LinkDeviceAddActivity) FragDirectResearch_Android_O.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }

    class WifiStatusThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean r) {
            this.running = r;
        }

        @Override
        public void run() {
            // -1 means no poll has run yet. The 60 s window starts at the first poll, which comes
            // after the first 2.5 s sleep, not when the thread starts.
            long startTime = -1;
            while (this.running) {
                try {
                    Thread.sleep(2500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Polls continue while elapsed time is at most 60 000 ms. With 2.5 s steps, polls
                // fall at 0, 2 500 … 60 000 ms, and the next check, at 62 500 ms, takes the
                // timeout branch.
                if (startTime <= 0 || System.currentTimeMillis() - startTime <= 60000) {
                    String currentSsid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }
                    long elapsed = System.currentTimeMillis() - startTime;
                    LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- connected to wifi: " + currentSsid + "  pass " + elapsed + "ms");
                    // The device is looked up again by uuid each time, because the manager's entry
                    // carries the latest `netStatus`. A null result means it has not reappeared
                    // yet, and polling goes on.
                    DeviceItem d = WAUpnpDeviceManager.getInstance().getDevice(selectedDevice.uuid);
                    if (d != null) {
                        int netStatus = d.deviceProperty.netStatus;
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- netstat: " + netStatus);
                        if (netStatus == 2) {
                            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + d.ssidName + " netstat: " + netStatus + "   ip:" + d.ip);
                            // The refreshed device replaces the app-wide selection and is handed
                            // to the activity before the success step is posted, so the next
                            // screen sees the online instance.
                            WAApplication.instance.selectedDevice = d;
                            Activity activity = FragDirectResearch_Android_O.this.getActivity();
                            if (activity != null) {
                                ((LinkDeviceAddActivity) activity).setCurrentDevice(d);
                            }
                            // The flag is cleared first, so the loop ends after this pass and
                            // success is posted only once.
                            this.running = false;
                            FragDirectResearch_Android_O.this.onDeviceConnected();
                        } else {
                            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + d.ssidName + " has not connected to internet");
                        }
                    } else {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device not online, go on...");
                    }
                } else {
                    // On timeout, the failure step is shown only while the fragment is still
                    // attached, and it is posted to the main looper from this background thread.
                    if (FragDirectResearch_Android_O.this.getActivity() != null) {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread---    timeout 60s");
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = FragDirectResearch_Android_O.this.getActivity();
                                if (activity != null) {
                                    ((LinkDeviceAddActivity) activity).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    // Returns directly, so the "finished" log after the loop runs only when the
                    // loop ends because `running` was cleared.
                    return;
                }
            }
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
        }
    }
}
