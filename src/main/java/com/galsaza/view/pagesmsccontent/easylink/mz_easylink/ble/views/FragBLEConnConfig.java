/*
 * Runs the BLE Wi-Fi setup step: on resume it sends the phone's current SSID and the password
 * saved for it to the chosen Bluetooth device through BLEManager, then waits for the result on
 * bleCallback. Two Timer threads guard the wait: a 60 s connect deadline, and after a success a 40
 * s poll for the device to appear in WAUpnpDeviceManager. Every outcome becomes a message for
 * uiHandler, which closes the BLE session and swaps in the success or failure page. setBleDevice
 * must be called before the fragment resumes, or no session is started.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleConnCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BleConnResult;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils.BLEManager;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragBLEConnConfig extends FragEasyLinkBackBase implements IInitView {
    private final String TAG = "BLE-SETUP";
    private TextView waitTipText, operateTipText, voicePromptText;
    private BluetoothDevice bleDevice;
    private BLEManager bleManager;
    private Handler handler = new Handler();
    private View rootView;
    private ImageView tipImage;
    /**
     * When true, startBleSetup sends nothing; connectInProgress is still set by startConnectOnce.
     */
    private boolean connectBlocked = false;
    /**
     * Guards setupDone. setupDone records that a success result has been accepted, so
     * onConnectResult acts only on the first success until onDisconnected, onConnectFailed or
     * onStop clears it.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private boolean setupDone;
    /**
     * Non-null only while the post-success device poll is scheduled; cancelDeviceCheck nulls it.
     */
    private Timer deviceCheckTimer;
    Button cancelButton;

    // 连接标志和超时定时器
    private boolean connectInProgress = false;
    /**
     * Started again on every onResume; cancelConnectTimeout stops it, and its own task cancels it
     * when it fires.
     */
    private Timer timeoutTimer;

    /**
     * With a null device startBleSetup sends nothing, and only the 60 s deadline ends the page,
     * through the failure page.
     */
    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    // 本地保存的WiFi密码
    private LocalWifiPwd mLo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);

        // initViews must run first: it looks up the views and creates bleManager, which
        // setListeners, applySkin and the later callbacks use.
        initViews();
        setListeners();
        applySkin();

        setupNavigation(rootView);

        return rootView;
    }

    @Override
    public void initViews() {
        // One BLEManager per view creation; onStop and the leave paths close it but keep the
        // instance, and the next onResume connects again through the same object.
        bleManager = new BLEManager(getActivity());

        tipImage = (ImageView) rootView.findViewById(R.id.tip1);
        waitTipText = (TextView) rootView.findViewById(R.id.tip2);
        operateTipText = (TextView) rootView.findViewById(R.id.tip3);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
        }

        voicePromptText = (TextView) rootView.findViewById(R.id.tip5);
        if (voicePromptText != null) {
            voicePromptText.setText(SkinResourcesUtils.resolveString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
        }

        if (waitTipText != null) {
            waitTipText.setText(SkinResourcesUtils.resolveString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        }
        if (operateTipText != null) {
            operateTipText.setText(SkinResourcesUtils.resolveString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }

        setTitleText(rootView, SkinResourcesUtils.resolveString("BLE_Please_wait").toUpperCase());
        setNextVisible(rootView, false);
        setTitleShown(rootView, true);

    }

    /**
     * connectInProgress stops repeated onResume calls from starting a second BLE session. Only the
     * failure, success and timeout callbacks and onStop clear it.
     */
    private void startConnectOnce() {
        if (!connectInProgress) {
            connectInProgress = true;
            startBleSetup();
        }
    }

    @Override
    public void setListeners() {
        // With the custom skin Cancel ends the activity and the cleanup happens in onStop;
        // otherwise onPrevious stops the timers and the BLE session before popping this page.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.customSkinEnabled) {
                    if (getActivity() != null) getActivity().finish();
                } else {
                    onPrevious();
                }
            }
        });

    }

    @Override
    public void applySkin() {
        // All skin changes apply only with the custom skin; the default layout keeps its own
        // colours and drawables.
        if (AppConfig.customSkinEnabled) {
            setNextButtonText(rootView, "");

            waitTipText.setTextColor(GlobalUIConfig.themeColor);
            Drawable dd = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_006");
            if (tipImage != null && dd != null)
                tipImage.setImageDrawable(dd);

            RaceLamp rl = (RaceLamp) rootView.findViewById(R.id.tip4);
            rl.setColor(GlobalUIConfig.themeColor);

            Button bt_left = (Button) rootView.findViewById(R.id.btn_cancel);
            Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
            Drawable dDraw = SkinResourcesUtils.wrapDrawable(d);
            ColorStateList drawable = SkinResourcesUtils.createColorStateList(GlobalUIConfig.secondaryButtonColor, GlobalUIConfig.secondaryButtonPressedColor);
            dDraw = SkinResourcesUtils.tintDrawableWithList(dDraw, drawable);
            bt_left.setBackground(dDraw);
            bt_left.setTextColor(GlobalUIConfig.primaryButtonColor);


            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mLo = new LocalWifiPwd(getActivity());
        // The deadline restarts on every resume even when startConnectOnce skips a new session,
        // because startConnectTimeout cancels any running timer first.
        startConnectOnce();
        startConnectTimeout();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // Timers are cancelled before closing BLE so no further ticks run once this page is being
        // left.
        cancelConnectTimeout();
        cancelDeviceCheck();
        if (bleManager != null) {
            bleManager.stopScan();
            bleManager.close();
        }
        if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNext() {
        super.onNext();
        cancelConnectTimeout();
        cancelDeviceCheck();
        if (bleManager != null) {
            bleManager.stopScan();
            bleManager.close();
        }
        // Next ends the whole activity rather than moving to another page.
        if (getActivity() != null) getActivity().finish();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops both timers and the BLE session and clears connectInProgress,
        // so onResume starts a new session along with the countdown.
        cancelConnectTimeout();
        cancelDeviceCheck();
        if (bleManager != null) {
            bleManager.stopScan();
            bleManager.close();
        }
        // Reset under the lock so the first success of the next session is accepted again.
        stateLock.lock();
        setupDone = false;
        stateLock.unlock();
        connectInProgress = false;
    }

    private void startBleSetup() {
        // The SSID sent is normalized, but the password is looked up with the raw SSID from
        // WifiInfo, which can still carry its surrounding quotes.
        if (bleDevice != null && !connectBlocked) {
            WifiInfo mWifiInfo = WifiResultsUtil.getConnectionInfo();
            String ssid = WifiResultsUtil.normalizeSsid(mWifiInfo.getSSID());
            String pwd = mLo.getPassword(mWifiInfo.getSSID());
            bleManager.connect(bleDevice, ssid, pwd, bleCallback);
        }
    }

    // BLE配网 回调
    private IBleConnCallback bleCallback = new IBleConnCallback() {

        // 配网成功回调
        @Override
        public void onConnectResult(BleConnResult result) {
            LogsUtil.logVerbose(TAG, "FragBLEConnConfig IBleConnCallback---Success");

            // A repeated success is ignored. The lock is released before cancelConnectTimeout and
            // waitForDeviceOnline, so the broadcast and timer setup run without holding it.
            connectInProgress = false;
            stateLock.lock();
            if (!setupDone) {
                setupDone = true;
                stateLock.unlock();
                cancelConnectTimeout();
                waitForDeviceOnline(result);
            } else {
                stateLock.unlock();
            }
        }

        // ble断开连接回调
        @Override
        public void onDisconnected() {
            LogsUtil.logInfo(TAG, "FragBLEConnConfig IBleConnCallback---Disconnected");
            stateLock.lock();
            // Message -1 only closes bleManager and leaves the page in place, so the deadline or
            // the device poll still decides the outcome.
            setupDone = false;
            stateLock.unlock();
            uiHandler.sendEmptyMessage(-1);
        }

        // 配网失败回调
        @Override
        public void onConnectFailed(String msg) {
            LogsUtil.logInfo(TAG, "FragBLEConnConfig IBleConnCallback---Failed：" + (StringUtils.isEmpty(msg) ? "unknown" : msg) + "进入失败页");
            // Message 3 shows the failure page with errorMessage, which is null unless
            // handleErrorCode matched a code on an earlier message.
            connectInProgress = false;
            stateLock.lock();
            setupDone = false;
            stateLock.unlock();
            uiHandler.sendEmptyMessage(3);
        }

        // 收到设备消息，按错误码处理并进入失败流程
        @Override
        public void onConnected(BleConnResult result) {
            // handleErrorCode runs before onConnectFailed so errorMessage is already set when
            // message 3 reaches uiHandler; a result without a message is ignored.
            if (result != null && result.getMessage() != null) {
                LogsUtil.logVerbose(TAG, "FragBLEConnConfig IBleConnCallback---ReceivedMsg");
                handleErrorCode(result.getMessage());
                onConnectFailed(result.getMessage());
            }
        }

        // 使用BLE配网， 配网联网连接中
        @Override
        public void onConnecting() {
            LogsUtil.logVerbose(TAG, "FragBLEConnConfig IBleConnCallback---Connected");
        }

        // BLE服务失败回调
        @Override
        public void onTimeout() {
            LogsUtil.logInfo(TAG, "FragBLEConnConfig IBleConnCallback---BLE Service Failed");

            // Once a success has been accepted the timeout is ignored; otherwise message -2 shows
            // the failure page with the ble_link_error_07 text.
            if (!setupDone) {
                stateLock.lock();
                connectInProgress = false;
                stateLock.unlock();
                uiHandler.sendEmptyMessage(-2);
            }
        }
    };

    /**
     * Written only by handleErrorCode and read by message 3; nothing shown resets it, so it keeps
     * its last value across sessions.
     */
    private String errorMessage = null;

    private void handleErrorCode(String value) {
        // Matching is by prefix, so text after the code is allowed: "LP0.1:NETRES:ERR:CODE:04"
        // followed by anything selects the incorrect-password text. A value matching none of the
        // seven codes leaves errorMessage unchanged.
        if (value.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_Have_not_scanned__the_specified_SSID");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            errorMessage = SkinResourcesUtils.resolveString("WIFI connection timeout");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_DHCP_timeout");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_The_password_you_entered_is_incorrect");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_Unsupported_router_encryption_protocol");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_Parameter_error");
        } else if (value.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            errorMessage = SkinResourcesUtils.resolveString("BLE_Other_errors");
        }
        LogsUtil.logInfo(TAG, "FragBLEConnConfig IBleConnCallback---errorCode:" + value+"errorMessage: "+errorMessage);
    }

    // 超时和兜底检测
    // 配网超时定时器 超过规定时间
    private void startConnectTimeout() {
        if (timeoutTimer != null) timeoutTimer.cancel();
        // This holds the start time, not a deadline. The task runs at once and then every 2 s,
        // failing on the first tick where more than 60000 ms have passed, so about 60 to 62 s
        // after start.
        final long deadline = System.currentTimeMillis();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - deadline > 60 * 1000) {
                    LogsUtil.logInfo(TAG, "FragBLEConnConfig---等待连接超过规定时间（60s），进入失败页面");
                    // The task cancels its own timer so the failure is sent once; it runs on the
                    // Timer thread, so the page change goes through uiHandler.
                    bleManager.close();
                    timeoutTimer.cancel();
                    uiHandler.sendEmptyMessage(3);
                }
            }
        }, 0, 2000);
    }

    private void cancelConnectTimeout() {
        // With no timer running this does nothing, so every leave path can call it.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    // ble配网成功后， 等待设备上线
    private void waitForDeviceOnline(BleConnResult result) {
        LogsUtil.logVerbose(TAG, "FragBLEConnConfig checkDeviceAfterBle 检测设备上线，最多40秒");
        // 发送IP扫描广播
        String ip = result.getIp();
        String uuid = result.getUuid();
        // The broadcast carries the uuid under the key "ip", while the poll below looks the device
        // up by the result's ip.
        Intent ipIntent = new Intent("IPSCAN_NOTIFY_DEVICE");
        ipIntent.putExtra("ip", uuid);
        getActivity().sendBroadcast(ipIntent);

        // Cancelling an earlier poll keeps at most one running.
        if (deviceCheckTimer != null) deviceCheckTimer.cancel();

        // Ticks run at once and then every 3 s; the first tick past 40000 ms, about 42 s in, gives
        // up.
        final long startTime = System.currentTimeMillis();
        deviceCheckTimer = new Timer();
        deviceCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 超时

                if (System.currentTimeMillis() - startTime > 40 * 1000) {
                    onDeviceNotFound();
                } else {
                    // 查找设备
                    DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(ip);
                    // The found device is handed to the activity before message 2 replaces this
                    // page.
                    if (deviceItem != null) {
                        LogsUtil.logVerbose(TAG, "BLE 设备已上线，配网成功");
                        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(deviceItem);
                        onDeviceOnline();
                    }
                }
            }
        }, 0, 3000); // 每隔3秒尝试一次
    }

    private void cancelDeviceCheck() {
        if (deviceCheckTimer != null) {
            deviceCheckTimer.cancel();
            deviceCheckTimer = null;
        }
    }

    private void onDeviceNotFound() {
        LogsUtil.logInfo(TAG, "FragBLEConnConfig---找不到设备，进入失败页面");
        if (getActivity() != null) {
            // Stopping the poll first means the not-found result is sent only once.
            cancelDeviceCheck();
            uiHandler.sendEmptyMessage(3);
        }
    }

    private void onDeviceOnline() {
        LogsUtil.logInfo(TAG, "FragBLEConnConfig---进入成功页面");
        // Later ticks are stopped before message 2 opens the success page.
        cancelDeviceCheck();
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment; timer tasks and callbacks post here to change pages. Codes: 2
     * success, 3 failure with errorMessage, -2 BLE service failure, -1 close only.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Messages 2 and 3 are dropped once the fragment is detached, because they can
                    // come from timer threads after the user has left. Message -2 is dropped the
                    // same way.
                    if (getActivity() == null || !isAdded()) break;
                    bleManager.close();
                    FragBLEConnSuccess frag = new FragBLEConnSuccess();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
                    break;
                case 3:
                    if (getActivity() == null || !isAdded()) break;
                    bleManager.close();
                    FragBLEConnFailed failFrag = new FragBLEConnFailed();
                    // errorMessage may be null, in which case FragBLEConnFailed keeps its default
                    // tip text.
                    failFrag.setErrorMessage(errorMessage);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(failFrag, true);
                    break;
                case -2:
                    if (getActivity() == null || !isAdded()) break;
                    bleManager.close();
                    FragBLEConnFailed failFrag2 = new FragBLEConnFailed();
                    failFrag2.setErrorMessage(getActivity().getString(R.string.ble_link_error_07));
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(failFrag2, true);
                    break;
                case -1:
                    // No attach check here because -1 changes no page; it only closes bleManager.
                    bleManager.close();
                    break;

            }
        }
    };
}
