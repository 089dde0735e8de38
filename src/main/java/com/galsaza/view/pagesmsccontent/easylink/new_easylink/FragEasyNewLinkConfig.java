/*
 * Runs the sending stage of adding a new device to the network. Once the activity exists, a thread
 * sends an easylink discovery search and hands the link session id to a static EasylinkConnector,
 * while a one-second timer repeats the search until a timeout. The fragment observes
 * AndroidEzlinkHandler, and the connector's callback also feeds it. The first DEVICE_ON_LINE
 * notification stops the sending and passes the device's IP and UUID to the handler's thread.
 * There the device's properties are fetched by IP to register it in WAUpnpDeviceManager, and a
 * two-second poll waits up to 40 seconds for that UUID at that IP before moving to the success
 * step. A timeout moves to the retry step and going back moves to the WPS step, and the finished
 * flag keeps late timer results from switching steps.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

public class FragEasyNewLinkConfig extends FragEasyNewLinkBackBase implements IInitView, Observer {

    private Context context;
    private View rootView = null;

    private AnimationDrawable animation = null;
    /**
     * This is set to true by onPrevClick and reset to false by initViews. While it is true, the
     * notify methods and sendSuccessMessage do nothing, and startWiimuDeviceCheck starts no check.
     */
    private boolean finished = false;
    private ImageView statusImageView;
    private TextView failText;
    private IntentFilter wifiFilter;
    private String wifiSsid = null;
    private LocalWifiPwd wifiPwdDb = null;
    /**
     * This Handler is bound to the looper of the thread that constructs the fragment;
     * postDeviceAddress uses it to move work off the notifying thread.
     */
    Handler  handler = new Handler();
    private TextView firstText = null;
    private TextView secondText = null;
    private ImageView iconImage = null;
    private Resources resources = null;
    private Timer checkTimer = null;
    /**
     * The receiver is registered in onResume and unregistered in onPause, so it listens only while
     * the fragment is resumed. On WIFI_STATE_ENABLED it refreshes wifiSsid from the current
     * connection.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null){
                return;
            }
            // The default of 0 equals WifiManager.WIFI_STATE_DISABLING, so an intent without the
            // extra falls into the no-op cases.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
                    if (wifiInfo != null) {
                        wifiSsid = wifiInfo.getSSID();
                        if (wifiSsid == null) {
                            return;
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    break;
            }
        }
    };

    /**
     * Message 0 stops the animation and shows the fail image and text. Message 1 shows the success
     * image and then, after a delay, closes this activity and brings the music content screen
     * forward. FragEasyNewLinkConfigTimeoutTask sends 0, and sendSuccessMessage sends 1.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (animation != null) {
                        animation.stop();
                    }
                    statusImageView.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                    failText.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    statusImageView.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                    // The 1000 ms delay keeps the success image on screen for a second before the
                    // activity is closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAActivityManager.getInstance().finishActivity(getActivity());
                            Intent intent = new Intent(getActivity(),
                                    MusicContentPagersActivity.class);
                            // With SINGLE_TOP, an existing MusicContentPagersActivity at the top
                            // of the stack is reused rather than stacked again.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }, 1000);
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Subscribing here pairs with deleteObserver in onDestroy and in stopEasylink, which also
        // unsubscribes once a device is found or the timeout passes.
        AndroidEzlinkHandler.getInstance().addObserver(this);

        wifiPwdDb = new LocalWifiPwd(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration must stay balanced with the unregisterReceiver in onPause;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(wifiStateReceiver, wifiFilter);

    }

    @Override
    public void onPause(){
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view inflated the first time is reused. A cached view still attached to an old
        // parent is detached first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_new_link_config, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parentView = (ViewGroup)rootView.getParent();
                if (parentView != null) {
                    parentView.removeView(rootView);
                }
            }
        }

        // initViews reads ids from rootView and creates the connector, and setupButtons wires the
        // buttons last. Each rebuild of the view replaces the static connector.
        initViews();
        initOptions();
        initStates();
        setupButtons(rootView);
        return rootView;
    }

    /**
     * The sending starts once the activity is created. The task reads the link session id from the
     * activity and uses the connector that initViews built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startEasylinkThread();
    }

    @Override
    public void initViews() {
        this.finished = false;

        this.resources = WAApplication.instance.getResources();
        firstText = (TextView) rootView.findViewById(R.id.vtxt11);

        secondText = (TextView) rootView.findViewById(R.id.vtxt12);

        iconImage = (ImageView) rootView.findViewById(R.id.vimg21);

        setPrevText(rootView, SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK")));
        setNextText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));

        setTitleText(rootView, SkinResourcesUtils
                .formatTitle(SkinResourcesUtils.resolveString("adddevice_Please_wait")));
        setNextHidden(rootView, false);
        setTitleVisible(rootView, true);

        WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
        if (wifiInfo != null) {
            wifiSsid = wifiInfo.getSSID();
        }

        // The field is static, so a connector left by an earlier instance of this fragment is
        // stopped before a new one replaces it.
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        connector = new EasylinkConnector(getActivity());
    }

    /**
     * The connector is shared by all instances. onPrevClick, onDestroy and initViews stop it and
     * set it to null, while easylinkTask uses it without a null check.
     */
    public static EasylinkConnector connector = null;

    @Override
    public void onDestroy() {

        AndroidEzlinkHandler.getInstance().deleteObserver(this);

        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }

        // Stopping the two-second device poll keeps its timer thread from acting on a destroyed
        // fragment.
        if (checkTimer != null){
            checkTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void initOptions() {
    }

    @Override
    public void initStates() {
        reserveResources();
        ensureRootView();
    }

    private void reserveResources() {
    }

    @Override
    public void ensureRootView() {
        if (rootView == null) {
        }
    }

    /**
     * The flow is marked finished before the teardown, so timer ticks or callbacks that arrive
     * afterwards cannot switch steps. The user is then sent back to the WPS step.
     */
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        finished = true;
        if (easylinkTimer != null){
            easylinkTimer.cancel();
        }
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
    }

    private void startEasylinkThread() {
        new Thread(easylinkTask).start();
    }

    Timer easylinkTimer = null;
    long startTime = 0;
    long lastCheckTime = 0;

    /**
     * easylinkTimer calls this once a second on its own thread. Before CONSTANTS.SHORT_TIMEOUT ms
     * have passed since startTime, it re-sends the easylink search. After that, it restores the
     * normal search, stops sending (which also cancels this timer), shows a failure toast and asks
     * for the retry step.
     */
    private void checkEasylinkTimeout(){
        if (System.currentTimeMillis() - startTime > CONSTANTS.SHORT_TIMEOUT){
            LogsUtil.logDebug("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.searchTemplate.search();
            stopEasylink();

            if (this.getActivity() != null) {
                String text = SkinResourcesUtils
                        .resolveString("adddevice__connect_fail");
                WAApplication.instance.showToast(this.getActivity(), true, text);
            }
            notifyRetry();
        }else{
            sendEasylinkHeader();
        }
    }

    private void notifyRetry(){
        // The instanceof check lets this run safely from a timer thread after the fragment has
        // been detached or hosted elsewhere.
        if (!finished && this.getActivity() != null && this.getActivity() instanceof LinkDeviceAddActivity){
            ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
        }
    }

    /**
     * update is called on the notifying thread, so the device check is posted to handler. If the
     * check throws, for example when the notification carried no UUID and deviceId.contains fails,
     * the user is shown a success toast and the music content opens anyway.
     */
    private void postDeviceAddress(final String ip, final String uuid){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    startWiimuDeviceCheck(uuid, ip);
                }catch (Exception e){
                    e.printStackTrace();
                    if (FragEasyNewLinkConfig.this.getActivity() != null) {
                        String text = SkinResourcesUtils
                                .resolveString("adddevice_Success");
                        WAApplication.instance.showToast(FragEasyNewLinkConfig.this.getActivity(), true, text);
                        ((LinkDeviceAddActivity) FragEasyNewLinkConfig.this.getActivity()).openMusicContent();
                    }
                }
            }
        };
        handler.post(task);
    }

    private void startWiimuDeviceCheck(final String deviceId, final String ip){
        if (!finished){
            LogsUtil.logDebug("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + deviceId);
            //恢复正常的 ssdp:wiimudevice
            WAApplication.instance.searchTemplate.search();

            // The id is normalized to the "uuid:" form the device manager is keyed by: "ab12"
            // becomes "uuid:ab12", and "uuid:ab12" is kept as is.
            if (!deviceId.contains("uuid:")) {
                deviceUuid = "uuid:" + deviceId;
            }else{
                deviceUuid = deviceId;
            }

            // Fetching the properties directly by IP lets the device be registered in
            // WAUpnpDeviceManager without waiting for it to answer discovery. The poll below then
            // finds it under the same UUID and IP.
            DeviceSettingAction.getDevicePropertyExByIp(ip, new DeviceSettingAction.IDevicePropertyRequest()
            {
                @Override
                public void onDevicePropertyLoaded(String arg0, DeviceProperty deviceProperty)
                {
                    DeviceItem tempitem = new DeviceItem();
                    tempitem.uuid = deviceUuid;
                    tempitem.ip = ip;
                    tempitem.pendingSlave = "master";

                    tempitem.deviceProperty = deviceProperty;
                    tempitem.ssidName = deviceProperty.ssid;
                    tempitem.name = deviceProperty.deviceName;
                    // If upnpVersion is not an integer, parseInt throws NumberFormatException
                    // before addDevice, and the device is left to appear through the search
                    // instead.
                    tempitem.deviceInfoExt.upnpVersion = Integer.parseInt(deviceProperty.upnpVersion);

                    LogsUtil.logDebug("EZLINK", "设备直接上线, create deviceitem 添加到列表 ");
                    WAUpnpDeviceManager.getInstance().addDevice(tempitem.uuid, tempitem);
                }

                @Override
                public void onDevicePropertyError(Throwable arg0)
                {
                }
            });

            // The poll checks at 0, 2000, … 40000 ms. Because the test is strictly greater than,
            // the timeout fires on the tick at 42000 ms; it then cancels the timer and asks for
            // the retry step.
            final long startedAt = System.currentTimeMillis();
            checkTimer = new Timer();
            checkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - startedAt > 40000L) {
                        LogsUtil.logDebug("EZLINK",  "MAX_CHECKING_DURATION  超时");
                        if (checkTimer != null){
                            checkTimer.cancel();
                        }
                        notifyCheckTimeout();
                    } else {
                        String dviceUuid = deviceId;
                        if (!dviceUuid.contains("uuid:")){
                            dviceUuid = "uuid:" + dviceUuid;
                        }
                        DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(dviceUuid);
                        // Both the UUID and the IP must match, so a manager entry for this device
                        // that still carries an older IP does not count as the device being
                        // online.
                        if (item != null && item.ip.equals(ip)){
                            LogsUtil.logDebug("EZLINK", "设备上线了 connected  " + item.ssidName);
                            if (checkTimer != null){
                                checkTimer.cancel();
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            notifyDeviceSuccess(item);
                        }

                        // Each tick also re-runs the normal search, so the device can also reach
                        // the manager through regular discovery.
                        WAApplication.instance.searchTemplate.search();
                    }
                }
            }, 0, 2000);
        }
    }

    private void notifyCheckTimeout(){
        if (!finished){
            ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
        }
    }

    private void notifyDeviceSuccess(DeviceItem item){
        if (!finished){
            ((LinkDeviceAddActivity) this.getActivity()).setCurrentDevice(item);
            ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SUCCESS);
        }
    }

    /**
     * This method is package-private so that FragEasyNewLinkConfigTimeoutTask can report a match.
     * It stores the device on the activity and then posts the success message to uiHandler.
     */
    final void notifyDeviceConnected(DeviceItem item){
        if (!finished){
            ((LinkDeviceAddActivity) this.getActivity()).setCurrentDevice(item);
            sendSuccessMessage();
        }
    }

    private void sendSuccessMessage(){
        if (!finished){
            uiHandler.sendEmptyMessage(1);
        }
    }

    String deviceUuid = "";
    /**
     * Only the first DEVICE_ON_LINE of a sending round is handled; easylinkTask clears the flag
     * when a round starts.
     */
    private AtomicBoolean notified = new AtomicBoolean(false);
    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof AndroidEzlinkHandler.NotifyItem){
            AndroidEzlinkHandler.NotifyItem item = (AndroidEzlinkHandler.NotifyItem)data;
            NotifyType type = item.getType();
            boolean boo = this.notified.get();
            if (type == NotifyType.DEVICE_ON_LINE && !boo){
                notified.set(true);
                stopEasylink();
                String ip  = "";
                String uuid = "";

                Map<String, String> map = item.getValues();
                uuid = map.get("UUID");
                ip = map.get("IP");

                // The device is told, asynchronously and at its own IP, to stop its link mode.
                EzlinkStopHttpProxy.sendStopAsync(ip);

                postDeviceAddress(ip, uuid);
            }
        }
    }

    /**
     * When the UPnP service is not yet available this does nothing, and the next one-second tick
     * tries again.
     */
    private void sendEasylinkHeader(){
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService != null){
            upnpService.getControlPoint().search(new EASYLINKHeader());
        }
    }

    /**
     * Unsubscribing comes first so that no further notifications arrive. The connector is stopped
     * but, unlike in onPrevClick, kept in the field.
     */
    private void stopEasylink(){
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (easylinkTimer != null){
            easylinkTimer.cancel();
        }
        if (connector != null) {
            connector.stopAll();
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }
    }

    /**
     * This runs on the thread started by startEasylinkThread. Any earlier timer is cancelled so
     * that a second run does not leave two timers ticking. startTime is set before the timer
     * starts, so the first tick, at delay 0, measures from this moment.
     */
    final Runnable easylinkTask = new Runnable() {
        @Override
        public void run() {
            if (easylinkTimer != null){
                easylinkTimer.cancel();
            }

            LogsUtil.logDebug("EZLINK", "开始发 ssdp:easylink");
            sendEasylinkHeader();
            startTime = System.currentTimeMillis();
            easylinkTimer = new Timer();
            easylinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkEasylinkTimeout();
                }
            }, 0, 1000);

            // The flag is cleared before the connector starts sending, so the first device found
            // in this round is handled.
            notified.set(false);
            //发送密码
            String linkSessionId = ((LinkDeviceAddActivity)getActivity()).getLinkSessionId();
            connector.setProductType(ProductType.MAINMUZO);
            // Devices the connector finds are routed through AndroidEzlinkHandler, which reaches
            // update through the observer registration made in onCreate.
            connector.setMuzoCallback(new IMuzoEzlinkCallback() {
                @Override
                public void onDeviceFound(Map information) {
                    AndroidEzlinkHandler.getInstance().notifyDeviceOnline(information);
                }
            });
            LogsUtil.logDebug("EZLINK", "开始发密码");
            connector.startEasyLink(linkSessionId);
        }
    };
}
