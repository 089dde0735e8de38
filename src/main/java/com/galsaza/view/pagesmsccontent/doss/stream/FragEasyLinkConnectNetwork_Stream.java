/*
 * Lists the Wi-Fi networks a selected device has scanned, lets the user pick one and hands that
 * network and its password to the device, then moves the phone between networks and waits for the
 * device to show up again. onResume calls loadApList, which asks the device for its properties and
 * scan list, adds the device's current network if missing, filters and sorts the entries and shows
 * them. A tap runs connectAp, which may ask for a password, then connectWithPassword; the
 * WifiConnector result handlers chain the phone back to the device's own network, after which the
 * list is reloaded. onNext starts a timer that polls for the device by SSID among master devices
 * and then closes the flow. The handler, password store and connector are package-visible so
 * helper classes in the same package can drive the same steps.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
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
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state: handler carries delayed UI work, wifiPwdStore and wifiConnector are created in
 * initData and must exist before any connect step, and apScanAdapter is rebuilt on each list load.
 */
public class FragEasyLinkConnectNetwork_Stream extends FragEasyLinkBackBase implements
        IInitView {
    private View rootView = null;
    private ListView apListView;
    private ApScanAdapter apScanAdapter;

    private ImageView midBox = null;

    public FragEasyLinkConnectNetwork_Stream() {

    }

    TextView headLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call and reused afterwards, but initView,
        // bindSlots and initData still run every time, so views are looked up again and the
        // listener, store and connector are recreated on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network,
                    null);
        }
        initView();
        bindSlots();
        initData();
        this.setupNavigation(rootView);

        return rootView;
    }

    @Override
    public void initView() {
        // The head label may be absent from the layout; when the lookup returns null the label
        // text is simply skipped.
        headLabel = (TextView)rootView.findViewById(R.id.txt_network_label_head);
        if(headLabel != null)
            headLabel.setText(SkinResourcesUtils.resolveString("Please select network to connect"));

        apListView = (ListView) rootView.findViewById(R.id.vlist);
        midBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);

        this.setPrevButtonText(rootView, SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_BACK"))
        );
        this.setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
    }

    @Override
    public void bindSlots() {
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApScanAdapter adapter = null;

                // When header views were added, the ListView wraps the adapter and click positions
                // count the headers; with one header, a tap at position 1 maps to item 0.
                if (apListView.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) apListView.getAdapter();
                    adapter = (ApScanAdapter) headerListAdapter.getWrappedAdapter();
                    position = position - apListView.getHeaderViewsCount();
                } else {
                    adapter = (ApScanAdapter) apListView.getAdapter();
                }
                // Positions index the adapter's current items, which loadApList replaces with the
                // filtered and sorted list.
                ApScanItem item = adapter.getItems().get(position);
                connectAp(item, getActivity());
            }
        });
    }

    @Override
    public void initData() {
        applyBackground();
        // Created here because both need the activity; connectAp, connectWithPassword and the
        // connection handlers all rely on them.
        wifiPwdStore = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    public void applyBackground() {
        if (rootView != null) {
            SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
        }
    }

    private void connectAp(ApScanItem apItem, Activity activity) {
        // Only an encryption value of exactly "NONE" skips the password prompt; the entry injected
        // by loadApList has an empty value and so still prompts.
        boolean needSetPwd = apItem.encryption.equals("NONE") ? false : true;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        if (needSetPwd) {
            String ssid = ByteIntConverter.hexToString(apItem.ssid);
            // A previously saved password for this SSID pre-fills the dialog; with none saved, the
            // field starts empty.
            String password = wifiPwdStore.getPassword(ssid);
            if (password == null) {
                password = "";
            }

            final DlgUpnpPwd dlg = new DlgUpnpPwd(this.getActivity(), password, deviceItem.name);
            dlg.setTitleText(SkinResourcesUtils.resolveString("Connect App") + ":\n\n" +
                     String.format(SkinResourcesUtils.resolveString("Please enter %s 's password"), new Object[]{ssid}));

            DlgUpnpPwd.IPasswordCallback ipwdCallback = new DlgUpnpPwd.IPasswordCallback() {

                @Override
                public void onCancel() {
                    dlg.dismiss();
                }

                @Override
                public void onConfirm(boolean action, String input) {
                    // Input shorter than five characters is refused, e.g. "abcd" shows a toast
                    // while "abcde" is saved and used; the null check comes first so length is
                    // never read on null.
                    if ((input == null) || (input.length() == 0) || (input.length() < 5)) {
                        WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        // save new password
                        wifiPwdStore.savePassword(ssid, input);
                        connectWithPassword(apItem, input);
                    }
                    // The dialog closes in both branches, so after a refused input the user must
                    // tap the network again.
                    dlg.dismiss();
                }

            };
            dlg.setCallback(ipwdCallback);
            dlg.show();
        } else {
            // Networks marked "NONE" connect straight away with an empty password.
            connectWithPassword(apItem, "");
        }

    }

    /**
     * Sends the router credentials to the selected device by its IP with no result callback, then
     * after 2000 ms checks the phone's own Wi-Fi: already on the target SSID means success;
     * otherwise the phone is moved to that SSID and speakerConnectHandler takes over.
     */
    void connectWithPassword(ApScanItem apItem, String password) {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("going on configuring router"));
        ApcliConfigAction.connectAp(
                WAApplication.instance.selectedDevice.ip, apItem, password, null);
        // The delay gives the device time to act on the request before the phone's network is
        // checked; the runnable does nothing if the fragment has lost its activity by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    String ssid = ByteIntConverter.hexToString(apItem.ssid);
                    if (WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid)) {
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinResourcesUtils.resolveString("adddevice_Success"));
                    } else {
                        String waitDialogMsg = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to") + "\n" + ssid + ", " +
                                SkinResourcesUtils.resolveString("adddevice_Please_wait");
                        WAApplication.instance.showLoading(getActivity(), true, waitDialogMsg);
                        // The connector's own dialog is off for this hop and switched back on in
                        // switchToSelfWifi.
                        wifiConnector.setShowDialog(false);
                        wifiConnector.setResultHandler(speakerConnectHandler);

                        // A throwaway DeviceItem carries only the router SSID, so connectDevice
                        // targets that network rather than the selected device.
                        DeviceItem tmpSelectedDevice = new DeviceItem();
                        tmpSelectedDevice.ssidName = ssid;
                        tmpSelectedDevice.name = ssid;

                        wifiConnector.connectDevice(tmpSelectedDevice);

                        // Clears everything still queued on the handler, so stale delayed steps
                        // from an earlier attempt cannot run after this switch starts.
                        handler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(hideWaitRunnable);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Every outcome of the hop to the router (connected, disconnected or rejected) leads back to
     * the device's network via switchToSelfWifi.
     */
    private WifiConnector.IConfigResultHandle speakerConnectHandler = new WifiConnector.IConfigResultHandle () {
        @Override
        public void onConnected (DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSpeakerHandler  connected: " + device.ssidName);
            FragEasyLinkConnectNetwork_Stream.this.switchToSelfWifi();
        }

        @Override
        public void onDisconnected (DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSpeakerHandler  disconnected");
            FragEasyLinkConnectNetwork_Stream.this.switchToSelfWifi();
        }

        @Override
        public void onConnectRejected (DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSpeakerHandler  connectRejected");
            FragEasyLinkConnectNetwork_Stream.this.switchToSelfWifi();
        }
    };

    /**
     * Posted to the handler, so the reconnect runs on the handler's thread whichever thread the
     * connector reports on; it reconnects to the selected device with the connector's dialog
     * enabled and selfConnectHandler as receiver.
     */
    private void switchToSelfWifi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    DeviceItem device = WAApplication.instance.selectedDevice;
                    String waitDialogMsg = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to") + "\n" + device.name + ", " +
                            SkinResourcesUtils.resolveString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(getActivity(), true, waitDialogMsg);
                    wifiConnector.setShowDialog(true);
                    wifiConnector.setResultHandler(selfConnectHandler);
                    wifiConnector.connectDevice(device);
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(hideWaitRunnable);
                }
            }
        });
    }

    /**
     * Only a successful return to the device's network reloads the list, posted to the handler;
     * disconnect and rejection are only logged.
     */
    private WifiConnector.IConfigResultHandle selfConnectHandler = new WifiConnector.IConfigResultHandle() {
        @Override
        public void onConnected(DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSelfHandler  connected: " + device.ssidName);
            handler.post(new Runnable() {
                public void run() {
                    FragEasyLinkConnectNetwork_Stream.this.loadApList();
                }
            });
        }

        @Override
        public void onDisconnected(DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSelfHandler  disconnected");
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectSelfHandler  connectRejected");
        }
    };

    /**
     * Hides the loading dialog; each step that starts a network switch removes it from the handler
     * queue.
     */
    Runnable hideWaitRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler();

    LocalWifiPwd wifiPwdStore;

    WifiConnector wifiConnector;

    /**
     * Receives outcomes of WifiConnector.testConnect; like speakerConnectHandler it treats all
     * three outcomes the same and returns to the device via reconnectToLinkPlay.
     */
    WifiConnector.ITestWifiConnectHandler testConnectHandler = new WifiConnector.ITestWifiConnectHandler() {

        @Override
        public void onDisconnected(DeviceItem result) {
            LogsUtil.logVerbose("directLink", "testWifiConnectHandler  disconnected");
            FragEasyLinkConnectNetwork_Stream.this.reconnectToLinkPlay();
        }

        @Override
        public void onConnected(DeviceItem result, String routerWifi) {
            LogsUtil.logVerbose("directLink", "testWifiConnectHandler  connected");
            FragEasyLinkConnectNetwork_Stream.this.reconnectToLinkPlay();
        }

        @Override
        public void onConnectRejected(DeviceItem result) {
            LogsUtil.logVerbose("directLink", "testWifiConnectHandler  connectRejected");
            FragEasyLinkConnectNetwork_Stream.this.reconnectToLinkPlay();
        }

    };

    /**
     * Two chained requests: first the device properties, for the network the device reports in
     * extendedSsid, then its scan list; either error just hides the loading dialog and leaves the
     * current list in place.
     */
    private void loadApList() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDevicePropertyRequest() {

            @Override
            public void onDevicePropertyLoaded(String ip, final DeviceProperty prop) {
                final String linkPlayDeviceSsid = prop.extendedSsid;
                DeviceSettingAction.getApList(WAApplication.instance.selectedDevice,
                        new DeviceSettingAction.IDeviceAplistRequest() {
                            @Override
                            public void onApListLoaded(String ip, List<ApScanItem> items) {
                                apScanAdapter = new ApScanAdapter(getActivity());
                                boolean isConnectedToDevice = false;
                                // Scan SSIDs are hex-encoded and decoded before comparing with
                                // extendedSsid, which is plain text; the loop stops at the first
                                // match.
                                for (int i = 0; i < items.size(); i++) {
                                    String ssid = items.get(i).ssid;
                                    ssid = ByteIntConverter.hexToString(ssid);
                                    if (linkPlayDeviceSsid.equals(ssid)) {
                                        isConnectedToDevice = true;
                                        break;
                                    }
                                }
                                /**
                                 * 数据中不包含手机连接的wifi时加上手机连接的wifi
                                 */
                                if (isConnectedToDevice == false) {

                                    // The injected entry has a fixed placeholder BSSID, full
                                    // signal and empty encryption so it passes the filter below
                                    // and sorts to the top. Its ssid is stored hex-encoded, like
                                    // scanned items.
                                    if (linkPlayDeviceSsid != null && linkPlayDeviceSsid.length() > 0) {
                                        ApScanItem itemConnected = new ApScanItem();
                                        // Re-encoded to hex so the later decoding and the ssid
                                        // comparison in the sort treat it like a scanned item.
                                        itemConnected.ssid = ByteIntConverter.toHexString(prop.extendedSsid);
                                        itemConnected.bssid = "00:00:00:00:00:01";
                                        itemConnected.rssi = 100;
                                        itemConnected.channel = 1;
                                        itemConnected.auth = "OPEN";
                                        itemConnected.encryption = "";
                                        // Insertion at index 0 does not fix its place; the sort
                                        // below orders it by its rssi of 100 like any other entry.
                                        items.add(0, itemConnected);
                                    }
                                }

                                List<ApScanItem> listReal = new ArrayList<ApScanItem>();
                                for (int i = 0; i < items.size(); i++) {
                                    ApScanItem item = items.get(i);
                                    String ssid = items.get(i).ssid;
                                    ssid = ByteIntConverter.hexToString(ssid);
                                    String bssid = items.get(i).bssid;
                                    // Entries with no BSSID, or with one starting with either
                                    // listed prefix in both its two-digit and one-digit
                                    // first-octet form, are dropped.
                                    if (StringUtils.isEmpty(bssid) ||
                                            bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92") || bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92")) {
                                        continue;//筛选出非法MAC开头的仪器
                                    }
                                    listReal.add(item);

                                }

                                // Exchange sort on the filtered array: higher rssi comes first,
                                // and on equal rssi the larger hex-encoded ssid string comes
                                // first. For rssi 40, 70, 55, the pass with i = 0 brings 70 to the
                                // front and the pass with i = 1 swaps 40 and 55, giving 70, 55,
                                // 40.
                                ApScanItem[] its = listReal.toArray(new ApScanItem[0]);
                                for (int i = 0; i < its.length; i++) {
                                    for (int j = i; j <= its.length - 1; j++) {
                                        if (its[i].rssi < its[j].rssi) {
                                            ApScanItem temp = its[i];
                                            its[i] = its[j];
                                            its[j] = temp;
                                        } else if (its[i].rssi == its[j].rssi) {
                                            if (its[i].ssid.compareTo(its[j].ssid) < 0) {
                                                ApScanItem temp = its[j];
                                                its[j] = its[i];
                                                its[i] = temp;
                                            }
                                        }
                                    }
                                }

                                // The adapter gets the sorted items and the device's current
                                // network name as selection; it is attached to the ListView
                                // through runOnUiThread, and the loading dialog below is hidden
                                // without waiting for that to run.
                                apScanAdapter.setItems(Arrays.asList(its));
                                apScanAdapter.setSelectedSsid(linkPlayDeviceSsid);
                                ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                                    public void run() {
                                        apListView.setAdapter(apScanAdapter);
                                    }
                                });

                                // reset in progress
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }

                            @Override
                            public void onApListError(Throwable error) {
                                // On a failed scan request the previous adapter, if any, stays
                                // attached.
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });

            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                // reset in progress
            	WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending delayed steps are dropped on every resume and the list is fetched again, so
        // returning to the page always starts a fresh load.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideWaitRunnable);
        loadApList();
    }

    @Override
    public void onPrevious() {
        // Returns the flow to the device-settings step; the cast requires the host activity to be
        // LinkDeviceAddActivity.
        super.onPrevious();
        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    @Override
    public void onNext() {
        super.onNext();
        // Up to five ticks, three seconds apart and starting immediately: ticks 1 to 4 look for
        // the device and tick 5 gives up, so failure is reported about 12 seconds after tapping
        // next if the device never appears.
        ConntectAPTimer timer = new ConntectAPTimer(5);
        timer.setCheckEnabled(true);
        timer.startPolling();
    }

    /**
     * Waits 1000 ms, then, if still attached, shows a wait message and resets the phone's Wi-Fi
     * toward the selected device, routing the outcome to linkPlayConnectHandler.
     */
    private void reconnectToLinkPlay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (FragEasyLinkConnectNetwork_Stream.this.getActivity() != null) {
                    DeviceItem device = WAApplication.instance.selectedDevice;
                    String waitDialogMsg = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to") + "\n" + device.name + ", " +
                            SkinResourcesUtils.resolveString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(getActivity(), true, waitDialogMsg);
                    wifiConnector.setTestHandler(linkPlayConnectHandler);
                    LogsUtil.logVerbose("directLink", "reConnectToLinkPlay ssid: " + device.ssidName);
                    wifiConnector.resetWifi(device);
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(hideWaitRunnable);
                }
            }
        }, 1000);
    }

    /**
     * Only a successful reconnection reloads the list, posted to the handler; disconnect and
     * rejection are only logged.
     */
    WifiConnector.ITestWifiConnectHandler linkPlayConnectHandler = new WifiConnector.ITestWifiConnectHandler () {
        @Override
        public void onConnected(DeviceItem result, String routerWifi) {
            LogsUtil.logVerbose("directLink", "connectToLinkPlayHandler  connected");
            handler.post(new Runnable() {
                public void run() {
                    FragEasyLinkConnectNetwork_Stream.this.loadApList();
                }
            });
        }

        @Override
        public void onDisconnected(DeviceItem result) {
            LogsUtil.logVerbose("directLink", "connectToLinkPlayHandler  disconnected");
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            LogsUtil.logVerbose("directLink", "connectToLinkPlayHandler  connectRejected");
        }
    };

    /**
     * Timer whose task runs on the timer's own background thread, not on the handler; maxAttempts
     * caps the ticks and attemptCounter counts them across runs.
     */
    private final class ConntectAPTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCounter = new AtomicInteger(0);
        private boolean checkEnabled = false;

        public ConntectAPTimer(int mA) {
            super();
            maxAttempts = mA;
        }

        public void setCheckEnabled(boolean enabled) {
            checkEnabled = enabled;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // addAndGet returns the updated count, so with maxAttempts 5 the search runs
                    // for counts 1 to 4 and count 5 falls to the failure branch.
                    if(attemptCounter.addAndGet(1) < maxAttempts) {
                        String curMsg = SkinResourcesUtils.resolveString("ezlink_config_check_alias");
                	    WAApplication.instance.showLoading(getActivity(), true, curMsg);

                	    // find pending device
                        DeviceItem currentDevice =
                        	WAApplication.instance.selectedDevice;
                        boolean found = false;
                        // A device not yet in the master list leaves found false, and the next
                        // tick tries again.
                        for(DeviceItem item : WAUpnpDeviceManager.getInstance().getMasterDevices()) {
                            // Matches on SSID with quotes stripped from both sides and takes the
                            // first match as the new selected device, replacing the one chosen
                            // earlier.
                            if(item != null && WAApplication.stripQuotes(item.ssidName).equals(
                                WAApplication.stripQuotes(currentDevice.ssidName))) {
                                WAApplication.instance.selectedDevice = item;
                                found = true;
                                break;
                            }
                        }

	                    if(found) {
                            // cancel stops further ticks but this run continues; it returns early
                            // when the fragment has no activity.
                            cancel();
                            if (getActivity() == null) {
                                return;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
	                    	// A device whose name equals its SSID or is blank is sent to alias
	                    	// setting before the add flow closes; otherwise the current activity
	                    	// and any open LinkDeviceAddActivity are finished.
	                    	DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
			        	    // if has default name, prompt change device name
	                    	if(selectedDevice!=null && (selectedDevice.ssidName.equals(selectedDevice.name) ||
	                    		selectedDevice.name.trim().length()==0))
		        	    	{
	                    		startActivity(new Intent((LinkDeviceAddActivity)getActivity(), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity)getActivity()).overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
                                ((LinkDeviceAddActivity)getActivity()).finish();
	                    	}
	                    	else
	                    	{
		                    	getActivity().finish();
	                    		WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
	                    	}
	                    	return;
	                    }
                    }
                    else {
                        // Attempts used up: the timer stops, a failure toast is shown and the add
                        // flow is closed, unless the fragment is already detached.
                        cancel();
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        WAApplication.instance.showLoading(activity, false, null);
                        //show alert
                        String fstr = SkinResourcesUtils.resolveString("configure failure");
                        WAApplication.instance.showToast(activity, true, fstr);

                        activity.finish();
                		WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3000);
        }
    }


}
