/*
 * Shows a spinning loader while the selected device is given router settings and the phone follows
 * it onto the router. startLoadingAnimation, called from initViews, calls connectAp, which sends
 * the chosen ApScanItem and the activity's wifiName, passed as pwd, to the device's IP through
 * ApcliConfigAction. On success it waits three seconds, shuts down DLNA services and runs a
 * WiFiSwitch that reports when the device comes online. Success stores the session id and device
 * on LinkDeviceAddActivity and moves to the success step; failures move to the failed step.
 * connectResultHandler serves the separate WifiConnector path started by ConnectRunnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WiFiSwitch;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

import java.util.Timer;

public class FragDirectAlmostDone extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;
    /**
     * Captured in onCreateView and used by the connectAp error callback to run its step change on
     * the UI thread.
     */
    private Activity activity;

    ImageView loadingView;
    private Timer timer;
    RelativeLayout hintLayout;
    ImageView iconView;
    private TextView labelText;
    private TextView connectTipText;

    private LocalWifiPwd localWifiPwd;
    /**
     * Created in onCreate with the activity; ConnectRunnable configures and drives it from outside
     * this class.
     */
    WifiConnector wifiConnector;
    /**
     * Bound to the main looper, so every runnable posted from the connection callbacks runs on the
     * UI thread; ConnectRunnable clears its queue.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Taken from the application instance when the field is initialised, so it does not need the
     * fragment to be attached.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiConnector = new WifiConnector(getActivity());
        localWifiPwd = new LocalWifiPwd(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused if onCreateView runs again, but initViews still runs, which
        // restarts the animation and the connection.
        if (rootView == null) rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        activity = getActivity();
        initViews();
        bindListeners();
        initUi();
        return rootView;
    }

    public void initViews() {
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.vrelayout_hint);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        connectTipText = (TextView) rootView.findViewById(R.id.connect_tip);
        loadingView = (ImageView) rootView.findViewById(R.id.anim_load);
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_almost_done").toUpperCase());
        // Also starts the connection flow, so the views must be looked up before this call.
        startLoadingAnimation();
    }

    public void bindListeners() {

    }

    public void initUi() {
        applyTheme();
        FontUtil.setTextWithStyle(labelText, SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"), Typeface.NORMAL);
        FontUtil.setTextWithStyle(connectTipText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), Typeface.NORMAL);
    }

    public void applyTheme() {
        if (labelText != null) {
            labelText.setTextColor(GlobalUIConfig.contentTextColor);
        }
        if (connectTipText != null) {
            connectTipText.setTextColor(GlobalUIConfig.hintTextColor);
        }
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.backgroundColor));
        setTitleColor(rootView, GlobalUIConfig.titleTextColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any pending hideRunnable; ConnectRunnable removes it as well.
        handler.removeCallbacks(hideRunnable);
    }

    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
        }

    };

    private void startLoadingAnimation() {
        // Rotates one full turn around the view's center; with linear interpolation and a 3000 ms
        // duration the loader turns at a steady one revolution per three seconds, repeated up to
        // Integer.MAX_VALUE times.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(-1);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(rotate);
        // Needs the host to be LinkDeviceAddActivity and its static selectedApScanItem to have
        // been set by an earlier step.
        connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    private void connectAp(final ApScanItem apItem, final String pwd) {
        // The ssid field holds hex, so it is decoded before logging.
        final String targetSSID = ByteIntConverter.hexToString(apItem.ssid);
        LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  connectAp--- deviceName "
                + WAApplication.instance.selectedDevice.name + ", targetSSID = " + targetSSID);
        ApcliConfigAction.connectAp(WAApplication.instance.selectedDevice.ip, apItem, pwd, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                super.onSuccess2(result);
                LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  ApcliConfigAction.connectAp onSuccess");
                // After the device accepts the settings, the next step waits three seconds on the
                // main thread before DLNA services are shut down and the phone switches networks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.shutdownDlnaServices();
                        connectPhoneToRouter(WAApplication.instance.selectedDevice.uuid, apItem, pwd);
                    }
                }, 3000);
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  ApcliConfigAction.connectAp onFailure");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the shared static flag before moving to the failed step; the step
                        // change is skipped if the fragment is detached.
                        LinkDeviceAddActivity.isWifiConnected = false;
                        if (getActivity() != null) ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    }
                });
            }
        });
    }

    /**
     * Connect phone to router
     */
    private void connectPhoneToRouter(final String wifiSSID, final ApScanItem apItem, final String pwd) {
        // Decoded router name that WiFiSwitch receives as its target.
        final String targetSSID = ByteIntConverter.hexToString(apItem.ssid);
        LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- apitemSSID = " + targetSSID);
        WiFiSwitch.OnConnectAPListener lis = new WiFiSwitch.OnConnectAPListener() {
            @Override
            public void onDeviceOnline(final DeviceItem device) {
                // Waits one second after the device is reported online before updating the
                // activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onSuccess device = " + device.ssidName);
                        // The instanceof test guards the casts below and skips the whole update
                        // once the fragment has detached.
                        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(pwd);
                            ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(device);
                            // The static flag is set to true only on this success path.
                            LinkDeviceAddActivity.isWifiConnected = true;
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                            handler.removeCallbacks(this);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onConnectFailed() {
                LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onFailed");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    }
                });
            }
        };
        // wifiSSID here carries the selected device's uuid, as passed by connectAp; targetSSID is
        // the decoded router name.
        WiFiSwitch manager = new WiFiSwitch(WAApplication.instance, wifiSSID, targetSSID, pwd, lis);
        manager.start();
    }

    /**
     * Result callbacks for the WifiConnector path that ConnectRunnable starts; onFailure and
     * onNotFound clear isWifiConnected and, while the fragment is attached, move to the failed
     * step.
     */
    WifiConnector.IConfigResultHandle connectResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onFailure(DeviceItem connectedDevice) {
            LinkDeviceAddActivity.isWifiConnected = false;
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }

        @Override
        public void onSuccess(DeviceItem connectedDevice) {
            if (getActivity() != null) {
                LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connected: " + connectedDevice.ssidName);
                LinkDeviceAddActivity.isWifiConnected = false;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }

        @Override
        public void onNotFound(DeviceItem connectedDevice) {
            LogsUtil.logVerbose("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connectRejected");
            LinkDeviceAddActivity.isWifiConnected = false;
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }
    };
}
