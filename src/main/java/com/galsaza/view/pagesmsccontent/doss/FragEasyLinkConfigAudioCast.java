/*
 * Runs one EasyLink network-configuration attempt and shows a countdown on a progress wheel. On
 * each resume it registers with AndroidEzlinkHandler as an observer. It then runs startTask on a
 * new thread, which starts a one-second uiTimer and starts the shared connector with the
 * activity's session id. Each tick redraws the wheel and re-sends an EASYLINK search until
 * CONSTANTS.SHORT_TIMEOUT passes, which leads to the retry step. The first DEVICE_ON_LINE
 * notification, gated by linked, stops the link and polls WAUpnpDeviceManager every 2 s for up to
 * 40 s for that UUID and IP, then moves the activity to the success step or the retry step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.views.view.progress.ProgressWheel;
import com.galsaza.R;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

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
 *  设备联网配置
 */
public class FragEasyLinkConfigAudioCast extends FragEasyLinkBackBase implements IInitView, Observer {

    /**
     * Static, so all instances of this class share it. initViews stops and replaces it on every
     * view creation, and onPrevious stops and clears it. startTask copies it into a local and
     * null-checks that copy, because another path can clear the field.
     */
    public static EasylinkConnector connector = null;
    private TextView waitText;
    private TextView promptText;
    private TextView emailText;
    private TextView configNetText;

    private View rootView = null;

    private ProgressWheel progressWheel = null;
    private ProgressBar progressBar = null;
    private TextView settingsLinkText = null;

    Handler handler = new Handler();
    /**
     * Set by onPrevious and reset by initViews. waitForDevice, retryLinking and onDeviceConnected
     * check it, so after a back navigation a running poll does not move the activity to another
     * step.
     */
    private boolean cancelled = false;

    /**
     * Runs the device poll that waitForDevice starts. onDestroy and onPrevious cancel it, and so
     * does the poll itself when it matches or times out.
     */
    private Timer checkTimer = null;

    // 控制只重启一次匹配
    private AtomicBoolean linked = new AtomicBoolean(false);
    /**
     * 计时器 timer
     */
    Timer uiTimer = null;

    /**
     * start time
     */
    long startTime = 0;

    /**
     * Runs on the thread that startEasylinkThread creates, not on the main thread. It restarts the
     * one-second progress tick and reopens the linked gate. It then hands the session id from
     * LinkDeviceAddActivity to the connector, so the host activity must be a
     * LinkDeviceAddActivity.
     */
    final Runnable startTask = new Runnable() {
        @Override
        public void run() {
            final EasylinkConnector ezConnector = connector;
            if (ezConnector == null)
                return;
            // A resume after an earlier start would otherwise leave two timers calling
            // updateProgress.
            if (uiTimer != null) {
                uiTimer.cancel();
            }
            // startTime is set before the timer is scheduled, so the first tick measures from
            // this start.
            startTime = System.currentTimeMillis();
            uiTimer = new Timer();
            // The first tick runs at once and then one runs every 1000 ms on the Timer's own
            // thread. That is why updateProgress posts its UI work to handler.
            uiTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 0, 1000);
            // Reopens the gate in update() so the first online notification of this attempt is
            // handled.
            linked.set(false);
            String sessionId = ((LinkDeviceAddActivity) getActivity()).getLinkSessionId();

            ezConnector.setProductType(ProductType.MAINMUZO);
            // A device the library finds goes to AndroidEzlinkHandler, which passes it to its
            // observers, including update() here.
            ezConnector.setMuzoCallback(new IMuzoEzlinkCallback() {
                @Override
                public void onDeviceFound(Map map) {
                    AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                }
            });
            ezConnector.startEasyLink(sessionId);

        }
    };

    /**
     * Holds the UUID with a "uuid:" prefix, as waitForDevice builds it; poll ticks read it.
     */
    String deviceUuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, but the setup calls below run on every
        // onCreateView, and that includes replacing the connector.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_link_config_audiocast, null);
        }
        this.initViews();
        this.bindListeners();
        this.setupProgressWheel();
        this.setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before the search starts, so a notification from the new attempt can reach
        // update().
        AndroidEzlinkHandler.getInstance().addObserver(this);
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopEasylink also removes the observer, and the next onResume re-adds it and starts a
        // fresh attempt.
        stopEasylink();
    }

    public void initViews() {
        // Clears a cancel left over from an earlier back navigation.
        cancelled = false;
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dev_search_progressbar);
        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);
        promptText = (TextView) rootView.findViewById(R.id.dev_search_prompt);
        emailText = (TextView) rootView.findViewById(R.id.dev_search_email);
        // Each text view is null-checked before its text is set.
        if(emailText != null){
            emailText.setText( SkinResourcesUtils.resolveString("support@vendor.example"));
        }
        if(promptText != null){
            promptText.setText( SkinResourcesUtils.resolveString("If you listen AudioCast error tone, " +
                    "please return and re-operation."));
        }
        if(waitText != null){
            waitText.setText( SkinResourcesUtils.resolveString("devicelist_Please_wait"));
        }
        if(configNetText != null){
            configNetText.setText( SkinResourcesUtils.resolveString("Configuring your AudioCast network"));
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_ezlink);
        setNextButtonText( rootView,SkinResourcesUtils.resolveString("adddevice_NEXT"));
        setNextVisible( rootView,false);
        setTitleShown( rootView,true);

        // 每次都重新生成
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        // A new connector bound to the current activity, used by the next startTask.
        connector = new EasylinkConnector(getActivity());

    }

    @Override
    public void onDestroy() {
        // Removes the observer, stops the link and cancels a device poll that may still be
        // running.
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        stopEasylink();
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        super.onDestroy();
    }

    public void bindListeners() {
        if (settingsLinkText != null) {
            settingsLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopEasylink();
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }
            });
        }

    }

    /**
     * 这里开始搜索
     */
    private void startSearch() {
        // Starts the search on a background thread and returns at once.
        startEasylinkThread();
    }

    public void setupProgressWheel() {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();

        cancelled = true;

        AndroidEzlinkHandler.getInstance().deleteObserver(this);

        stopEasylink();
        if (checkTimer != null) {
            checkTimer.cancel();
        }

        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);

    }

    private void startEasylinkThread() {
        // Each call creates a new thread that runs the shared startTask.
        new Thread(startTask).start();
    }

    private void updateProgress() {
        // This method runs on the uiTimer thread, so the timeout branch calls stopEasylink, the
        // toast and showRetryStep from that thread.
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > CONSTANTS.SHORT_TIMEOUT) {
            // Cancelling uiTimer from inside its own task lets the current run finish, and no
            // later ticks run.
            stopEasylink();
            if (getActivity() != null) {
                String strTimeOutDis = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, strTimeOutDis);
            }
            showRetryStep();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    // temp ends up as elapsed minus SHORT_TIMEOUT, so it is negative until the
                    // timeout. For example, with a timeout of T ms and 2000 ms elapsed, temp is
                    // 2000 − T. The shown percent is 100 plus what the wheel reports, and it is
                    // drawn only when that sum is non-zero.
                    long temp = CONSTANTS.SHORT_TIMEOUT - elapsed;
                    temp = -temp;
                    progressWheel.setMaxProgressStandard(CONSTANTS.SHORT_TIMEOUT);
                    progressWheel.setProgressStardard((int) temp);
                    int curProgress = 100 + progressWheel.currentProgress();
                    if (curProgress != 0)
                        progressWheel.setText("" + curProgress + "%");
                }
            });
            // Each tick also re-sends the EASYLINK search while the attempt runs.
            sendEasylinkHeader();
        }
    }

    private void showRetryStep() {
        // Goes to the retry step only when the host is a LinkDeviceAddActivity.
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    private void onDeviceFound(final String ip, final String uuid) {
        // Posted to handler so the poll setup runs on the main thread. If waitForDevice throws,
        // the activity falls back to opening music content.
        Runnable waitingDeviceReboot = new Runnable() {

            @Override
            public void run() {

                try {
                    waitForDevice(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
                }
            }
        };

        handler.post(waitingDeviceReboot);
    }

    private void waitForDevice(String uuid, final String ip) {

        LogsUtil.logDebug("EZLINK", "\u6536\u5230\u8bbe\u5907\u7684IP\u540e\uff0c\u5207\u6362\u4e3a ssdp:wiimudevice   " + uuid);
        // Starts a normal device search so the newly joined device can show up in
        // WAUpnpDeviceManager.
        WAApplication.instance.searchTemplate.search();
        if (cancelled)
            return;

        // Normalizes the UUID: "abc" becomes "uuid:abc", and "uuid:abc" stays as it is.
        if (!uuid.contains("uuid:"))
            deviceUuid = "uuid:" + uuid;
        else
            deviceUuid = uuid;

        final long startMillis = System.currentTimeMillis();

        checkTimer = new Timer();
        // Polls every 2000 ms from the start, so a device that never appears gets about 21 checks
        // before the 40000 ms limit.
        checkTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startMillis;

                // Past 40 s the poll stops, and retryLinking posts the retry step unless the user
                // cancelled.
                if (elapsed > 40000L) {
                    LogsUtil.logDebug("EZLINK", "MAX_CHECKING_DURATION  \u8d85\u65f6");
                    if (checkTimer != null)
                        checkTimer.cancel();
                    retryLinking();
                } else {
                    DeviceItem selectedDevice = WAUpnpDeviceManager.getInstance().getDevice(deviceUuid);
                    // A match needs both the UUID and the same IP that the online notification
                    // reported.
                    if (selectedDevice != null && selectedDevice.ip.equals(ip)) {
                        LogsUtil.logDebug("EZLINK", "\u8bbe\u5907\u4e0a\u7ebf\u4e86 connected  " + selectedDevice.ssidName);
                        if (checkTimer != null)
                            checkTimer.cancel();
                        // Runs on the timer thread after a match.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        onDeviceConnected(selectedDevice);
                    }
                    // Runs on every tick, the matching tick included, to keep the device list
                    // current.
                    WAApplication.instance.searchTemplate.search();

                }

            }
        }, 0, 2000);

    }

    private void retryLinking() {
        // Skipped after onPrevious, so a late timeout does not override the back navigation.
        if (!cancelled && handler != null)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null)
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                }
            });
    }

    private void onDeviceConnected(DeviceItem deviceItem) {
        if (cancelled || getActivity() == null)
            return;

        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(deviceItem);
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // 成功添加
                    if (getActivity() != null)
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                }
            });
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof AndroidEzlinkHandler.NotifyItem) {
            final AndroidEzlinkHandler.NotifyItem notify = (AndroidEzlinkHandler.NotifyItem) data;
            NotifyType event = notify.getType();
            boolean isAlreadyStarted = linked.get();
            if (event == NotifyType.DEVICE_ON_LINE && isAlreadyStarted == false) {
                linked.set(true);
                // stopEasylink also unregisters this observer, so no further notifications arrive.
                stopEasylink();
                Map<String, String> info = notify.getValues();
                // The notification values are keyed "UUID" and "IP". The IP is used both for the
                // stop request sent to the device and for the later match check.
                String id = info.get("UUID");
                String deviceIp = info.get("IP");
                EzlinkStopHttpProxy.sendStopAsync(deviceIp);
                onDeviceFound(deviceIp, id);
            }
        }
    }


    private void sendEasylinkHeader() {
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        // Does nothing while upnpService is null.
        if (upnpService != null) {
            upnpService.getControlPoint().search(new EASYLINKHeader());
        }
    }

    /**
     * Removes the observer, cancels the progress tick and stops the connector's match, stop and
     * search work. It keeps the connector, so a later start can reuse it.
     */
    private void stopEasylink() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (uiTimer != null) {
            uiTimer.cancel();
        }
        if (connector != null) {
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }
    }
}
