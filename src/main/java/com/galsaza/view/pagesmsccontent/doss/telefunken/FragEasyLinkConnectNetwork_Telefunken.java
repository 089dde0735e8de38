/*
 * Shows the Wi-Fi networks a linked device can see and lets the user move the device onto one of
 * them. onCreateView reuses one inflated view and then calls initView, bindSlots and initUtils in
 * that order; initUtils creates the password store and WifiConnector that later steps need. A tap
 * on a row goes through handleApSelection (with a password dialog for protected networks) to
 * connectToAp. After timed delays, waitForApSwitch polls until the phone is on the chosen SSID and
 * the device shows up again. loadApList fills the list and runs on resume and after
 * resetConnection. onNext polls the master devices to finish the flow.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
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
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanAdapterTLF;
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
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiScanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkConnectNetwork_Telefunken extends FragEasyLinkBackBase implements IInitView {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    private View rootView = null;
    private ListView listView;
    private ImageView lineImage = null;
    private Activity activity;
    private ApScanAdapterTLF adapter;
    private LocalWifiPwd wifiPwdStore;
    private WifiConnector wifiConnector;
    /**
     * Created with the fragment, so it posts to the thread that built it. resetConnection and
     * onResume clear its whole queue, which drops any delayed steps still pending from connectToAp
     * or waitForApSwitch.
     */
    Handler handler = new Handler();

    /**
     * Failure, success and not-found are all treated alike: each hands control to resetConnection.
     */
    private WifiConnector.IConfigResultHandle refreshResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onFailure(DeviceItem deviceItem) {
            resetConnection();
        }

        @Override
        public void onSuccess(DeviceItem deviceItem) {
            resetConnection();

        }

        @Override
        public void onNotFound(DeviceItem deviceItem) {
            resetConnection();
        }
    };

    /**
     * resetConnection installs this handler. Only success leads anywhere: it posts loadApList
     * through the handler instead of calling it on the callback's own thread. Failure and
     * not-found leave the screen as it is.
     */
    private WifiConnector.IConfigResultHandle loadApListResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onFailure(DeviceItem deviceItem) {
        }

        @Override
        public void onSuccess(DeviceItem deviceItem) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadApList();
                }
            });
        }

        @Override
        public void onNotFound(DeviceItem deviceItem) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment view is recreated, the existing root is detached from its old parent
        // first. A View may have only one parent, and returning an attached view would make the
        // framework's addView throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network_telefunken, null);
        }
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            p.removeView(rootView);
        }
        activity = getActivity();
        initView();
        bindSlots();
        initUtils();
        setupNavigation(rootView);
        return rootView;
    }

    TextView titleView;

    /**
     * Title and button labels are looked up by key through SkinResourcesUtils rather than from
     * Android string resources.
     */
    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.vlist);
        lineImage = (ImageView) rootView.findViewById(R.id.iv_line2);
        titleView = (TextView) rootView.findViewById(R.id.title);

        if (titleView != null) {
            titleView.setText(SkinResourcesUtils.resolveString("Connect to Wi-Fi network"));
        }
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK"));
    }

    @Override
    public void bindSlots() {
        // The adapter is read from the list at click time because loadApList replaces it on each
        // load. The position indexes the sorted item list held by that adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApScanAdapterTLF adapter = (ApScanAdapterTLF) listView.getAdapter();
                ApScanItem apItem = adapter.getItems().get(position);
                handleApSelection(apItem, getActivity());
            }
        });
    }

    @Override
    public void initUtils() {
        configureEmptyState();
        // The connecting animation starts as soon as the view is set up and keeps running while
        // the list loads.
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_connecting_wifi);
        lineImage.setBackgroundDrawable(anim);
        anim.start();
        // Both helpers must exist before a row click or loadApList runs. onResume, which calls
        // loadApList, comes after onCreateView in the fragment lifecycle.
        wifiPwdStore = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    public void configureEmptyState() {
    }

    private void handleApSelection(final ApScanItem apItem, final Activity activity) {
        // Any encryption other than exactly "NONE" counts as protected. This includes the empty
        // encryption that loadApList gives the injected current-network row, so that row always
        // asks for a password.
        boolean requiresPassword = !apItem.encryption.equals("NONE");
        final String selectedSsid;
        DeviceItem currentDevice = WAApplication.instance.currentDevice;

        if (requiresPassword) {
            // ApScanItem keeps the SSID hex-encoded. It is decoded to text for the password
            // lookup, the dialog title and later comparisons with the phone's SSID.
            selectedSsid = ByteIntConverter.hexToString(apItem.ssid);

            // Prefills the dialog with the last password saved for this SSID; an unknown SSID gets
            // an empty field instead of null.
            String storedPassword = wifiPwdStore.getPassword(selectedSsid);
            if (storedPassword == null) {
                storedPassword = "";
            }

            final DlgUpnpPwd dialog = new DlgUpnpPwd(getActivity(), storedPassword, currentDevice.name);
            dialog.setTitleText(SkinResourcesUtils.resolveString("Connect App") + ":\n\n" + String.format(SkinResourcesUtils.resolveString("Please enter %s 's password"), selectedSsid));
            dialog.setCallback(new DlgUpnpPwd.IPasswordCallback() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean confirmed, String password) {
                    // Rejects null, empty, or any password shorter than 5 characters: "abcd" shows
                    // the toast, while "abcde" is saved and used. The dialog is dismissed in both
                    // cases, so after a rejection the user must tap the row again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        // Saved before connecting so that the next selection of this SSID is
                        // prefilled.
                        wifiPwdStore.savePassword(selectedSsid, password);
                        connectToAp(apItem, password);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Open networks skip the dialog and connect with an empty password.
            connectToAp(apItem, "");
        }
    }

    /**
     * Sends the chosen network to the device with no result callback, so nothing waits for the
     * device's reply. After 2000 ms it checks whether the phone is already on that SSID; if so, it
     * only shows success. Otherwise it shows a switching message and, after a further 3000 ms,
     * starts waitForApSwitch with the current device's uuid.
     */
    private void connectToAp(final ApScanItem apItem, final String password) {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network"));
        ApcliConfigAction.connectAp(WAApplication.instance.currentDevice.ip, apItem, password, null);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips everything if the fragment has been detached during the 2 s delay.
                if (getActivity() != null) {
                    final String ssid = ByteIntConverter.hexToString(apItem.ssid);

                    if (WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Configure Successfully"));
                    } else {
                        String loadingMessage = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to") + "\n" +
                                ssid + ", " + SkinResourcesUtils.resolveString("adddevice_Please_wait");
                        WAApplication.instance.showLoading(activity, true, loadingMessage);

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                waitForApSwitch(WAApplication.instance.currentDevice.uuid, apItem, password);
                            }
                        }, 3000);
                    }
                }
            }
        }, 2000);
    }

    /**
     * The Timer runs its task on its own background thread, first after 3000 ms and then every
     * 3000 ms. Each tick does one of three things: gives up once more than 45000 ms have passed,
     * looks for the device again once the phone is on the SSID, or tries to join the SSID. Ticks
     * near 3 s, 6 s, up to 45 s do the work, so about fifteen ticks run before the timeout branch.
     */
    private void waitForApSwitch(final String deviceUUID, final ApScanItem apItem, final String password) {
        final String ssid = ByteIntConverter.hexToString(apItem.ssid);
        final WifiAdmin wifiAdmin = new WifiAdmin(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timePassed = System.currentTimeMillis() - startTime;
                if (timePassed > 45000) {//timeout after 45 seconds
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Can not Switch to the device"));
                    // The fallback is posted to the handler. It rejoins the SSID from a saved
                    // configuration, or builds one from the scan result's security type and the
                    // user's password. After 10000 ms it hides the overlay and calls
                    // resetConnection to reconnect the phone to the device.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WifiConfiguration wconfig = WifiScanUtils.findConfiguration(WAApplication.instance, ssid);
                            if (wconfig != null) {
                                wifiAdmin.reconnectWithConfig(wconfig);
                            } else {
                                ScanResult result = wifiConnector.findScanResult(ssid);
                                if (result != null) {
                                    int security = WifiScanUtils.getSecurity(result);
                                    WifiConfiguration config = wifiAdmin.createConfiguration(ssid, password, security);
                                    wifiAdmin.addAndConnect(config);
                                }
                            }
                            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    resetConnection();
                                }
                            }, 10000);
                        }
                    });
                } else if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
                    // The device is looked up by the uuid captured before the switch. If it has
                    // not been discovered yet, this tick does nothing and a later tick retries.
                    final DeviceItem foundDevice = WAUpnpDeviceManager.getInstance().getDevice(deviceUUID);
                    if (foundDevice != null) {
                        WAApplication.instance.currentDevice = foundDevice;
                        // The timer keeps ticking during this 1000 ms delay. It is cancelled only
                        // inside this runnable, and only when the host is a LinkDeviceAddActivity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                LogsUtil.logVerbose("EZLINK", "FragEasySpeakerWirelesses device = " + foundDevice.ssidName);
                                WAApplication.instance.showLoading(getActivity(), false, null);

                                // The host receives the network password as its link session id
                                // and the rediscovered device as its current device.
                                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(password);
                                    ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(foundDevice);
                                    timer.cancel();

                                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                                    // A device whose name equals its ssidName, or is blank (for
                                    // example "  ", which trims to length 0), goes to alias
                                    // setting and the host finishes. Any other device just reloads
                                    // the network list.
                                    if (deviceItem.ssidName.equals(deviceItem.name) || deviceItem.name.trim().length() == 0) {
                                        startActivity(new Intent(getActivity(), AliasSettingActivity.class));
                                        getActivity().finish();
                                    } else {
                                        loadApList();
                                    }

                                }

                            }
                        }, 1000);
                    }
                } else {
                    // While the phone is not yet on the SSID, each tick tries to join it. A saved
                    // configuration is used if one exists; otherwise a configuration is built from
                    // a visible scan result. If neither exists, the tick does nothing.
                    WifiConfiguration wconfig = WifiScanUtils.findConfiguration(WAApplication.instance, ssid);
                    if (wconfig == null) {
                        ScanResult result = wifiConnector.findScanResult(ssid);
                        if (result != null) {
                            int security = WifiScanUtils.getSecurity(result);
                            LogsUtil.logVerbose("EZLINK", "wconfig == null security: " + security);
                            WifiConfiguration config = wifiAdmin.createConfiguration(ssid, password, security);
                            wifiAdmin.addAndConnect(config);
                        }
                    } else {
                        wifiAdmin.connectNetwork(wconfig);
                    }
                }
            }

        }, 3000, 3000);
    }

    /**
     * Posted to the handler. It shows a message naming the current device and asks WifiConnector
     * to reconnect the phone to that device, with loadApListResultHandler so that success reloads
     * the list. It then clears every pending handler callback, such as the delayed steps of
     * connectToAp.
     */
    private void resetConnection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                    String loadingMessage = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to") + "\n" +
                            deviceItem.name + ", " + SkinResourcesUtils.resolveString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(getActivity(), true, loadingMessage);
                    wifiConnector.setShowDialog(true);
                    wifiConnector.setResultHandler(loadApListResultHandler);
                    wifiConnector.connectDevice(deviceItem);
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(hideLoadingTask);
                }
            }
        });
    }

    /**
     * Hides the loading overlay. resetConnection and onResume remove it from the handler queue.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Makes two chained device requests: properties first, to learn the device's current SSID,
     * then the scan list. If either request fails, the overlay is only hidden and the existing
     * list stays.
     */
    private void loadApList() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.currentDevice, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String ip, final DeviceProperty deviceProperty) {
                // DeviceProperty has already decoded essid, so it can be compared with each
                // decoded scan ssid.
                final String currentApSsid = deviceProperty.extendedSsid;
                // Same decoded value as currentApSsid, used for the membership check against the
                // scan list.
                final String currentApName = currentApSsid;
                DeviceSettingAction.getApList(WAApplication.instance.currentDevice, new DeviceSettingAction.IDeviceAplistRequest() {
                    @Override
                    public void onApListLoaded(String ip, List<ApScanItem> apList) {
                        adapter = new ApScanAdapterTLF(getActivity());
                        boolean alreadyExists = false;
                        // Compares each decoded scan SSID with the device's current SSID and stops
                        // at the first match.
                        for (int i = 0; i < apList.size(); i++) {
                            String apName = ByteIntConverter.hexToString(apList.get(i).ssid);
                            if (currentApName != null && currentApName.equals(apName)) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        // When the current network is missing from the scan and the SSID is
                        // non-empty, a row is built for it and placed first. It gets a hex-encoded
                        // SSID, a fixed bssid so it passes the filter below, rssi 100 so the sort
                        // ranks it above any lower-rssi entry, and empty encryption.
                        if (!alreadyExists && currentApSsid != null && currentApSsid.length() > 0) {
                            ApScanItem temp = new ApScanItem();
                            temp.ssid = ByteIntConverter.toHexString(currentApSsid);
                            temp.bssid = "00:00:00:00:00:01";
                            temp.rssi = 100;
                            temp.channel = 1;
                            temp.auth = "OPEN";
                            temp.encryption = "";
                            apList.add(0, temp);
                        }

                        List<ApScanItem> aplistfiltered = new ArrayList<>();
                        for (int j = 0; j < apList.size(); j++) {
                            ApScanItem apItem = apList.get(j);
                            String ssid = ByteIntConverter.hexToString(apList.get(j).ssid);
                            String mac = apList.get(j).bssid;
                            // Drops entries with an empty bssid or a bssid starting with any of
                            // the listed prefixes. Each prefix is checked both with and without
                            // its leading zero.
                            if (StringUtils.isEmpty(mac) ||
                                    mac.startsWith("00:22:6c") || mac.startsWith("00:25:92") || mac.startsWith("0:22:6c") || mac.startsWith("0:25:92")) {
                                continue;
                            }
                            aplistfiltered.add(apItem);
                        }

                        // An in-place exchange sort. For each i, every later j with a higher rssi
                        // is swapped into slot i. On equal rssi, the entries are swapped when slot
                        // i's hex SSID is smaller, so ties end in descending hex order. Example:
                        // A(-70,"41"), B(-50,"41"), C(-50,"42") becomes C, B, A.
                        ApScanItem[] aplistfilteredarray = aplistfiltered.toArray(new ApScanItem[0]);
                        for (int i = 0; i < aplistfilteredarray.length; i++) {
                            for (int j = i; j <= aplistfilteredarray.length - 1; j++) {
                                if (aplistfilteredarray[i].rssi < aplistfilteredarray[j].rssi) {
                                    ApScanItem temp = aplistfilteredarray[i];
                                    aplistfilteredarray[i] = aplistfilteredarray[j];
                                    aplistfilteredarray[j] = temp;
                                } else if (aplistfilteredarray[i].rssi == aplistfilteredarray[j].rssi) {
                                    if (aplistfilteredarray[i].ssid.compareTo(aplistfilteredarray[j].ssid) < 0) {
                                        ApScanItem temp = aplistfilteredarray[j];
                                        aplistfilteredarray[j] = aplistfilteredarray[i];
                                        aplistfilteredarray[i] = temp;
                                    }
                                }
                            }
                        }

                        // setCurrentSsid gets the decoded current SSID so the adapter can compare
                        // it with its rows.
                        adapter.setItems(Arrays.asList(aplistfilteredarray));
                        adapter.setCurrentSsid(currentApSsid);
                        ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });
                        // Called right after the adapter change is posted, so the overlay may
                        // disappear just before the list updates.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onApListError(Throwable error) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });

            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any handler work still pending from an earlier connection attempt before
        // reloading. The Timer started by waitForApSwitch is separate and is not stopped here.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideLoadingTask);
        loadApList();
    }

    @Override
    public void onPrevious() {
        // Assumes the host is a LinkDeviceAddActivity and returns it to the device-settings step.
        super.onPrevious();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    @Override
    public void onNext() {
        super.onNext();

        // Starts polling with up to 5 attempts, the first at once and the rest every 3000 ms.
        ConntectAPTimer timer = new ConntectAPTimer(5);
        timer.setStarted(true);
        timer.start();
    }

    /**
     * A Timer with a single fixed-rate task. Each tick increments the attempt count first, so with
     * maxAttempts 5, ticks 1 to 4 (at 0, 3, 6 and 9 s) search and tick 5 (at 12 s) reports
     * failure. A search matches master devices to the current device by ssidName after
     * stripQuotes.
     */
    private final class ConntectAPTimer extends Timer {
        /**
         * The default is replaced by the constructor argument.
         */
        private int maxAttempts = 5;
        /**
         * Incremented on the Timer's background thread.
         */
        AtomicInteger attemptCount = new AtomicInteger(0);
        private boolean started = false;

        public ConntectAPTimer(int maxAttempts) {
            super();
            this.maxAttempts = maxAttempts;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public void start() {
            this.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (attemptCount.addAndGet(1) < maxAttempts) {
                        String msg = SkinResourcesUtils.resolveString("ezlink_config_check_alias");
                        WAApplication.instance.showLoading(getActivity(), true, msg);
                        DeviceItem myItem = WAApplication.instance.currentDevice;
                        boolean bDev = false;
                        List<DeviceItem> arr = WAUpnpDeviceManager.getInstance().getMasterDevices();
                        for (DeviceItem device : arr) {
                            if (device != null && WAApplication.stripQuotes(device.ssidName).equals(WAApplication.stripQuotes(myItem.ssidName))) {
                                // The matching discovered device becomes the application's current
                                // device, so the alias check below uses its name.
                                myItem = device;
                                WAApplication.instance.currentDevice = myItem;
                                bDev = true;
                                break;
                            }
                        }
                        if (bDev) {
                            // Here this is the TimerTask, so cancel stops further runs of this
                            // task.
                            this.cancel();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            final DeviceItem deviceItem = WAApplication.instance.currentDevice;
                            // Same alias rule as in waitForApSwitch, plus a null check. A name
                            // equal to ssidName or a blank name opens alias setting with a slide
                            // transition. Otherwise this host and every tracked
                            // LinkDeviceAddActivity are finished.
                            if (deviceItem != null && (deviceItem.ssidName.equals(deviceItem.name) || deviceItem.name.trim().length() == 0)) {
                                startActivity(new Intent(((LinkDeviceAddActivity) getActivity()), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                ((LinkDeviceAddActivity) getActivity()).finish();
                            } else {
                                getActivity().finish();
                                WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                            }

                        }
                    } else {
                        // Reached on the fifth tick without a match. It hides the overlay, shows
                        // the failure toast and closes the linking screens.
                        this.cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String failMsg = SkinResourcesUtils.resolveString("configure failure");
                        WAApplication.instance.showToast(getActivity(), true, failMsg);
                        getActivity().finish();
                        WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3000);
        }
    }
}
