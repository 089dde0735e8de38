/*
 * Lets the user choose a Wi-Fi network from the access points scanned by the selected device, then
 * sends that network and its password to the device. On each onResume, unless the device's
 * pendingSlave is "unkown", refreshApList chains two async requests: first the device properties,
 * to learn the network the device is on, then the scan list, which is filtered, sorted and shown.
 * Tapping an entry may ask for a password, saves it under the network name and calls connectAp.
 * Two seconds later the activity checks whether the phone is on that network. If it is not,
 * WifiConnector tries that network and then the selected device, and each path ends in
 * finishSetup.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConnectAPActivity extends Activity implements IInitView {
    ListView apListView;
    ApScanAdapter apAdapter;
    TextView titleText;
    Button refreshButton;
    ImageView backImage;
    RelativeLayout headerLayout;
    TextView connectStatusText;

    /**
     * Set from the property response in refreshApList before the scan list is requested.
     */
    DeviceProperty deviceProperty;
    Handler uiHandler = new Handler();
    LocalWifiPwd wifiPwdStore;
    WifiConnector wifiConnector;
    /**
     * Static, so it is shared by every instance; it controls both whether the header is shown and
     * whether finishSetup closes the activity.
     */
    public static boolean showHeaderBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_config_ap);

        initViews();
        setListeners();
        initData();
    }

    @Override
    public void initViews() {
        apListView = (ListView) findViewById(R.id.vlist);
        titleText = (TextView) findViewById(R.id.vtitle);
        connectStatusText = (TextView) findViewById(R.id.vdevice_select_namedhint);
        refreshButton = (Button) findViewById(R.id.device_add_refresh);
        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        backImage = (ImageView) findViewById(R.id.vback);

        if (showHeaderBar) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        refreshButton.setText(SkinResourcesUtils.resolveString("Refresh"));

        if (titleText != null) {
            titleText.setText(SkinResourcesUtils.resolveString("Connect App"));
        }
    }

    @Override
    public void setListeners() {
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter currently on the list, which refreshApList replaces on
                // each load, so the position indexes the sorted and filtered items.
                ApScanAdapter adapter = (ApScanAdapter) apListView.getAdapter();
                ApScanItem item = adapter.getItems().get(position);
                promptPasswordAndConnect(item, DeviceConnectAPActivity.this);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshApList();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        wifiPwdStore = new LocalWifiPwd(this);
        wifiConnector = new WifiConnector(this);
        SysVolumeHelper.useMusicVolumeStream(this);
    }

    private void promptPasswordAndConnect(final ApScanItem apItem, final Activity activity) {
        // Only the literal "NONE" counts as open; the placeholder entry added by refreshApList has
        // encryption "" and so still gets the password dialog.
        boolean needsPassword = !apItem.encryption.equals("NONE");
        final DeviceItem device = WAApplication.instance.selectedDevice;

        if (needsPassword) {
            // The converted SSID keys the saved password, and applyApConfig compares the same
            // converted form with the phone's current network.
            final String hexSsid = ByteIntConverter.hexToString(apItem.ssid);

            String savedPassword = wifiPwdStore.getPassword(hexSsid);
            // With no saved password the dialog opens with an empty field.
            if (savedPassword == null) {
                savedPassword = "";
            }

            final DlgUpnpPwd dialog = new DlgUpnpPwd(this, savedPassword, device.name);
            dialog.setTitleText(SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n\n"
                    + SkinResourcesUtils.resolveString("adddevice_Please_enter_the_password"));
            dialog.setCallback(new DlgUpnpPwd.IPasswordCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean confirmed, String password) {
                    // Anything shorter than 5 characters, including null or empty, only shows a
                    // toast; the dialog is dismissed either way, so the user must tap the network
                    // again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showToast(activity, true,
                                SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        wifiPwdStore.savePassword(hexSsid, password);
                        applyApConfig(apItem, password);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            applyApConfig(apItem, "");
        }
    }

    private void applyApConfig(final ApScanItem apItem, String password) {
        WAApplication.instance.showLoading(this, true,
                SkinResourcesUtils.resolveString("adddevice_Setting____"));

        // The request's result is not awaited; the delayed check below decides what happens next.
        ApcliConfigAction.connectAp(WAApplication.instance.selectedDevice.ip, apItem, password, null);

        // After 2000 ms the loading indicator is hidden and the phone's current network is
        // compared with the chosen one.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                String targetSsid = ByteIntConverter.hexToString(apItem.ssid);

                boolean connected = WifiConnector.isConnectedToSsid(getApplication(), targetSsid);

                if (connected) {
                    WAApplication.instance.showToast(DeviceConnectAPActivity.this, true,
                            SkinResourcesUtils.resolveString("adddevice_Success"));
                    finishSetup();
                } else {
                    String msg = SkinResourcesUtils.resolveString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, msg);
                    wifiConnector.setShowDialog(false);
                    wifiConnector.setResultHandler(configRetryHandler);
                    // A temporary DeviceItem with only ssidName and name set makes WifiConnector
                    // join the chosen network rather than a real device entry.
                    DeviceItem dummy = new DeviceItem();
                    dummy.ssidName = targetSsid;
                    dummy.name = targetSsid;
                    wifiConnector.connectDevice(dummy);
                }
            }
        }, 2000L);
    }

    /**
     * Handles the result of joining the chosen network: success ends setup, while failure or not
     * found falls back to retryDeviceConnect.
     */
    private WifiConnector.IConfigResultHandle configRetryHandler = new WifiConnector.IConfigResultHandle() {
        @Override
        public void onFailure(DeviceItem device) {
            retryDeviceConnect();
        }

        @Override
        public void onSuccess(DeviceItem device) {
            finishSetup();
        }

        @Override
        public void onNotFound(DeviceItem device) {
            retryDeviceConnect();
        }
    };

    /**
     * Posts through uiHandler and tries the selected device itself, with WifiConnector's dialog
     * enabled this time.
     */
    private void retryDeviceConnect() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final DeviceItem device = WAApplication.instance.selectedDevice;
                String msg = SkinResourcesUtils.resolveString("adddevice_Please_wait");
                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, msg);
                wifiConnector.setShowDialog(true);
                wifiConnector.setResultHandler(configFinishHandler);
                wifiConnector.connectDevice(device);
            }
        });
    }

    /**
     * Any result of the second attempt ends setup, so the flow stops after at most two
     * WifiConnector attempts.
     */
    private WifiConnector.IConfigResultHandle configFinishHandler = new WifiConnector.IConfigResultHandle() {
        @Override
        public void onFailure(DeviceItem device) {
            finishSetup();
        }

        @Override
        public void onSuccess(DeviceItem device) {
            finishSetup();
        }

        @Override
        public void onNotFound(DeviceItem device) {
            finishSetup();
        }
    };

    /**
     * When showHeaderBar is false the activity stays open after setup.
     */
    private void finishSetup() {
        if (showHeaderBar) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * onResume removes any pending post of this task before refreshing the list.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
        }
    };

    private void showConnectedStatus(final String ssid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty SSID means the device reported no network and shows the
                // not-connected message.
                if (ssid == null || ssid.equals("")) {
                    connectStatusText.setText(SkinResourcesUtils.resolveString("content_The_device_isn_t_connected_to_the_internet"));
                } else {
                    connectStatusText.setText(String.format(
                            SkinResourcesUtils.resolveString("adddevice_Device_is_connected_to____successfully"),
                            ssid));
                }
            }
        });
    }

    private void refreshApList() {
        WAApplication.instance.showLoading(this, true,
                SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        connectStatusText.setText("");
        // An empty adapter clears the old rows while the requests run.
        apListView.setAdapter(new ApScanAdapter(this));

        DeviceSettingAction.getDevicePropertyEx(
                WAApplication.instance.selectedDevice,
                new DeviceSettingAction.IDevicePropertyRequest() {
                    @Override
                    public void onDevicePropertyLoaded(String values, DeviceProperty property) {
                        deviceProperty = property;

                        // The raw extendedSsid is compared directly with scan entries' ssid
                        // values, while the converted form is only used for the status text.
                        final String connectedExtSsid = deviceProperty.extendedSsid;
                        String connectedHexSsid = ByteIntConverter.hexToString(connectedExtSsid);
                        showConnectedStatus(connectedHexSsid);

                        DeviceSettingAction.getApList(
                                WAApplication.instance.selectedDevice,
                                new DeviceSettingAction.IDeviceAplistRequest() {
                                    @Override
                                    public void onApListLoaded(String values, List<ApScanItem> apList) {
                                        apAdapter = new ApScanAdapter(DeviceConnectAPActivity.this);

                                        boolean found = false;
                                        // The search stops at the first scan entry whose ssid
                                        // equals the device's current network.
                                        for (int i = 0; i < apList.size(); i++) {
                                            if (connectedExtSsid != null && connectedExtSsid.length() > 0
                                                    && connectedExtSsid.equals(apList.get(i).ssid)) {
                                                found = true;
                                                break;
                                            }
                                        }

                                        // If the device's current network is missing from the
                                        // scan, a placeholder entry with rssi 100 is added so it
                                        // normally sorts near the top.
                                        if (!found && connectedExtSsid != null && connectedExtSsid.length() > 0) {
                                            ApScanItem connectedAp = new ApScanItem();
                                            connectedAp.ssid = connectedExtSsid;
                                            connectedAp.bssid = "00:00:00:00:00:01";
                                            connectedAp.rssi = 100;
                                            connectedAp.channel = 1;
                                            connectedAp.auth = "OPEN";
                                            connectedAp.encryption = "";
                                            apList.add(connectedAp);
                                        }

                                        List<ApScanItem> filteredList = new ArrayList<>();
                                        for (int i = 0; i < apList.size(); i++) {
                                            ApScanItem item = apList.get(i);
                                            // Drops entries with an empty ssid, an ssid containing
                                            // ':', or a bssid or ssid starting with the listed
                                            // prefixes; the ssid checks are trimmed and lowercased
                                            // first.
                                            if (!item.ssid.equals("")
                                                    && !item.ssid.contains(":")
                                                    && !item.bssid.startsWith("00:22:6c")
                                                    && !item.bssid.startsWith("00:25:92")
                                                    && !item.ssid.toLowerCase().trim().startsWith("0:22:6c")
                                                    && !item.ssid.toLowerCase().trim().startsWith("0:25:92")) {
                                                filteredList.add(item);
                                            }
                                        }

                                        ApScanItem[] arr = filteredList.toArray(new ApScanItem[0]);

                                        // Sort by rssi descending, then by ssid descending
                                        for (int i = 0; i < arr.length; i++) {
                                            // Each pass swaps a later entry forward if it has
                                            // higher rssi, or equal rssi and a greater ssid; for
                                            // example, two entries with rssi 50, "A" then "B", end
                                            // up as "B", "A".
                                            for (int j = i; j <= arr.length - 1; j++) {
                                                if (arr[i].rssi < arr[j].rssi) {
                                                    ApScanItem temp = arr[i];
                                                    arr[i] = arr[j];
                                                    arr[j] = temp;
                                                } else if (arr[i].rssi == arr[j].rssi) {
                                                    if (arr[i].ssid.compareTo(arr[j].ssid) < 0) {
                                                        ApScanItem temp = arr[j];
                                                        arr[j] = arr[i];
                                                        arr[i] = temp;
                                                    }
                                                }
                                            }
                                        }

                                        // Arrays.asList gives a fixed-size list backed by the
                                        // array.
                                        apAdapter.setItems(Arrays.asList(arr));
                                        // The raw extended SSID is passed, which is the same form
                                        // as the items' ssid values.
                                        apAdapter.setSelectedSsid(connectedExtSsid);
                                        apListView.setAdapter(apAdapter);
                                        WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                                    }

                                    @Override
                                    public void onApListError(Throwable error) {
                                        WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                                    }
                                });
                    }

                    @Override
                    public void onDevicePropertyError(Throwable error) {
                        WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing all pending posts on uiHandler drops a waiting two-second check or retry, so
        // none of them runs against the refreshed list.
        if (!WAApplication.instance.selectedDevice.pendingSlave.equals("unkown")) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(dismissTask);
            refreshApList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
