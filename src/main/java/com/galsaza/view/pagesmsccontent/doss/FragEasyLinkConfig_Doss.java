/*
 * Runs one EasyLink network-configuration attempt, starting it when the view is created. onPause
 * only sets a flag; the next timer tick then stops the link, and onResume restarts it if no device
 * has come online yet. Each one-second tick re-sends an EASYLINK search and updates the wheel.
 * Past CONSTANTS.SHORT_TIMEOUT the tick resumes the normal device search and moves the activity to
 * the retry step. The first DEVICE_ON_LINE notification stops the link, cancels the tick, asks the
 * device to stop and replaces this fragment with FragEasyLinkDeviceStatus for that IP and UUID. A
 * static connector is rebuilt on each view creation and stopped and cleared on destroy or back.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceStatus;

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
public class FragEasyLinkConfig_Doss extends FragEasyLinkBackBase implements IInitView, Observer {

    /**
     * Static and shared. initViews replaces it, and onDestroy and cleanupEasylink stop it and
     * clear it.
     */
    public static EasylinkConnector connector = null;

    TextView labelText, progressText, configNetText;

    private View rootView = null;

    private ProgressWheel progressWheel = null;
    private ProgressBar progressBar = null;
    private TextView settingsLinkText = null;

    Handler handler = new Handler();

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
     * Set by onPause and cleared by start2. Timer ticks read it to stop the attempt while the
     * fragment is paused.
     */
    private boolean paused = false;

    /**
     * Runs on a background thread. It sends one EASYLINK search before the ticks start and then
     * starts the connector. It needs a non-null connector, which initViews creates before start2
     * runs, and a LinkDeviceAddActivity host for the session id.
     */
    final Runnable startTask = new Runnable() {
        @Override
        public void run() {

            if (uiTimer != null) {
                uiTimer.cancel();
            }

            LogsUtil.logDebug("MUZO-UI", "ezlink start ssdp:easylink");

            sendEasylinkHeader();

            startTime = System.currentTimeMillis();
            uiTimer = new Timer();
            uiTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // While paused, a tick stops the link, which also cancels this timer, and
                    // still runs one last updateProgress.
                    if (paused) {
                        stopEasylink();
                    }
                    updateProgress();
                }
            }, 0, 1000);
            // The timer is scheduled with zero delay, after startTime has been set.
            linked.set(false);
            String sessionId = ((LinkDeviceAddActivity) getActivity()).getLinkSessionId();

            connector.setProductType(ProductType.MAINMUZO);
            connector.setMuzoCallback(new IMuzoEzlinkCallback() {
                @Override
                public void onDeviceFound(Map map) {
                    AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                }
            });
            connector.startEasyLink(sessionId);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, while the setup calls below, including the
        // connector replacement, run on every onCreateView.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_link_config_doss, null);
        }

        this.initViews();
        this.bindListeners();
        this.setupProgressWheel();
        this.setupNavigation(rootView);
        // Easylink starts when the view is created. A fragment that was paused restarts it on
        // resume.
        start2();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume because stopEasylink removes the observer.
        AndroidEzlinkHandler.getInstance().addObserver(this);
        // A restart needs both conditions. For example, a pause after a device has already come
        // online leaves linked true, so no restart happens.
        if (paused && !linked.get()) {
            start2();
        }
    }

    /**
     * Sets the labels through SkinResourcesUtils, configures the prev and next buttons, and
     * rebuilds the shared connector.
     */
    public void initViews() {
        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        TextView textWait = (TextView) rootView.findViewById(R.id.txt_wait);
        if(configNetText != null){
            configNetText.setText( SkinResourcesUtils.resolveString("Configuring your network"));
        }

        labelText = (TextView) rootView.findViewById(R.id.tv_label1);
        if(labelText != null){
            labelText.setText(SkinResourcesUtils.resolveString("Please complete the operation within 1 minute"));
        }
        progressText = (TextView) rootView.findViewById(R.id.progress_text);
        if(progressText != null){
            progressText.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }
        textWait.setText(SkinResourcesUtils.resolveString("devicelist_Please_wait"));


        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dev_search_progressbar);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_ezlink);
        setPrevButtonText( rootView,SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK")));
        setNextButtonText( rootView,SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_NEXT")));
        setNextVisible( rootView,false);
        setTitleShown( rootView,true);

        // 每次都重新生成
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        // A new connector bound to the current activity, which the startTask run by start2 uses.
        connector = new EasylinkConnector(getActivity());

    }

    @Override
    public void onDestroy() {
        // Stops and clears the shared connector. The progress timer is not cancelled here.
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (connector != null) {
            connector.stopAll();
            connector = null;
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

    private void start2() {
        // Cleared before the thread starts, so the first tick does not stop the new attempt.
        paused = false;
        startEasylinkThread();
    }

    public void setupProgressWheel() {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);

        // An empty hook called after the wheel colors are set.
        onSetupComplete();
    }

    public void onSetupComplete() {
    }

    /**
     * Unregisters the observer, stops the link and timer, and then fully stops and clears the
     * shared connector.
     */
    private void cleanupEasylink() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        stopEasylink();

        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        cleanupEasylink();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing stops here. Within about a second the next uiTimer tick sees the flag and stops
        // the link.
        paused = true;
    }

    private void startEasylinkThread() {
        new Thread(startTask).start();
    }

    private void updateProgress() {
        // Runs on the uiTimer thread.
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > CONSTANTS.SHORT_TIMEOUT) {
            LogsUtil.logDebug("MUZO-UI", "ezlink MAX_DURATION \u8d85\u65f6 \u505c\u6b62\u53d1  ssdp:easylink  \uff0c\u6062\u590d ssdp:wiimudevice");
            // Before stopping, this resumes the regular device search in place of the EASYLINK
            // one.
            WAApplication.instance.searchTemplate.search();

            stopEasylink();
            if (getActivity() != null) {
                String strTimeOutDis = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, strTimeOutDis);
            }
            showRetryStep();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    // The wheel gets elapsed against a maximum of SHORT_TIMEOUT, so halfway
                    // through the attempt it is half full. The percent text is drawn only when the
                    // wheel reports a non-zero value.
                    progressWheel.setMaxProgressStandard(CONSTANTS.SHORT_TIMEOUT);
                    progressWheel.setProgressStardard((int) elapsed);
                    int curProgress = progressWheel.currentProgress();
                    if (curProgress != 0)
                        progressWheel.setText("" + curProgress + "%");
                }
            });
            // Each tick also re-sends the EASYLINK search.
            sendEasylinkHeader();
        }
    }

    private void showRetryStep() {
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    private void showDeviceStatus(final String ip, final String uuid) {
        // Posted to the main thread so the fragment swap happens there. If the swap throws, the
        // activity falls back to opening music content.
        Runnable starter = new Runnable() {

            @Override
            public void run() {

                try {
                    FragEasyLinkDeviceStatus fragment = new FragEasyLinkDeviceStatus();
                    // The IP is passed as the device id, together with the UUID from the
                    // notification.
                    fragment.setDeviceId(ip);
                    fragment.setDeviceUuid(uuid);
                    LogsUtil.logDebug("MUZO-UI", "ezlink link device status");
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
                }
            }
        };
        handler.post(starter);
    }

    /**
     * 广播收到设备ip
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        // Synchronized, and it checks and sets linked inside, so only the first DEVICE_ON_LINE
        // notification of an attempt is acted on.
        if (data instanceof AndroidEzlinkHandler.NotifyItem) {
            final AndroidEzlinkHandler.NotifyItem notify = (AndroidEzlinkHandler.NotifyItem) data;
            NotifyType event = notify.getType();
            boolean isAlreadyStarted = linked.get();
            if (event == NotifyType.DEVICE_ON_LINE && isAlreadyStarted == false) {
                linked.set(true);
                stopEasylink();
                Map<String, String> info = notify.getValues();
                String id = info.get("UUID");
                String deviceIp = info.get("IP");
                // The values are keyed "UUID" and "IP", and the stop request goes to the reported
                // device IP.
                EzlinkStopHttpProxy.sendStopAsync(deviceIp);
                LogsUtil.logDebug("MUZO-UI", "ezlink \u6536\u5230\u8bbe\u5907IP\uff0c\u5173\u95ed  uitimer");
                // Clearing the field as well means a later startTask has no old timer left to
                // cancel.
                if (uiTimer != null) {
                    uiTimer.cancel();
                    uiTimer = null;
                }
                showDeviceStatus(deviceIp, id);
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
     * Removes the observer, cancels the tick and stops all connector work, but leaves the
     * connector in the field.
     */
    private void stopEasylink() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (uiTimer != null) {
            uiTimer.cancel();
        }
        if (connector != null) {
            connector.stopAll();
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }
    }

    /**
     * On what == 1, and after a 1000 ms delay, it finishes the host activity through
     * WAActivityManager and opens MusicContentPagersActivity with FLAG_ACTIVITY_SINGLE_TOP. Any
     * other what value is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what)
            {
                case 1:
                {

                    // Bound to the looper of the thread handling the message, so the delayed task
                    // runs on that same thread.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAActivityManager.getInstance().finishActivity(getActivity());
                            Intent musicContentPager = new Intent(getActivity(), MusicContentPagersActivity.class);
                            musicContentPager.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(musicContentPager);
                            getActivity().finish();
                        }
                    }, 1000);

                    break;
                }
                default:
                    break;
            }
        }
    };

}
