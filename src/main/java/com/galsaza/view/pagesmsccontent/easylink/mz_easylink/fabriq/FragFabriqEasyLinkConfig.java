/*
 * Drives the screen that provisions a speaker onto Wi-Fi and then waits for it to appear on the
 * network. onResume registers this fragment as an observer of AndroidEzlinkHandler and starts a
 * thread that repeats EASYLINK SSDP searches every second for up to 100 s while the connector
 * sends the activity's link session value. The first DEVICE_ON_LINE notification stops all
 * sending, tells the device to stop, and then either opens the status fragment or polls the UPnP
 * device manager every 2 s for up to 40 s. The result reaches LinkDeviceAddActivity as a success,
 * retry or failed step, and stopEasylink is the shutdown path shared by back, cancel, destroy,
 * timeout and device-online.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.IProvisionCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

/**
 * Implements Observer so that update receives AndroidEzlinkHandler notifications; the observer is
 * added in onResume and removed in stopEasylink.
 */
public class FragFabriqEasyLinkConfig extends FragEasyLinkBackBase implements IInitView, Observer {
    TextView titleText;
    TextView subtitleText;
    private View rootView = null;
    private Resources resources = null;
    private ImageView firstImageView = null;
    private ImageView secondImageView = null;
    private AnimationDrawable animation = null;
    private Button cancelButton;

    Handler mainHandler = new Handler();
    /**
     * Ensures only one DEVICE_ON_LINE is handled per sending run; it is reset to false each time
     * easylinkRunnable starts and set true in update.
     */
    private AtomicBoolean deviceOnline = new AtomicBoolean(false);
    /**
     * The field is static, so a connector left by an earlier instance of this screen is still
     * reachable. initViews calls stopAll() on it before replacing it.
     */
    public static EasylinkConnector easylinkConnector = null;
    /**
     * Created only in startDeviceCheck and cancelled on a match, on the 40 s timeout, or in
     * onDestroy.
     */
    private java.util.Timer checkTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If onCreateView runs again on the same instance, the inflated view is reused, but the
        // three init calls still run, so the connector is recreated and the animation restarted.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_config, null);
        initViews();
        initListeners();
        initContent();
        return rootView;
    }

    /**
     * Each resume adds the observer again and starts a new sending thread; the runnable cancels
     * the earlier resend timer so only one keeps ticking.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 添加easylink 的观察者

        AndroidEzlinkHandler.getInstance().addObserver(this);

        // 开启线程来发热点密码
        startEasylinkThread();
    }

    /**
     * Nothing is stopped here, so sending, timers and the observer stay active while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * stopEasylink does not touch checkTimer, so the status-polling timer is cancelled separately
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopEasylink();
        if (checkTimer != null) {
            checkTimer.cancel();
        }

    }

    /**
     * Sending is stopped before the fragment is popped; the null check skips the pop when the
     * fragment is detached.
     */
    @Override
    public void goBack() {
        stopEasylink();

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it; the tint is applied
     * only when createColorStateList returns a list.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        firstImageView = (ImageView) rootView.findViewById(R.id.vimg1);
        secondImageView = (ImageView) rootView.findViewById(R.id.vimg2);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);


        if (titleText != null) {
            titleText.setText(SkinResourcesUtils.resolveString("Connecting your speaker to the Wi-fi network."));
        }
        if (subtitleText != null) {
            subtitleText.setText(SkinResourcesUtils.resolveString("This might take a minute..."));
        }
        cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));

        Drawable normalImg = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.alexa_button8));
        ColorStateList tintColor = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        if (tintColor != null) {
            normalImg = SkinResourcesUtils.tintDrawableWithList(normalImg, tintColor);
        }

        if (normalImg != null && cancelButton != null) {
            cancelButton.setBackgroundDrawable(normalImg);
        }

        // A connector left in the static field by an earlier screen gets stopAll before the
        // reference is replaced, so two connectors are not left sending.
        if (easylinkConnector != null) {
            easylinkConnector.stopAll();
            easylinkConnector = null;
        }
        easylinkConnector = new EasylinkConnector(getActivity());
    }

    // 启动一个线程 处理easylink的问题
    private void startEasylinkThread() {

        // Each call creates a new thread, so timer setup and startEasyLink run off the main
        // thread.
        new Thread(easylinkRunnable).start();

    }

    /**
     * easylinkTimer drives the one-second resend and timeout check, and easylinkStartTime is the
     * reference point for the 100 s limit.
     */
    Timer easylinkTimer = null;
    long easylinkStartTime = 0;

    final Runnable easylinkRunnable = new Runnable() {
        @Override
        public void run() {

            // Cancels the timer of a previous run, e.g. after a second onResume, before a new one
            // is created.
            if (easylinkTimer != null) {
                easylinkTimer.cancel();
            }
            LogsUtil.info("EZLINK", "开始发 ssdp:easylink");
            // 开始发送 Easylink
            sendEasylinkHeader();

            // 每隔一秒 检查一下easylink 是否超时了  超时 就切换回来 查找  control point
            easylinkStartTime = System.currentTimeMillis();
            // With delay 0 the first tick fires at once and calls sendEasylinkHeader again, so the
            // header goes out twice at start and then once per second.
            easylinkTimer = new Timer();
            easylinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    LogsUtil.debug("EZLINK", "uitimer.scheduleAtFixedRate...");
                    checkEasylinkTimeout();
                }
            }, 0, 1000);

            // Reset before the connector starts so that a device-online report from this run is
            // accepted by update.
            deviceOnline.set(false);

            // 宣布开始 发密码 的动作
            if (getActivity() != null) {
                // The cast requires the host activity to be LinkDeviceAddActivity; the session
                // value it returns is what startEasyLink receives.
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                String ssid_password = activity.getLinkSessionId();

                if (easylinkConnector != null) {

                    // 是阿里识别的模块
                    if (GlobalConstant.isAlibabaEzlink) {
                        easylinkConnector.setProductType(ProductType.ALIBABA);
                        easylinkConnector.setProvisionCallback(new IProvisionCallback() {

                            // Provisioning errors are ignored here, so without a device report
                            // only the 100 s timeout ends the attempt.
                            @Override
                            public void onProvisionError(String s) {
                            }

                            @Override
                            public void onProvisionDone(final Map<String, Object> map) {
                                AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                            }
                        });
                    } else {
                        easylinkConnector.setProductType(ProductType.MAINMUZO);
                        easylinkConnector.setMuzoCallback(new IMuzoEzlinkCallback() {
                            @Override
                            public void onDeviceFound(final Map<String, Object> map) {
                                AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                            }

                        });
                    }

                    LogsUtil.info("EZLINK", "开始发密码");
                    easylinkConnector.startEasyLink(ssid_password);
                }
            }
        }
    };

    // 检查 刚开始配置的时候
    private void checkEasylinkTimeout() {

        // Runs on the timer thread once per second. For example, a tick at 100000 ms elapsed is
        // not over the limit and resends, while the tick at about 101000 ms restores normal
        // search, stops sending, shows the timeout toast and reports LINK_FAILED.
        if (System.currentTimeMillis() - easylinkStartTime > 100000L) {
            LogsUtil.info("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");

            // 超时
            WAApplication.instance.searchTemplate.search();
            // stopEasylink cancels easylinkTimer from inside its own task, so no later ticks run.
            stopEasylink();
            if (getActivity() != null) {
                String perferText = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");

                WAApplication.instance.showToast(getActivity(), true, perferText);
            }
            notifyLinkFailed();
        } else {
            sendEasylinkHeader();
        }

    }

    /**
     * Builds a fresh EASYLINKHeader for each search; when upnpService is null nothing is sent and
     * no error is raised.
     */
    private void sendEasylinkHeader() {
        // 发送请求
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;

        if (upnpService != null) {
            EASYLINKHeader header = new EASYLINKHeader();
            upnpService.getControlPoint().search(header);
        }
    }

    /**
     * Acts only when the fragment is attached to a LinkDeviceAddActivity.
     */
    private void notifyLinkFailed() {

        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
        }
    }

    /**
     * Can run from several paths, so every step is guarded or repeat-tolerant; it leaves
     * checkTimer running and keeps the connector reference, which initViews later stops again.
     */
    private void stopEasylink() {

        AndroidEzlinkHandler.getInstance().deleteObserver(this);

        if (easylinkTimer != null) {
            easylinkTimer.cancel();
        }
        if (easylinkConnector != null) {

            easylinkConnector.stopAll();
            easylinkConnector.stopMatchHandler();
            easylinkConnector.stopStopHandler();
            easylinkConnector.stopLinkSearch();
        }

    }

    // 检查设备是否已经通过easylink 连接上热点了
    @Override
    public synchronized void update(Observable observable, Object data) {


        // Notifications that are not a NotifyItem, or that have another type, are ignored, as is
        // any DEVICE_ON_LINE after the first.
        if (data instanceof AndroidEzlinkHandler.NotifyItem) {
            AndroidEzlinkHandler.NotifyItem nitem = (AndroidEzlinkHandler.NotifyItem) data;
            NotifyType type = nitem.getType();
            boolean bON = deviceOnline.get();
            if (type == NotifyType.DEVICE_ON_LINE && !bON) {
                Map<String, String> items = nitem.getValues();


                final String uuid = items.get("UUID");
                final String ip = items.get("IP");

                // Because update is synchronized, a second concurrent notification waits and then
                // sees true, so it does nothing.
                deviceOnline.set(true);

                // 退出easylink发送
                stopEasylink();

                // The stop request goes to the IP the device reported, without waiting for a
                // reply.
                EzlinkStopHttpProxy.sendStopAsync(ip);
                // When set, uuid polling is skipped and the status fragment opens with the IP as
                // its device id; this is posted to mainHandler because update may run on another
                // thread.
                if (GlobalConstant.showDeviceStatusDirectly) {
                    // 直接获取状态了

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            FragFabriqEasyLinkDeviceStatus fabriqLinkStatus = new FragFabriqEasyLinkDeviceStatus();
                            fabriqLinkStatus.setDeviceId(ip);
                            fabriqLinkStatus.setUuid(uuid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fabriqLinkStatus, true);
                        }
                    });
                } else {
                    checkDeviceStatus(ip, uuid);
                }
            }
        }
    }

    /**
     * Posts the check setup to mainHandler; an exception while setting up, such as a null uuid
     * reaching contains, sends the activity to LINK_FAILED. The arguments are passed as (uuid, ip)
     * to match startDeviceCheck's (deviceId, ip).
     */
    private void checkDeviceStatus(final String ip, final String uuid) {
        final Runnable checkDeviceStatusRun = new Runnable() {
            @Override
            public void run() {

                try {
                    startDeviceCheck(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
                    }
                }
            }
        };
        mainHandler.post(checkDeviceStatusRun);

    }

    String targetUuid = "";

    private void startDeviceCheck(final String deviceId, final String ip) {

        LogsUtil.info("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + deviceId);
        // 搜索模式切换
        WAApplication.instance.searchTemplate.search();

        // Normalises to the manager's key form, so "abc" becomes "uuid:abc" and "uuid:abc" is kept
        // as is.
        if (!deviceId.contains("uuid:")) {
            targetUuid = "uuid:" + deviceId;
        } else {
            targetUuid = deviceId;
        }

        // Polls every 2000 ms from time 0. Ticks up to 40000 ms elapsed perform a lookup, and the
        // first tick past that, about 42 s, cancels the timer and reports LINK_RETRY, giving
        // roughly 21 lookups.
        final long startTime = System.currentTimeMillis();
        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                if (System.currentTimeMillis() - startTime > 40000L) {
                    LogsUtil.info("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    notifyLinkRetry();
                } else {
                    String tmpUUID = deviceId;
                    if (!deviceId.contains("uuid:")) {
                        tmpUUID = "uuid:" + deviceId;
                    }
                    // A match needs both the normalised uuid in the manager and the same IP the
                    // device reported; a known uuid with a different IP keeps polling.
                    DeviceItem dItem = WAUpnpDeviceManager.getInstance().getDevice(tmpUUID);
                    if (dItem != null) {
                        if (dItem.ip.equals(ip)) {
                            LogsUtil.info("EZLINK", "设备上线了 connected  " + dItem.ssidName);
                            // device online

                            if (checkTimer != null) {
                                checkTimer.cancel();
                            }

                            WAApplication.instance.showLoading(getActivity(), false, null);

                            // 通知发现了设备，到App操作界面去
                            onDeviceFound(dItem);
                        }
                    }

                    // 继续查找设备
                    WAApplication.instance.searchTemplate.search();

                }

            }
        }, 0, 2000);

    }

    /**
     * Stores the matched device on the activity before the success step so the next step can read
     * it; this is called from the timer thread.
     */
    private void onDeviceFound(DeviceItem d) {
        if (getActivity() != null) {
            LinkDeviceAddActivity actFabriq = (LinkDeviceAddActivity) getActivity();
            actFabriq.setCurrentDevice(d);

            // Link success
            notifyLinkSuccess();
        }

    }

    private void notifyLinkSuccess() {

        if (getActivity() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LinkDeviceAddActivity actFabriq = (LinkDeviceAddActivity) getActivity();
                    actFabriq.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                }
            });

        }
    }

    /**
     * Posted to mainHandler because it is called from the check timer's thread.
     */
    private void notifyLinkRetry() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkDeviceAddActivity actFabriq = (LinkDeviceAddActivity) getActivity();
                actFabriq.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    /**
     * Cancel stops sending, then finishes the activity if the manager already knows any device,
     * otherwise it returns to the LINK_DEVICES_SEARCH step.
     */
    public void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    List<DeviceItem> mlist = WAUpnpDeviceManager.getInstance().getAllDevices();
                    // 退出easylink请求发送
                    stopEasylink();
                    if (mlist != null && mlist.size() > 0) {
                        getActivity().finish();
                    } else {
                        LinkDeviceAddActivity actFabriq = (LinkDeviceAddActivity) getActivity();
                        actFabriq.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                    }

                }

            }

        });

    }

    public void initContent() {
        startConnectAnimation();
    }

    /**
     * The first image's background must be an AnimationDrawable for the cast, and it loops. The
     * inherited currentStep selects the second image: 1 and 2 pick their drawables, while any
     * other value or a missing drawable leaves a transparent background. All of this is skipped
     * when AppConfig.disableFlowImage is set.
     */
    @SuppressWarnings({"deprecation", "static-access"})
    private void startConnectAnimation() {
        if (rootView == null)
            return;
        animation = (AnimationDrawable) firstImageView.getBackground();
        if (animation != null) {
            animation.setOneShot(false);
            animation.start();
        }
        if (!AppConfig.disableFlowImage) {
            @SuppressWarnings("deprecation")
            Drawable second = null;

            if (currentStep == 1) {
                second = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
            } else if (currentStep == 2) {
                second = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
            }
            if (second != null)
                secondImageView.setBackgroundDrawable(second);
            else
                secondImageView.setBackgroundColor(resources.getColor(R.color.transparent));
        }
    }

}
