/*
 * Lists the Wi-Fi networks the selected device can see, sends the chosen network's credentials to
 * the device, then waits for the device to be found again. onResume calls loadApList, which asks
 * the device for its current network and then for its scan list, and fills the list with filtered,
 * sorted entries. A tap goes through checkPasswordAndConnect and applyApConfig to
 * pollWifiConnection, which joins the phone to the same network and looks the device up by uuid.
 * The Finish button starts ConntectAPTimer, which matches a rediscovered master device by network
 * name. Both paths read and replace the shared WAApplication.instance.selectedDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.calvato.WifiScanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * easylink 选择设备连接的无线网
 *
 */
public class FragEasyLinkConnectNetwork extends FragEasyLinkBackBase implements
        IInitView {

    TextView headLabel;
    public RefreshLayout refreshLayout;
    private ListView listView;

    private View rootView = null;
    private ApScanAdapter apScanAdapter;

    private LocalWifiPwd localWifiPwd;
    private WifiConnector wifiConnector;
    private ImageView wifiMidBox = null;

    /**
     * Bound to the main looper, so its runnables can touch views. Any message, whatever its what
     * value, clears the pull-to-refresh state. The same handler also carries the delayed
     * connection checks, so onResume's removeCallbacksAndMessages cancels those as well.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

        };
    };

    /**
     * True from the moment a pull-to-refresh starts until the handler gets a message; while it is
     * set, loadApList does not show its own loading dialog.
     */
    private boolean refreshing = false;

    /**
     * Hides the global loading dialog for the current activity when run; onResume removes it from
     * the handler along with everything else.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, but the three init methods still
        // run each time, so widgets and listeners are looked up and bound again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network,
                    null);
        }

        // Order matters: initListeners needs refreshLayout and listView found by initViews, and
        // setBackground in initHelpers needs wifiMidBox.
        initViews();
        initListeners();
        initHelpers();

        setupNavigation(rootView);
        return rootView;
    }

    public void initViews() {

        headLabel = (TextView) rootView.findViewById(R.id.txt_network_label_head);
        if (headLabel != null) {
            headLabel.setText(SkinResourcesUtils.resolveString("Please select network to connect"));
        }
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        wifiMidBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);

        setPrevButtonText(rootView,
                SkinResourcesUtils.resolveString("adddevice_BACK"));
        setNextButtonText(rootView,
                SkinResourcesUtils.resolveString("adddevice_Finish"));
    }

    public void initListeners() {
        if (refreshLayout != null) {
            refreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshing = true;
                            // The reload waits 500 ms and passes false, so the swipe spinner alone
                            // shows progress; it stops when loadApList's callbacks message the
                            // handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadApList(false);
                                }
                            }, 500);
                        }
                    });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {
                        // The item is read from the adapter attached at tap time, so pos indexes
                        // the filtered and sorted list, not the raw scan.
                        ApScanItem apItem = ((ApScanAdapter) listView
                                .getAdapter()).getItems().get(pos);
                        LogsUtil.logVerbose("MUZO-UI","connect network select id " + apItem.ssid);
                        checkPasswordAndConnect(apItem, getActivity());

                    }
                });
    }

    public void initHelpers() {
        setBackground();

        // Saved passwords are keyed by the decoded network name; wifiConnector is used later by
        // pollWifiConnection to find scan results.
        localWifiPwd = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
        
        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    public void setBackground() {
        if (rootView != null) {

            // wifiMidBox must already be set by initViews, which onCreateView runs before
            // initHelpers.
            Drawable bgDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
            wifiMidBox.setImageDrawable(bgDrawable);

        }
    }

    /**
     * An encryption value of exactly "NONE" is treated as open and sent with an empty password.
     * Any other value, for example "AES", gives security 1 and opens a password dialog prefilled
     * with the stored password, or an empty one.
     */
    private void checkPasswordAndConnect(final ApScanItem apItem, final Activity activity) {
        final int security = apItem.encryption.equals("NONE") ? 0 : 1;
        final DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        //加密网络输入密码
        if (security != 0) {
            // Scanned ssids are hex-encoded; the decoded name is the key for the stored password
            // and the text shown in the title.
            final String ssid = ByteIntConverter.hexToString(apItem.ssid);
            String pwd = localWifiPwd.getPassword(ssid);
            if (pwd == null) {
                pwd = "";
            }

            final DlgUpnpPwd dialog = new DlgUpnpPwd(getActivity(), pwd,
                    deviceItem.name);
            dialog.setTitleText(SkinResourcesUtils.resolveString("Connect App")
                    + ":\n\n" + String.format(
                            SkinResourcesUtils.resolveString("Please enter %s 's password"), ssid));
            dialog.setCallback(new DlgUpnpPwd.IPasswordCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean infoChecked, String pwd) {

                    // Anything under 5 characters is rejected and the dialog closes, so the user
                    // has to tap the network again. For example "abcd" (length 4) only shows the
                    // toast.
                    if (pwd == null || pwd.length() == 0 || pwd.length() < 5) {
                        WAApplication.instance.showToast(activity, true,
                                SkinResourcesUtils
                                        .resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                        dialog.dismiss();
                       return;
                    }

                    // The password is stored before the device is configured, so it is prefilled
                    // next time even if joining fails.
                    localWifiPwd.savePassword(ssid, pwd);
                    LogsUtil.logVerbose("MUZO-UI","current network ssid : " + ssid);
                    applyApConfig(apItem, pwd);
                    dialog.dismiss();

                }
            });

            dialog.show();
        } else {
            LogsUtil.logVerbose("MUZO-UI","current network is public");
            applyApConfig(apItem,"");
        }

    }


    /**
     * Shows a loading dialog and sends the network to the device at its IP with a null callback,
     * so the reply is not awaited. After 2 s it checks whether the phone is already on that
     * network. If so, it shows a success toast. If not, it changes the dialog text and starts
     * pollWifiConnection 3 s later, about 5 s after the request.
     */
    private void applyApConfig(final ApScanItem apItem, final String password){
        WAApplication.instance
                .showLoading(
                        getActivity(),
                        true,
                        SkinResourcesUtils
                                .resolveString("adddevice_Connect_to_Network"));

        ApcliConfigAction.connectAp(
                WAApplication.instance.selectedDevice.ip, apItem, password,
                null);
        //2s 后检查手机是否已连上该网络
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may have been detached during the delay; with no activity, nothing
                // further happens.
                if (getActivity() != null) {
                    String ssid = ByteIntConverter.hexToString(apItem.ssid);
                    if (WifiConnector.isConnectedToSsid(getActivity()
                            .getApplication(), ssid)) {
                        LogsUtil.logVerbose("MUZO-UI","direct connected success");
                        WAApplication.instance
                                .showToast(getActivity(), true, SkinResourcesUtils
                                        .resolveString("adddevice_Success"));
                    }else{
                        String loadingText = SkinResourcesUtils
                                .resolveString("adddevice_Connect_to_Network")
                                + "\n"
                                + SkinResourcesUtils
                                .resolveString("adddevice_Please_wait");
                        WAApplication.instance
                                .showLoading(getActivity(), true, loadingText);
                      //可能不能直接连接，不能直接关闭loading
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The uuid is read from selectedDevice when this runs, not when
                                // the request was sent.
                                pollWifiConnection(WAApplication.instance.selectedDevice.uuid,apItem,password);
                            }
                        },3000);

                    }
                }
            }
        },2000);

    }

    /**
     * A java.util.Timer runs each tick on its own background thread, first after 3 s and then
     * every 3 s. A tick either gives up after 45 s, looks for the device once the phone is on the
     * network, or tries to join the phone to it. UI step changes are posted to the main-looper
     * handler.
     */
    private void pollWifiConnection(final String uuid, final ApScanItem apItem,final String password){
        final String ssid = ByteIntConverter.hexToString(apItem.ssid);
        final WifiAdmin wifiAdmin = new WifiAdmin(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks come about 3 s apart, so this branch fires on the first tick after 45 s
                // has passed, around the 48 s mark. It then cancels the timer and returns the
                // activity to the device-settings step.
                if(System.currentTimeMillis() - startTime > 45 *1000){
                    if (timer != null) {
                        timer.cancel();
                    }
                    LogsUtil.logVerbose("MUZO-UI","direct connected timeout");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(),true, SkinResourcesUtils.resolveString("Can not Switch to the device"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LinkDeviceAddActivity) getActivity())
                                    .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                        }
                    });
                    return;
                }

                // A detached fragment stops the polling, since the later steps need an activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    timer.cancel();
                    return;
                }
                if (WifiConnector.isConnectedToSsid(activity
                        .getApplication(), ssid)) {
                    // The device must show up again in the UPnP manager under the same uuid; until
                    // it does, later ticks repeat this check.
                    final DeviceItem discoveredDevice = WAUpnpDeviceManager.getInstance().getDevice(uuid);
                    if (discoveredDevice != null) {
                        WAApplication.instance.selectedDevice = discoveredDevice;
                        // The handover waits 1 s on the main thread. It then hides the dialog,
                        // gives the activity the password as the link session id and the found
                        // device, and closes the activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                LogsUtil.logVerbose("MUZO-UI",
                                        "FragEasySpeakerWirelesses device = "
                                                + discoveredDevice.ssidName);
                                WAApplication.instance.showLoading(
                                        getActivity(), false, null);
                                if (    getActivity() != null &&
                                        getActivity() instanceof LinkDeviceAddActivity){
                                    ((LinkDeviceAddActivity) getActivity())
                                            .setLinkSessionId(password);
                                    ((LinkDeviceAddActivity) getActivity())
                                    .setCurrentDevice(discoveredDevice);
                                    if (timer != null) {
                                        timer.cancel();
                                    }

                                    MenuRightFragInstaller.getInstance()
                                            .notifyDeviceAdded();
                                    getActivity().finish();

                                }
                            }
                        }, 1000);

                    }

                }else{
                    // If the phone has a saved configuration for the ssid, it reconnects with it.
                    // Otherwise a configuration is built only when the phone's own scan contains
                    // the ssid, using that result's security type; if the ssid is not in the scan,
                    // this tick does nothing.
                    WifiConfiguration wconfig = WifiScanUtils.getConfiguration(
                            WAApplication.instance, ssid);
                    if(wconfig == null){
                        ScanResult scanResult = wifiConnector
                                .findScanResult(ssid);
                        if(scanResult !=null){
                            int security = WifiScanUtils
                                    .getSecurity(scanResult);
                            LogsUtil.logVerbose("MUZO-UI","wconfig == null security: " + security);
                            wconfig = wifiAdmin.createConfiguration(
                                    ssid, password, security);
                            wifiAdmin.addAndConnect(wconfig);
                        }
                    }else{
                        wifiAdmin.connectNetwork(wconfig);
                    }

                }
            }
        },3000,3000);
    }


    /**
     * Two chained requests: first the device properties, for the name of the network it is on,
     * then its scan list. Every success and error path messages the handler, which ends
     * pull-to-refresh, and hides the loading dialog. showLoading shows the dialog only when no
     * swipe refresh is running.
     */
    private void loadApList(final boolean showLoading) {
        if (!refreshing && showLoading)
            WAApplication.instance.showLoading(getActivity(), true,
                    SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice,
                new DeviceSettingAction.IDevicePropertyRequest() {
                    @Override
                    public void onDevicePropertyLoaded(String ip,
                            final DeviceProperty devicePromperty) {
                        // currentSsid
                        final String currentSsid = devicePromperty.extendedSsid;
                        DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {
                                    @Override
                                    public void onApListLoaded(String ip,
                                            List<ApScanItem> items) {
                                        handler.sendEmptyMessage(0);

                                        apScanAdapter = new ApScanAdapter(getActivity());

                                        boolean finded = false;
                                        for (int i = 0; i < items.size(); i++) {

                                            String deviceCurSsid = ByteIntConverter.hexToString(items.get(i).ssid);
                                            if (currentSsid.equals(deviceCurSsid)) {
                                                finded = true;
                                                break;
                                            }
                                        }
                                        // If the device's current network is missing from the
                                        // scan, a placeholder entry is put first. Its ssid holds
                                        // the hex-encoded name like the scanned entries, and its
                                        // rssi of 100 sorts it to the top.
                                        if (!finded && currentSsid != null
                                                && currentSsid.length() > 0) {
                                            ApScanItem es = new ApScanItem();
                                            es.ssid = ByteIntConverter.toHexString(devicePromperty.extendedSsid);
                                            es.bssid = "00:00:00:00:00:01";
                                            es.rssi = 100;
                                            es.channel = 1;
                                            es.auth = "OPEN";
                                            es.encryption = "";
                                            items.add(0, es);
                                        }
                                        //排除掉音箱内置无线热点
                                        List<ApScanItem> madeFinal = new ArrayList<>();

                                        for (int i = 0; i < items.size(); i++) {
                                            ApScanItem apScanItem = items.get(i);
                                            String ssid = ByteIntConverter.hexToString(items.get(i).ssid);
                                            String strBssid = items.get(i).bssid;
                                            // Entries with an empty bssid are dropped too. Each
                                            // prefix is checked both with and without the leading
                                            // zero of the first octet. The placeholder's bssid
                                            // matches none of them and stays.
                                            if (StringUtils.isEmpty(strBssid)
                                                    || strBssid.startsWith("00:22:6c")
                                                    || strBssid.startsWith("00:25:92")
                                                    || strBssid.startsWith("0:22:6c")
                                                    || strBssid.startsWith("0:25:92")) {
                                                continue;
                                            }
                                            madeFinal.add(apScanItem);
                                        }

                                        // PRIORITY
                                        ApScanItem temp;
                                        // Exchange sort: descending rssi, and for equal rssi,
                                        // descending hex ssid. Example: A(60,"41"), B(80,"41"),
                                        // C(80,"42"). With i=0, A and B swap because 60<80, then B
                                        // and C swap because their rssi is equal and "41"<"42",
                                        // giving [C,A,B]. With i=1, A and B swap, giving [C,B,A].
                                        // The placeholder's rssi of 100 puts it first unless an
                                        // entry has a higher rssi.
                                        ApScanItem[] sortedItems = madeFinal.toArray(new ApScanItem[]{});

                                        for (int i = 0; i < sortedItems.length; i++) {
                                            for (int j = i; j <= sortedItems.length - 1; j++) {
                                                if (sortedItems[i].rssi < sortedItems[j].rssi) {
                                                    temp = sortedItems[i];
                                                    sortedItems[i] = sortedItems[j];
                                                    sortedItems[j] = temp;
                                                } //信号强度相同时按 ssid 排列
                                                else if (sortedItems[i].rssi == sortedItems[j].rssi
                                                        && sortedItems[i].ssid
                                                                .compareTo(sortedItems[j].ssid) < 0) {
                                                    temp = sortedItems[j];
                                                    sortedItems[j] = sortedItems[i];
                                                    sortedItems[i] = temp;
                                                }
                                            }
                                        }
                                        apScanAdapter.setItems(Arrays
                                                .asList(sortedItems));
                                        // The adapter gets the device's current network by its
                                        // plain-text name.
                                        apScanAdapter
                                                .setSelectedSsid(currentSsid);

                                        ((Activity) listView.getContext())
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listView.setAdapter(apScanAdapter);
                                                    }
                                                });

                                        WAApplication.instance.showLoading(
                                                getActivity(), false, null);
                                    }

                                    @Override
                                    public void onApListError(Throwable error) {
                                        // On failure the list keeps whatever adapter it had
                                        // before.
                                        handler.sendEmptyMessage(0);
                                        WAApplication.instance.showLoading(
                                                getActivity(), false, null);
                                    }
                                });
                    }

                    @Override
                    public void onDevicePropertyError(Throwable error) {
                        handler.sendEmptyMessage(0);
                        WAApplication.instance.showLoading(getActivity(),
                                false, null);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops pending refreshes and any connection checks scheduled by applyApConfig before a
        // fresh load, this time with the loading dialog.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideLoadingRunnable);
        loadApList(true);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }


    @Override
    public void onNext() {
        super.onNext();
        // Finish starts a 5-attempt search for the device among the rediscovered master devices.
        final ConntectAPTimer conntectAPTimer = new ConntectAPTimer(5);
        conntectAPTimer.setEnabled(true);
        conntectAPTimer.startPolling();

    }

    /**
     * A Timer whose single task runs at once and then every 3 s. Each run looks for a master
     * device whose ssidName, with quotes stripped, matches selectedDevice's. A match leads on to
     * the alias screen or closes the wizard; running out of attempts shows a failure toast and
     * closes the wizard.
     */
    private final class ConntectAPTimer extends Timer {

        private  int maxAttempts = 5;

        /**
         * The counter is incremented before the comparison, so with maxAttempts 5 the runs counted
         * 1 to 4 search. The fifth run, about 12 s after start, gives up.
         */
        AtomicInteger attemptCount = new AtomicInteger(0);

        private boolean enabled = false;

        public ConntectAPTimer( int maxAttempts){
            this.maxAttempts = maxAttempts;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    boolean finished = false;

                    //超时检测
                    if (attemptCount.addAndGet(1) < maxAttempts) {

                        String loadingText = SkinResourcesUtils.resolveString("ezlink_config_check_alias");
                        WAApplication.instance.showLoading(getActivity(), true, loadingText);

                        final DeviceItem matchedDeviceItem = WAApplication.instance.selectedDevice;
                        WAUpnpDeviceManager mgr = WAUpnpDeviceManager.getInstance();
                        List<DeviceItem> mlist = mgr.getMasterDevices();
                        final Iterator<DeviceItem> iterator = mlist.iterator();
                        while (iterator.hasNext()) {
                            DeviceItem item = iterator.next();
                            if (item != null) {
                                // A match replaces selectedDevice with the instance from the
                                // manager's master list.
                                if (WAApplication.stripQuotes(item.ssidName)
                                        .equals(WAApplication
                                                .stripQuotes(matchedDeviceItem.ssidName))) {
                                    WAApplication.instance.selectedDevice = item;
                                    finished = true;
                                    break;
                                }
                            }
                        }
                        if (finished) {
                            // Inside the anonymous TimerTask, cancel() is the task's own cancel,
                            // which stops further runs of this task.
                            cancel();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                            if(selectedDevice != null){
                                //进入别名修改界面
                                if(selectedDevice.ssidName.equals(selectedDevice.name) ||selectedDevice.name.trim().length() == 0  ){

                                    Intent intent = new Intent((LinkDeviceAddActivity)getActivity(), AliasSettingActivity.class);
                                    startActivity(intent);
                                    ((LinkDeviceAddActivity)getActivity()).overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
                                    ((LinkDeviceAddActivity)getActivity()).finish();
                                }else{
                                    getActivity().finish();
                                    WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                                }

                            }

                            return  ;
                        }

                    } else {
                        // Attempts are used up; as above, cancel() stops only this TimerTask.
                        cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String msg   = SkinResourcesUtils.resolveString("adddevice__connect_fail");
                        WAApplication.instance.showToast(getActivity(), true,msg);
                        getActivity().finish();
                        WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                        return ;
                    }

                }
            }, 0, 3000);
        }
    }
}
