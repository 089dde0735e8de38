/*
 * Lists nearby BLE devices for the add-device flow and passes the tapped one to FragBLEInputPwd.
 * Each resume runs a chain of checks: the GPS provider must be on (otherwise a dialog offers
 * location settings, code 1259), then coarse location permission on API 23+, then BLE support and
 * an adapter, then Bluetooth enabled. Only after all of these does startScan run through
 * BLEManager. The static LinkDeviceAddActivity.isLinkFlowEnabled flag, set on resume and cleared
 * once checkBluetoothAndScan runs, keeps the Bluetooth step to one run per resume. Found devices
 * are deduplicated by MAC address and appended to the adapter; pull-to-refresh restarts scanning
 * after three seconds, and onPause tears the manager down.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.adapter.BLEDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleScanCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BLEDeviceEntity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils.BLEManager;

import config.AppConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FragBLEList extends FragEasyLinkBackBase implements IInitView {
    private View rootView;
    private String logTag = "BLE-SETUP";

    public RefreshLayout refreshLayout;

    private ListView listView;
    private BLEDeviceAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Maps the MAC address to the entity for every device added to the adapter, so repeat
     * sightings are dropped; it is cleared when a device is chosen, so a rebuilt list can show the
     * same devices again.
     */
    private ConcurrentHashMap<String, BLEDeviceEntity> deviceMap = new ConcurrentHashMap<>();
    private BLEManager bleManager;

    /**
     * Blocks a second startScan while one is marked as running; it is reset on resume and when a
     * scan reports that it has started.
     */
    private boolean scanning = false;
    private boolean refreshing = false;

    /**
     * Created without a Looper, so it runs on the thread that builds the fragment. Any message
     * first clears the refresh indicator; only what == 1 then restarts scanning, and only while
     * attached. Runnables posted to it do not pass through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            refreshing = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            if (getActivity() == null) return;
            switch (msg.what) {
                case 1:
                    startScan(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Under isZolo the alternative layout replaces the first inflation, which is then
        // discarded.
        rootView = inflater.inflate(R.layout.frag_ble_list, null);

        if (AppConfig.isZolo) {
            rootView = inflater.inflate(R.layout.frag_ble_list_zolo, null);
        }

        initViews();
        setListeners();
        initSkin();
        setupNavigation(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared because onPause tore down the BLEManager; without this, a scan marked as running
        // before the pause would block every new startScan.
        scanning = false;
        // Re-arms the one-time Bluetooth step; checkLocation then runs the GPS, permission and
        // Bluetooth checks again.
        LinkDeviceAddActivity.isLinkFlowEnabled = true;
        checkLocation(this.getActivity());
    }

    public void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Each new view gets a fresh adapter with an empty list, so earlier devices are
        // rediscovered rather than kept.
        deviceAdapter = new BLEDeviceAdapter(getActivity(), new ArrayList<BLEDeviceEntity>());
        listView.setAdapter(deviceAdapter);

        setTitleText(rootView, SkinResourcesUtils.resolveString("BLE_DEVICE_LIST"));

        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
    }

    private void checkBluetoothAndScan() {
        // Devices without Bluetooth LE get a short failure toast and no scan.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("Fail"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Below API 21 nothing further happens here, so no BLEManager is created and no scan
        // starts.
        if (Build.VERSION.SDK_INT >= 21) {
            if (bleManager == null) {
                bleManager = new BLEManager(getActivity());
            }

            if (getActivity() != null) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                // getAdapter returns null on hardware without Bluetooth, which ends the flow with
                // a toast.
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("Fail"), Toast.LENGTH_SHORT).show();
                } else {
                    enableBluetooth();
                }
            }
        }

    }

    public void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current scan stops at once, and a new one is tried three seconds later by
                // calling startScan directly, which bypasses handleMessage.
                if (bleManager != null) bleManager.stopScan();

                refreshing = true;
                FragBLEList.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragBLEList.this.startScan(false);
                    }
                }, 3000);
            }
        });

        deviceAdapter.setOnBleItemClickListener(new BLEDeviceAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(BLEDeviceEntity bleDevice) {
                onDeviceSelected(bleDevice);
            }
        });
    }

    private void onDeviceSelected(BLEDeviceEntity bleDevice) {
        LogsUtil.logVerbose(logTag, "FragBLEList selected BLEDeviceEntity: " + bleDevice.getDeviceName() + ", " + bleDevice.getDevice().getAddress());
        // An entry with no entity or no device leaves the user on the list.
        if (bleDevice == null || bleDevice.getDevice() == null) {
            LogsUtil.logVerbose(logTag, "FragBLEList 找不到这个设备");
            return;
        }

        // Clearing the map lets the same MACs be added again when the list view is rebuilt on
        // return.
        if (deviceMap != null) deviceMap.clear();

        FragBLEInputPwd frag = new FragBLEInputPwd();
        // Only the platform BluetoothDevice is passed on; FragBLEInputPwd hands it to the
        // connection step.
        frag.setBluetoothDevice(bleDevice.getDevice());
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
    }

    public void initSkin() {

    }

    @Override
    public void onPrevious() {
        super.onPrevious();

        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // Ends the whole activity instead of popping back; the next button is hidden in initViews.
        if (getActivity() != null) getActivity().finish();
    }

    private IBleScanCallback scanCallback = new IBleScanCallback() {
        @Override
        public void onScanStarted() {
            // Both flags are reset and message 1 is sent, so the handler clears the refresh
            // indicator and calls startScan, which the scanning flag no longer blocks.
            FragBLEList.this.refreshing = false;
            FragBLEList.this.scanning = false;
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onDeviceFound(BLEDeviceEntity bleDevice) {
            // The MAC address is the key: the first sighting is appended to the adapter's own list
            // and redrawn, and later ones with the same address are ignored, so an entry is never
            // replaced.
            String mac = bleDevice.getDevice().getAddress();
            if (!deviceMap.containsKey(mac)) {
                deviceAdapter.getDevices().add(bleDevice);
                deviceMap.put(mac, bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };

    private void startScan(boolean enable) {
        // Returns silently when a scan is marked running, when no adapter was obtained, or when
        // Bluetooth is off.
        if (scanning) return;
        if (bluetoothAdapter == null) return;
        if (!bluetoothAdapter.isEnabled()) return;

        scanning = true;
        if (bleManager != null) bleManager.startScan(scanCallback);
    }

    /**
     * Location permission
     */

    private void checkLocationPermission() {
        // Runtime permissions start at API 23; earlier versions go straight to the Bluetooth step.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                }

                // The permission is requested whether or not a rationale would be shown.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                // With the permission already held, the Bluetooth step runs once and the flag is
                // cleared, so later checks in this resume do not repeat it.
                if (getActivity() != null && LinkDeviceAddActivity.isLinkFlowEnabled) {
                    checkBluetoothAndScan();
                    LinkDeviceAddActivity.isLinkFlowEnabled = false;
                }
            }
        } else {
            if (getActivity() != null && LinkDeviceAddActivity.isLinkFlowEnabled) {
                checkBluetoothAndScan();
                LinkDeviceAddActivity.isLinkFlowEnabled = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the location permission request; on grant the Bluetooth step runs
        // once, while a denial or an empty result leaves the list without scanning.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (getActivity() != null && LinkDeviceAddActivity.isLinkFlowEnabled) {
                        checkBluetoothAndScan();
                        LinkDeviceAddActivity.isLinkFlowEnabled = false;
                    }

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Bluetooth request
            case 1:
                // Here code 1 is the Bluetooth enable request: accepting starts the scan on the UI
                // thread, and declining pops the back stack and leaves this screen.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) startScan(true);
                        }
                    });
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();

                }

                break;
            // Location settings
            case 1259:
                // Returning from location settings rechecks only the GPS provider: if it is on,
                // the permission check follows; if it is still off, the screen goes back.
                if (isGpsEnabled(getActivity())) {
                    checkLocationPermission();
                } else {
                    onPrevious();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void enableBluetooth() {
        // When Bluetooth is already on, scanning starts at once; otherwise the system enable
        // dialog answers through onActivityResult with code 1.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                startScan(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scanning, closes and disconnects the manager, then drops the reference, so the
        // next Bluetooth step builds a new BLEManager.
        if (bleManager != null) {
            bleManager.stopScan();
            bleManager.close();
            bleManager.disconnect();
            bleManager = null;
        }
    }

    /**
     * GPS setting
     */

    public static boolean locationEnabled = false;

    private boolean isGpsEnabled(Context context) {
        // The attachment check uses getActivity while the passed context supplies the location
        // service; only the GPS provider counts, not network location.
        if (getActivity() == null) return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    private void checkLocation(Context context) {
        // GPS on leads to the permission check; GPS off shows the warning dialog, whose choices
        // lead to location settings (code 1259) or back.
        if (getActivity() == null) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationEnabled = true;
            checkLocationPermission();
        } else {
            locationEnabled = false;
            showLocationWarning();
        }
    }

    public void showLocationWarning() {
        // A new dialog is built on every call, so each resume with GPS off shows one.
        DlgLinkWarningNew dlg = new DlgLinkWarningNew(getActivity());
        dlg.hideContentLayout();

        dlg.setAliasText(SkinResourcesUtils.resolveString("Allow the app to access device\\'s location?"));
        dlg.setButtonTexts(SkinResourcesUtils.resolveString("ALLOW"), SkinResourcesUtils.resolveString("DENY"));
        // setButtonTexts puts the first text ("ALLOW") on the cancel button, whose onCancel opens
        // location settings, and "DENY" on the confirm button, whose onConfirm goes back.
        dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();

                onPrevious();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }
        });

        dlg.show();
    }
}
