package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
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
import com.galsaza.utils.WiFiSwitch;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;
import com.calvato.WifiScanUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on FragEasyLinkBackBase for the title, prev/next visibility, navigation and theme helpers
 * it calls, and overrides onPrevious to leave two pages at once.
 */
public class FragEasyLinkNetWorkConfig extends FragEasyLinkBackBase implements IInitView {
    private Activity activity;
    private TextView tipView;
    private WifiConnector wifiConnector;
    private TextView cancelView;
    private TextView cancelAllView;
    /**
     * Must be set true through setNeedConnectRouter before onCreateView runs; connectRouter clears
     * it, so a second onCreateView on the same instance does not send connectAp again.
     */
    private boolean needConnectRouter;
    /**
     * Kept across onCreateView calls and inflated only once per instance, so the layout chosen by
     * AppConfig.isZolo is fixed at first creation.
     */
    private View rootView = null;

    /**
     * Created only by startWifiScanTimer; its task runs on the Timer's own thread, so UI work
     * there is posted through handler.
     */
    private Timer wifiScanTimer;

    /**
     * Has no message handling of its own and is used only for post and postDelayed runnables, so
     * removeCallbacksAndMessages(null) drops every pending retry at once.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };

    /*
     * WifiConnector 的结果回调：所有结果都按直连失败处理
     */
    private final WifiConnector.IConfigResultHandle configResultHandler = new WifiConnector.IConfigResultHandle() {

        // Registered on wifiConnector by connectToDevice; each callback casts getActivity()
        // without a check, so it expects the fragment to still be attached to a
        // LinkDeviceAddActivity.
        @Override
        public void onNotFound(DeviceItem devItem) {
            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---connectRejected");
            LinkDeviceAddActivity.isWifiConnected = false;
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onFailure(DeviceItem devItem) {
            LinkDeviceAddActivity.isWifiConnected = false;
            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---disconnected");
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);

        }

        @Override
        public void onSuccess(DeviceItem devItem) {
            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink connectSelfHandler  connected: " + devItem.ssidName);
            LinkDeviceAddActivity.isWifiConnected = false;
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

    };

    /**
     * Starts at 1 and is raised before each queryConnectState, so while the phone stays on the
     * device hotspot at most 10 queries go out (counts 1 to 10), and the next check, finding 11,
     * calls gotoNextPage.
     */
    private int connectStateQueryCount = 1; //连接过程查询次数

    /**
     * Counts checks made after the phone has left the device hotspot: from 1 it is raised to 10
     * over nine reposts 1 s apart, and the check that finds 10 moves to the next page.
     */
    private int noDevSearchCount = 1;

    /**
     * Set only in the Zolo connectAp success path and cleared by gotoNextPage; connectCheckTask
     * does nothing while it is false, which ends the polling loop even if a run is still queued.
     */
    private boolean waitingForSpeaker; //是否正在等待设备IP

    /**
     * One step of the Zolo polling loop; the failed and pending query paths repost it after 1 s,
     * so it keeps going until a counter, a final state or gotoNextPage stops it. The two counters
     * are independent, one per branch below.
     */
    Runnable connectCheckTask = new Runnable() {
        public void run() {
            if (getActivity() == null) {
                return;
            }

            if(waitingForSpeaker){
                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 判断是否还是设备热点");
                // Compares the phone's current Wi-Fi with LinkDeviceAddActivity.wifiSsid; leaving
                // the device hotspot is counted apart from query attempts.
                if(!WifiConnector.isConnectedToSsid(getActivity().getApplication(), LinkDeviceAddActivity.wifiSsid)){//如果已经不再连接到设备热点
                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 已不再连接设备热点,noDevSearchTimes:"+noDevSearchCount);

                    if(noDevSearchCount < 10){
                        noDevSearchCount++;
                        handler.postDelayed(connectCheckTask, 1000);//继续查
                    }else{
                        gotoNextPage();
                    }

                }else{
                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 仍然连接设备热点");

                    if (connectStateQueryCount > 10) { //待连接状态查询已经超过10次，则
                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点查询getConnectStatus以及getStatusEx已经超过10次，直接跳转到下一页");
                        gotoNextPage();
                    } else {
                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState获取设备连接状态");
                        connectStateQueryCount++;
                        queryConnectState();
                    }
                }
            }
        }
    };


    /**
     * Runs 20 s in 1 s ticks; only toggleTimeoutTimer starts or cancels it, and that happens only
     * when AppConfig.isZolo is true.
     */
    private CountDownTimer connectTimeoutTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {//连接超过20s没有连接上，直接跳转到下一页
            // The timer outlives the view, so a detached fragment ends the callback here instead
            // of replacing fragments.
            if(getActivity() == null){
                return;
            }

            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig wlanConnectApEx超时");
            gotoNextPage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the same AppConfig.isZolo flag later decides the back button,
        // navigation setup and the branch taken in updateTheme.
        if (rootView == null) {
            if(AppConfig.isZolo) {
                rootView = inflater.inflate(R.layout.frag_link_network_config_zolo, null);
            }else {
                rootView = inflater.inflate(R.layout.frag_link_network_config, null);

            }
        }
        // Cached here because connectRouter's error callback and connectToDevice call
        // runOnUiThread on it.
        activity = getActivity();
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Please_wait").toUpperCase());
        // initViews must run first: setListeners needs cancelView, and startConnection with
        // updateTheme reads tipView and rootView.
        initViews();
        setListeners();
        // Also runs updateTheme, which is where cancelAllView gets assigned in the Zolo layout.
        startConnection();

        setNextVisible(rootView, false);
        if(AppConfig.isZolo) {
            setPrevVisible(rootView, true);
            setupNavigation(rootView);

        }else {
            setPrevVisible(rootView, false);

        }
        return rootView;
    }

    public void initViews() {
        tipView = rootView.findViewById(R.id.connect_tip);
        cancelView = rootView.findViewById(R.id.cancel);
        // A new WifiConnector per view; it serves the scan-result lookups and the final
        // connectDevice call in connectToDevice.
        wifiConnector = new WifiConnector(getActivity());

        String tempWifiKeyFix = "";
        // Fills the tip with the activity's wifiKey and the selected scan item's SSID passed
        // through ByteIntConverter.toHexString, so LinkDeviceAddActivity.selectedApScanItem must
        // be set before this view is created.
        tempWifiKeyFix = String.format(
                SkinResourcesUtils.resolveString("adddevice_The_speaker____is_trying_to_connect_to____network_"),
                ((LinkDeviceAddActivity) getActivity()).wifiKey,ByteIntConverter.toHexString(LinkDeviceAddActivity.selectedApScanItem.ssid));
        tipView.setText(tempWifiKeyFix);
        cancelView.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (getActivity() != null) {
            // Popping twice leaves this page and the one before it in one step; the cancel button
            // does the same.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears queued runnables and stops the scan timer first, so a pending
                // connectCheckTask, hotspot connect or goToStep does not run after the pages are
                // popped.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (wifiScanTimer != null) {
                    wifiScanTimer.cancel();
                }
                if ((getActivity() != null)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // cancelAllView is assigned only in updateTheme, which runs after setListeners, so this
        // block acts only when the field still holds a view from an earlier onCreateView on this
        // instance.
        if(cancelAllView != null) {
            if (wifiScanTimer != null) {
                wifiScanTimer.cancel();
            }

            cancelAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((getActivity() != null)) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void startConnection() {
        ApScanItem scanItem = LinkDeviceAddActivity.selectedApScanItem;
        // The activity's wifiName is handed over as connectRouter's password argument.
        connectRouter(scanItem,((LinkDeviceAddActivity) getActivity()).wifiName);
        updateTheme();
    }

    private void updateTheme() {

        applyTheme(rootView);
        if (tipView != null) {
            tipView.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        // Looks up the same view as cancelView to restyle it.
        TextView tv222_200 = (TextView) rootView.findViewById(R.id.cancel);
        Drawable d222_200 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
        d222_200 = SkinResourcesUtils.wrapDrawable(d222_200);
        // A pressed/normal colour list tints the button background; the background and text colour
        // are applied only when both the drawable and the view are non-null.
        ColorStateList csl222_200 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);

        if (null != csl222_200) {
            d222_200 = SkinResourcesUtils.tintDrawableWithList(d222_200, csl222_200);
        }

        if (null != d222_200) {
            if (tv222_200 != null) {
                tv222_200.setBackground(d222_200);
                tv222_200.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }

        // useAlternateTextColors takes precedence and skips the Zolo relabelling below entirely.
        if (AppConfig.useAlternateTextColors) {
            tipView.setTextColor(GlobalUIConfig.alternateTextColor);
            tv222_200.setTextColor(GlobalUIConfig.primaryTextColor);
        }else {
            // Zolo layout: the title changes, and the cancel button is relabelled Continue while
            // keeping the click listener from setListeners, which still pops two pages.
            if (AppConfig.isZolo) {
                if (tv222_200 != null) {
                    setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_ALMOST_DONE").toUpperCase());
                    cancelAllView = rootView.findViewById(R.id.cancel_all);
                    if (cancelAllView != null) {
                        cancelAllView.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
                    }
                    // cancel_all finishes the whole activity rather than popping pages.
                    cancelAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((getActivity() != null)) {
                                getActivity().finish();
                            }
                        }
                    });

                    tv222_200.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
                    tv222_200.setTextColor(GlobalUIConfig.highlightTextColor);
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background scan task so its 3 s ticks end with the fragment.
        if (wifiScanTimer != null) {
            wifiScanTimer.cancel();
        }
    }

    private void connectRouter(final ApScanItem scanItem,final String password) {
        // Guard and reset make the router request a once-per-arming action.
        if (needConnectRouter) {
            needConnectRouter = false;

            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 直连通知设备连接路由器");
            // Armed before the request; if nothing cancels it within 20 s, onFinish calls
            // gotoNextPage. Both callbacks below cancel it.
            toggleTimeoutTimer(true);//开启20s倒计时定时器

            // Sent to WAApplication.instance.selectedDevice.ip, so a device must already be
            // selected.
            ApcliConfigAction.connectAp(WAApplication.instance.selectedDevice.ip, scanItem, password, new IOkHttpRequestCallback() {

                @Override
                public void onSuccess2(Object tag2) {
                    super.onSuccess2(tag2);

                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器成功");
                    // Zolo: devicePassword is emptied here and later filled by queryDeviceStatus
                    // with the device address; the timeout is cancelled and polling starts 1 s
                    // later. Otherwise, after 3 s the phone tries to join the device hotspot using
                    // the selected device's uuid.
                    if (AppConfig.isZolo) {
                        LinkDeviceAddActivity.devicePassword = "";
                        waitingForSpeaker = true;
                        toggleTimeoutTimer(false);
                        handler.postDelayed(connectCheckTask, 1000);

                    }else {

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (WAApplication.instance.selectedDevice != null)
                                    connectDeviceHotspot(WAApplication.instance.selectedDevice.uuid, scanItem, password);
                            }
                        }, 3000);
                    }
                }

                @Override
                public void onError2(Exception error) {
                    super.onError2(error);
                    // Stops the timeout so onFinish cannot also move to the next page after the
                    // failure step.
                    toggleTimeoutTimer(false);

                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器失败");
                    // Switches to the UI thread and checks that the fragment is still added before
                    // showing the failed step.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && isAdded()) {
                                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
                                LinkDeviceAddActivity.isWifiConnected = false;
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                            }
                        }
                    });
                }
            });
        }
    }

    private void connectDeviceHotspot(String upnpUuid, ApScanItem scanItem, String devicePassword) {
        // The hex form of the SSID is used both for the scan lookup and for WiFiSwitch.
        final String deviceSsid = ByteIntConverter.toHexString(scanItem.ssid);

        ScanResult scanResult = wifiConnector.findScanResult(deviceSsid);
        // Without a visible scan result for the hotspot, the periodic Timer takes over the join
        // attempts.
        if (scanResult == null || scanResult.SSID == null) {
            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig wifiScanResult is null");
            startWifiScanTimer(upnpUuid, scanItem, devicePassword);
        } else {
            WiFiSwitch.OnConnectAPListener connectAPListener = new WiFiSwitch.OnConnectAPListener() {
                // After a failed join, waits 10 s and then lets connectToDevice retry through
                // WifiConnector and configResultHandler.
                @Override
                public void onConnectFailed() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectToDevice();
                        }
                    }, 10000);
                }

                @Override
                public void onDeviceOnline(final DeviceItem itemRet) {
                    // After 1 s, records the password as the link session id and the returned
                    // device as current, then shows the success step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasyLinkNetWorkConfigdevice = " + itemRet.ssidName);
                            if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity){
                                ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(devicePassword);
                                ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(itemRet);

                                LinkDeviceAddActivity.isWifiConnected = true;
                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                                // Removes only this runnable from the handler queue; other pending
                                // work stays.
                                handler.removeCallbacks(this);
                            }
                        }
                    }, 1000);

                }
            };
            WiFiSwitch switcher = new WiFiSwitch(WAApplication.instance, upnpUuid, deviceSsid, devicePassword, connectAPListener);
            switcher.start();
        }
    }

    /**
     * Every 3 s, starting 3 s after the call, either joins the hotspot, detects the device online,
     * or forces a connect once 45 s have passed.
     */
    private void startWifiScanTimer(final String upnpUuid, final ApScanItem scanItem, final String devicePassword) {
        final String deviceSsid = ByteIntConverter.toHexString(scanItem.ssid);
        final WifiAdmin wifiAdmin = new WifiAdmin(WAApplication.instance);
        final long stime = System.currentTimeMillis();
        wifiScanTimer = new Timer();
        wifiScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Elapsed time is measured from stime: ticks come near 3 s, 6 s and so on, so
                // roughly the 16th tick, at about 48 s, is the first to exceed 45000 ms.
                if (System.currentTimeMillis() - stime > 45000 && isAdded()) {
                    // 间隔45秒还没有连上热点，强行连接
                    wifiScanTimer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reuses a saved Wi-Fi configuration for the SSID when one exists;
                            // otherwise builds one from the scan result's security type and the
                            // device password.
                            WifiConfiguration wconfig
                                    = WifiScanUtils.getConfiguration(WAApplication.instance, deviceSsid);
                            if (wconfig != null) {
                                wifiAdmin.reconnectWithConfig(wconfig);
                            } else {
                                ScanResult wifiScanResult = wifiConnector.findScanResult(deviceSsid);
                                if (wifiScanResult != null) {
                                    int security = WifiScanUtils.getSecurity(wifiScanResult);
                                    WifiConfiguration wconfig1 = wifiAdmin.createConfiguration(deviceSsid, devicePassword, security);
                                    wifiAdmin.addAndConnect(wconfig1);
                                }
                            }

                            // Gives the forced join 10 s before WifiConnector takes over in
                            // connectToDevice.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectToDevice();
                                }
                            }, 10000);
                        }
                    });
                } else {
                    // This branch runs on the Timer thread; a detached fragment skips the tick but
                    // leaves the timer running.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    if (WifiConnector.isConnectedToSsid(getActivity().getApplication(), deviceSsid)) {
                        // The phone is on the hotspot, but success needs the device known to
                        // WAUpnpDeviceManager by this uuid; if it is not yet, the next tick tries
                        // again.
                        DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(upnpUuid);
                        if(deviceItem != null){
                            WAApplication.instance.selectedDevice = deviceItem;
                            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + deviceItem.ssidName);
                            if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity){
                                // The timer is cancelled before the success step is posted so no
                                // later tick repeats it.
                                if (wifiScanTimer != null)
                                    wifiScanTimer.cancel();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(devicePassword);
                                        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(deviceItem);

                                        LinkDeviceAddActivity.isWifiConnected = true;
                                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");
                                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                                    }
                                });
                            }
                        }
                    } else {
                        // Not on the hotspot yet: a saved configuration is reconnected on each
                        // tick, otherwise one is created from the scan result when the network is
                        // visible.
                        WifiConfiguration wconfig
                                = WifiScanUtils.getConfiguration(WAApplication.instance, deviceSsid);
                        if (wconfig == null) {
                            ScanResult wifiScanResult = wifiConnector.findScanResult(deviceSsid);
                            if (wifiScanResult != null) {
                                int security = WifiScanUtils.getSecurity(wifiScanResult);
                                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink wconfig == null security: " + security);

                                WifiConfiguration wconfig1 = wifiAdmin.createConfiguration(deviceSsid, devicePassword, security);
                                wifiAdmin.addAndConnect(wconfig1);
                            }
                        } else {
                            wifiAdmin.connectNetwork(wconfig);
                        }
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Hands the final join to WifiConnector on the UI thread with no dialog, so
     * configResultHandler decides the next step.
     */
    private void connectToDevice() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null && isAdded()) {
                    // Reads selectedDevice.name directly, so a selected device is required here.
                    DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                    String connTitle = SkinResourcesUtils.resolveString("wifi_switch_to_start")+"\n";
                    connTitle = connTitle + deviceItem.name + ", "+SkinResourcesUtils.resolveString("adddevice_Please_wait")+"...";

                    wifiConnector.setShowDialog(false);
                    wifiConnector.setResultHandler(configResultHandler);
                    wifiConnector.connectDevice(deviceItem);

                    // Clears every queued runnable so earlier retries do not overlap with
                    // WifiConnector's attempt.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Must be called before the fragment's view is created, since startConnection reads the flag
     * in onCreateView.
     */
    public void setNeedConnectRouter(boolean needConnectRouter) {
        this.needConnectRouter = needConnectRouter;
    }

    private void queryConnectState(){
        // The host comes from the speaker.setup.host system property, with a fixed default when it
        // is unset.
        ApcliConfigAction.getConnectState(System.getProperty("speaker.setup.host", "10.10.10.254"), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object tag2) {
                super.onSuccess2(tag2);

                // A null tag or null response item is routed to onError2, which reposts the check
                // after 1 s.
                if (tag2 ==null) {
                    onError2(new Exception("error"));
                }else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem) tag2;

                    if(responseItem == null){
                        onError2(new Exception("error"));
                    }else if(StringUtils.isEmpty(responseItem.body)){
                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState responseItem.body为空，重新查");
                        handler.postDelayed(connectCheckTask, 1000);
                    }else{
                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState成功,状态为："+responseItem.body);
                        handleConnectState(responseItem.body);
                    }

                }
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);

                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState失败，重新查: "+error.getMessage());
                handler.postDelayed(connectCheckTask, 1000);
            }
        });
    }


    private void handleConnectState(String state){
        if(getActivity() != null) {
            // States are compared exactly: PAIRFAIL ends setup with the failed step, OK moves on
            // to reading the address, and anything else is polled again.
            if (state.equals("PAIRFAIL")) {
                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为PAIRFAIL, 密码错误");
                LinkDeviceAddActivity.isWifiConnected = false;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
            } else if (state.equals("OK")) {
                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为OK, 设备已连上wifi，准备从getStatusEx获取分配到的IP");
                queryDeviceStatus();
            } else {//其他状态继续查
                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState还没有最终结果，继续查");
                handler.postDelayed(connectCheckTask, 1000);
            }
        }
    }

    /**
     * 通过设备热点查询getStatusEx，获取设备分配到的IP
     */
    private void queryDeviceStatus(){
        // Queries the same setup host as queryConnectState, for the address the device got from
        // the router.
        DeviceSettingAction.getDevicePropertyExByIp(System.getProperty("speaker.setup.host", "10.10.10.254"),new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String ip, DeviceProperty devicePropertyInfo) {
                if(getActivity() == null){
                    return;
                }

                // The address, SSID and UPnP uuid must all be non-empty; otherwise the answer is
                // treated as incomplete and polled again.
                if(devicePropertyInfo != null && !StringUtils.isEmpty(devicePropertyInfo.apcli0Address) && !StringUtils.isEmpty(devicePropertyInfo.ssid) && !StringUtils.isEmpty(devicePropertyInfo.upnpUuid) ){
                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx成功, IP:"+devicePropertyInfo.apcli0Address+", ssid:"+devicePropertyInfo.ssid+", upnpuuid:"+devicePropertyInfo.upnpUuid);
                    if(devicePropertyInfo.apcli0Address.equals("0.0.0.0")){//设备还没有获取到ip地址，ip为0.0.0.0
                        handler.postDelayed(connectCheckTask, 1000);
                    }else{
                        // The address is stored in LinkDeviceAddActivity.devicePassword for the
                        // next page before leaving.
                        LinkDeviceAddActivity.devicePassword = devicePropertyInfo.apcli0Address;
                        gotoNextPage();
                    }
                }else{
                    handler.postDelayed(connectCheckTask, 1000);
                }
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx失败:"+error.getMessage());
                handler.postDelayed(connectCheckTask, 1000);
            }
        });
    }

    private void gotoNextPage(){
        // Several paths can reach here (timeout, either counter, address found); clearing this
        // flag makes any connectCheckTask still queued return without acting.
        waitingForSpeaker = false; //停止循环查设备状态
        FragEasyLinkNewPhoneConnectRouterZolo frag = new FragEasyLinkNewPhoneConnectRouterZolo();
        // The next page receives LinkDeviceAddActivity.deviceSsid as its UPnP uuid together with
        // the selected scan item.
        frag.setUpnpUuid(LinkDeviceAddActivity.deviceSsid);
        frag.setScanItem(LinkDeviceAddActivity.selectedApScanItem);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
    }

    /**
     * Does nothing outside Zolo builds, so in the other branch connectRouter neither starts nor
     * cancels the 20 s timeout.
     */
    private void toggleTimeoutTimer(boolean start){
        if(AppConfig.isZolo) { //zolo 项目
            if (connectTimeoutTimer != null && start) {//开启20s定时器
                connectTimeoutTimer.start();
            } else if (connectTimeoutTimer != null && !start) {
                connectTimeoutTimer.cancel();
            }
        }
    }


}
