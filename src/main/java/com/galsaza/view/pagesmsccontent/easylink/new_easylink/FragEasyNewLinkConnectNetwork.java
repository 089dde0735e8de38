/*
 * Lets the user pick a Wi-Fi network for the selected device to join, then waits for that device
 * to be discovered again. On resume it fetches the device's properties and AP scan list, then
 * filters, sorts and shows the list. Tapping an entry asks for a password if needed and sends the
 * AP settings to the device's IP. After 2 seconds it checks whether the phone is on that SSID; if
 * not, it switches the phone to it, and any outcome of that switch moves the phone back to the
 * device and, on success, reloads the list. Finish polls the discovered devices every 3 seconds
 * until the device's SSID appears or the attempts run out; all of these paths share
 * WAApplication.instance.selectedDevice and uiHandler.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyNewLinkConnectNetwork extends FragEasyNewLinkBackBase implements IInitView {
    private View rootView = null;
    private ImageView wifiMidBox = null;
    private ListView listView;
    private ApScanAdapter apScanAdapter;
    /**
     * Runs the delayed SSID check, the result callbacks' UI work and hideLoadingTask; onResume and
     * both switch paths clear its queue.
     */
    Handler uiHandler = new Handler();
    private Resources resources = null;
    private LocalWifiPwd localWifiPwd;
    private WifiConnector wifiConnector;
    private String connectingSsid = null;

    /**
     * Result handler for switching the phone to the chosen AP; success, failure and timeout all
     * lead to retryDeviceConnect, which moves the phone back to the device.
     */
    private WifiConnector.IConfigResultHandle configResultHandle = new WifiConnector.IConfigResultHandle() {
        @Override
        public void onFailure(DeviceItem target) {
            retryDeviceConnect();
        }

        @Override
        public void onSuccess(DeviceItem target) {
            retryDeviceConnect();
        }

        @Override
        public void onTimeout(DeviceItem target) {
            retryDeviceConnect();
        }
    };
    /**
     * Only success reloads the list, and it posts to the UI thread first. On failure or timeout
     * the loading indicator is hidden.
     */
    private WifiConnector.IConfigResultHandle switchResultHandle = new WifiConnector.IConfigResultHandle() {
        @Override
        public void onFailure(DeviceItem target) {
            uiHandler.post(hideLoadingTask);
        }
        @Override
        public void onSuccess(DeviceItem target) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadApList();
                }
            });
        }
        @Override
        public void onTimeout(DeviceItem target) {
            uiHandler.post(hideLoadingTask);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, and it is detached from any old
        // parent first, because a view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_connect_network, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // These run on every onCreateView, so listeners are set again on the reused view and a new
        // LocalWifiPwd and WifiConnector replace the earlier ones.
        initViews();
        setListeners();
        initData();
        setupButtons(rootView);
        return rootView;
    }
    public void initViews(){
        resources = WAApplication.instance.getResources();
        listView = (ListView) rootView.findViewById(R.id.vlist);
        wifiMidBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        setPrevText(rootView, SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK")));
        setNextText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
    }

    public void setListeners(){
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from whichever adapter is currently set, because loadApList
                // installs a new adapter on each reload.
                ApScanItem item = ((ApScanAdapter)FragEasyNewLinkConnectNetwork.this.listView.getAdapter()).getItems().get(position);
                FragEasyNewLinkConnectNetwork.this.promptPasswordAndConnect(item, FragEasyNewLinkConnectNetwork.this.getActivity());
            }
        });
    }

    public void initData(){
        initHeader();
        this.localWifiPwd = new LocalWifiPwd(getActivity());
        this.wifiConnector = new WifiConnector(getActivity());
        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    public void initHeader(){
        View headerView = this.rootView;
        if (headerView != null) {
            TextView labelNetwork = (TextView) headerView.findViewById(R.id.txt_network_label_head);
            if (labelNetwork != null) {
                labelNetwork.setText(SkinResourcesUtils.resolveString("Please select network to connect"));
            }
            Drawable drawableBg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
            this.wifiMidBox.setImageDrawable(drawableBg);
        }
    }
    private void promptPasswordAndConnect(final ApScanItem item, final Activity parent) {
        // Only the value NONE counts as open; an open network is joined at once with an empty
        // password and no dialog.
        boolean open = item.encryption.equals("NONE");
        final DeviceItem device = WAApplication.instance.selectedDevice;

        if (!open) {
            // Scan entries hold the SSID as hex, so it is decoded before the stored-password
            // lookup and the dialog text.
            final String ssid = ByteIntConverter.hexToString(item.ssid);

            String oldPwd = this.localWifiPwd.getPassword(ssid);
            // With no stored password for this SSID, the dialog starts empty.
            if (oldPwd == null) {
                oldPwd = "";
            }

            final DlgUpnpPwd dlgPwd = new DlgUpnpPwd(getActivity(), oldPwd, device.name);
            String msgStr = SkinResourcesUtils.resolveString("connectap") + ":\n\n"+SkinResourcesUtils.resolveString("wifi_link_appwd_inputer")+ssid + SkinResourcesUtils.resolveString("wifi_link_appwd_inputer_end");
            dlgPwd.setTitleText(msgStr);

            dlgPwd.setCallback(new DlgUpnpPwd.IPasswordCallback() {

                @Override
                public void onCancel() {
                    dlgPwd.dismiss();
                }

                @Override
                public void onConfirm(boolean editChanged, String pwd) {
                    boolean ok = true;
                    // Passwords shorter than 5 characters are rejected with a toast: 'abcd' (4)
                    // fails and 'abcde' passes. The dialog closes either way, so after a rejection
                    // the user has to tap the network again.
                    if (pwd == null || pwd.length() == 0 || pwd.length() < 5) {
                        ok = false;
                        WAApplication.instance.showToast(parent, true,
                                SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    }

                    if (ok) {
                        // The password is saved under the decoded SSID only after it is accepted,
                        // so it fills in the dialog the next time.
                        FragEasyNewLinkConnectNetwork.this.localWifiPwd.savePassword(ssid, pwd);
                        connectToAp(item, pwd);
                    }
                    dlgPwd.dismiss();
                }
            });
            dlgPwd.show();
        }
        else {
            connectToAp(item, "");
        }
    }

    private void connectToAp(final ApScanItem item, String pwd) {
        // Show in-progress indicator for the AP-provisioning step
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("ap_config_going"));

        String connectDeviceIp = WAApplication.instance.selectedDevice.ip;
        // The AP settings go to the selected device's IP. The flow does not wait on this call; it
        // checks the phone's Wi-Fi 2 seconds later.
        ApcliConfigAction.connectAp(connectDeviceIp, item, pwd, null);
        connectingSsid = item.ssid;

        // After 2000 ms, success is shown if the phone is already on the chosen SSID. Otherwise
        // the phone is switched to that SSID without the connector's dialog, and
        // configResultHandle receives the result.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String ssid = ByteIntConverter.hexToString(item.ssid);
                boolean isConnected = WifiConnector.isConnectedToSsid(
                        FragEasyNewLinkConnectNetwork.this.getActivity().getApplication(), ssid);
                if (isConnected) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Success"));
                } else {
                    // Update indicator message for the phone WiFi switch step
                    String topText = SkinResourcesUtils.resolveString("wifi_switch_to_start");
                    topText += "\n";
                    topText += (ssid + ", ");
                    topText += SkinResourcesUtils.resolveString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(getActivity(), true, topText);
                    wifiConnector.setShowDialog(false);
                    wifiConnector.setResultHandler(configResultHandle);
                    // A bare DeviceItem carries only the SSID, set as both ssidName and name,
                    // which is all the connector gets for this switch.
                    DeviceItem target = new DeviceItem();
                    target.ssidName = ssid;
                    target.name = ssid;
                    wifiConnector.connectDevice(target);
                    // Clears every pending task on uiHandler, hideLoadingTask included, so nothing
                    // queued earlier hides the new progress message.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.removeCallbacks(hideLoadingTask);
                }
            }
        }, (long) 2000);
    }

    /**
     * Switches the phone back to the selected device and reloads the AP list once connected.
     */
    private void retryDeviceConnect() {
        // Posted through uiHandler so the indicator and connector calls run on the handler's
        // thread, whichever thread the result callback came from.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem target = WAApplication.instance.selectedDevice;
                String topText = SkinResourcesUtils.resolveString("wifi_switch_to_start");
                topText += "\n";
                topText += (target.name + ", ");
                topText += SkinResourcesUtils.resolveString("adddevice_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, topText);
                // Unlike the first switch, this one shows the connector's dialog.
                // switchResultHandle reloads the AP list only on success.
                wifiConnector.setShowDialog(true);
                wifiConnector.setResultHandler(switchResultHandle);
                wifiConnector.connectDevice(target);
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.removeCallbacks(hideLoadingTask);
            }
        });
    }

    private void loadApList(){
        // A progress indicator covers both requests below; every error and success path hides it
        // again.
        WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyError(Throwable error) {
                WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
            }

            @Override
            public void onDevicePropertyLoaded(String devName, DeviceProperty dev) {
                // extendedSsid is the network the device reports. It is kept plain for matching
                // and selection, and as hex to match how scan entries store SSIDs.
                final String ssid = dev.extendedSsid;
                final String ssidHex = ByteIntConverter.toHexString(dev.extendedSsid);
                DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {
                    @Override
                    public void onApListError(Throwable error) {
                        WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
                    }

                    @Override
                    public void onApListLoaded(String ip, List<ApScanItem> data) {
                        FragEasyNewLinkConnectNetwork.this.apScanAdapter = new ApScanAdapter(FragEasyNewLinkConnectNetwork.this.getActivity());
                        boolean found = false;
                        int i = 0;
                        // Linear search by decoded SSID that stops at the first scan entry
                        // matching the device's network.
                        while (true) {
                            if (i >= data.size()) {
                                break;
                            } else if (ssid.equals(ByteIntConverter.hexToString(data.get(i).ssid))) {
                                found = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        // If the current network is not in the scan, a placeholder entry is put
                        // first. It has rssi 100, so the sort keeps it at the top. Its ssid holds
                        // hex, like the scanned entries.
                        if (!found && ssid != null && ssid.length() > 0) {
                            ApScanItem ssidCurrent = new ApScanItem();
                            ssidCurrent.ssid = ssidHex;
                            ssidCurrent.bssid = "00:00:00:00:00:01";
                            ssidCurrent.rssi = 100;
                            ssidCurrent.channel = 1;
                            ssidCurrent.auth = "OPEN";
                            ssidCurrent.encryption = "";
                            data.add(0, ssidCurrent);
                        }
                        List<ApScanItem> vData = new ArrayList<>();
                        for (int i2 = 0; i2 < data.size(); i2++) {
                            ApScanItem info = data.get(i2);
                            ByteIntConverter.hexToString(data.get(i2).ssid);
                            String bssid = data.get(i2).bssid;
                            // Skip entries without a BSSID or with one of these BSSID prefixes
                            if (!StringUtils.isEmpty(bssid) && !bssid.startsWith("00:22:6c") && !bssid.startsWith("00:25:92") && !bssid.startsWith("0:22:6c") && !bssid.startsWith("0:25:92")) {
                                vData.add(info);
                            }
                        }

                        // In-place sort: each position i3 is compared with every later entry and
                        // swapped, so higher rssi comes first, and on equal rssi the larger hex
                        // SSID string comes first. For example, entries (60, '41') and (60, '42')
                        // end as '42' then '41'.
                        ApScanItem[] objs = vData.toArray(new ApScanItem[0]);
                        for (int i3 = 0; i3 < objs.length; i3++) {
                            for (int j = i3; j <= objs.length - 1; j++) {
                                if (objs[i3].rssi < objs[j].rssi) {
                                    ApScanItem itemT = objs[i3];
                                    objs[i3] = objs[j];
                                    objs[j] = itemT;
                                } else if (objs[i3].rssi == objs[j].rssi && objs[i3].ssid.compareTo(objs[j].ssid) < 0) {
                                    ApScanItem itemT2 = objs[j];
                                    objs[j] = objs[i3];
                                    objs[i3] = itemT2;
                                }
                            }
                        }

                        // Arrays.asList wraps the sorted array as a fixed-size list. The plain
                        // SSID marks the device's current network in the adapter.
                        FragEasyNewLinkConnectNetwork.this.apScanAdapter.setItems(Arrays.asList(objs));
                        FragEasyNewLinkConnectNetwork.this.apScanAdapter.setSelectedSsid(ssid);
                        ((Activity) FragEasyNewLinkConnectNetwork.this.listView.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                FragEasyNewLinkConnectNetwork.this.listView.setAdapter(FragEasyNewLinkConnectNetwork.this.apScanAdapter);
                            }
                        });
                        WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
                    }
                });
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Drops any pending delayed check or hide task before reloading, so coming back to this
        // screen always starts from a fresh list load.
        this.uiHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeCallbacks(this.hideLoadingTask);
        this.loadApList();
    }
    /**
     * Kept in a field so the same instance can be posted and then removed by identity.
     */
    Runnable hideLoadingTask = new Runnable() {

        public void run() {
            WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
        }
    };
    @Override
    public void onPrevClick() {
        super.onPrevClick();
        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        // The timer runs a tick every 3000 ms, starting at once. With a limit of 5, ticks at 0, 3,
        // 6 and 9 seconds search, and the tick at 12 seconds reports failure.
        final ConntectAPTimer timer = new ConntectAPTimer(5);
        timer.setConnectOnStart(true);
        timer.startPolling();
    }
    /**
     * Timer runs its tasks on its own background thread, so the polling body runs off the UI
     * thread.
     */
    private final class ConntectAPTimer extends Timer {

        private int maxTries = 5;
        AtomicInteger attemptCount = new AtomicInteger(0);
        private boolean connectOnStart = false;

        public ConntectAPTimer(int maxTries) {
            this.maxTries = maxTries;
        }

        public void setConnectOnStart(boolean connectOnStart) {
            this.connectOnStart = connectOnStart;
        }

        public void startPolling() {
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    boolean newd = false;
                    DeviceItem deviceChosen;
                    // The count is raised before the compare, so counts 1 to 4 search and count 5
                    // takes the failure branch.
                    if(attemptCount.addAndGet(1) < maxTries) {
                        String connectingStr = SkinResourcesUtils.resolveString("adddevice_Connecting___");
                        WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), true, connectingStr);
                        // Look for the selected device among the discovered devices
                        deviceChosen = WAApplication.instance.selectedDevice;
                        Iterator<DeviceItem> iterator = WAUpnpDeviceManager.getInstance().getMasterDevices().iterator();
                        while (iterator.hasNext()) {
                            DeviceItem item = iterator.next();
                            // A discovered master device matches when its ssidName equals the
                            // selected device's, with quotes stripped on both sides; the match
                            // replaces selectedDevice, so later code uses the discovered item.
                            if(item != null && WAApplication.stripQuotes(item.ssidName).equals(WAApplication.stripQuotes(deviceChosen.ssidName))) {
                                newd = true;
                                WAApplication.instance.selectedDevice = item;
                                break;
                            }
                        }

                        if(newd) {
                            // Stops later ticks; the current run still completes.
                            cancel();
                            WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
                            deviceChosen = WAApplication.instance.selectedDevice;
                            // A device whose name equals its SSID or is blank opens the alias
                            // screen so it can be named. Otherwise this activity and
                            // LinkDeviceAddActivity are finished.
                            if (deviceChosen != null && (deviceChosen.ssidName.equals(deviceChosen.name) || deviceChosen.name.trim().length() == 0)) {
                                startActivity(new Intent((LinkDeviceAddActivity)getActivity(), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity)getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                ((LinkDeviceAddActivity)getActivity()).finish();
                                return;
                            }
                            getActivity().finish();
                            WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                        }
                    } else {
                        // Attempts are used up: the timer stops, a failure toast is shown and the
                        // flow's activities are finished.
                        cancel();
                        WAApplication.instance.showLoading(FragEasyNewLinkConnectNetwork.this.getActivity(), false, null);
                        String autoSearch = SkinResourcesUtils.resolveString("adddevice_Fail");
                        WAApplication.instance.showToast(FragEasyNewLinkConnectNetwork.this.getActivity(), true, autoSearch);
                        getActivity().finish();
                        WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }

                }
            }, 0, 3000);

        }

    }
}
