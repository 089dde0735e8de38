/*
 * Lists nearby Bluetooth LE devices during the Baidu device-setup flow, once Bluetooth is on,
 * coarse-location permission is granted and location services are enabled. Each resume runs
 * checkBluetoothState, then requestBlePermission, then either startBleDiscovery or
 * openLocationSettings. Discovered devices are appended to a list shared with the list adapter. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy reruns the Bluetooth
 * check whenever the adapter turns fully on or off. Going back returns the host activity to the
 * login-ready step.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.duer.libcore.module.permission.PermissionHelper;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkBleDiscoveryError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkBleDiscoveryListener;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.adapter.BaiduBLEListAdapter;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduSetupUtils;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import java.util.ArrayList;
import java.util.List;

public class FragBaiduBLEConfiguration extends FragBaiduLinkBase implements IInitView {
    private final String TAG = "FragBaiduBLEConfiguration";
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree.
     */
    private View rootView;
    private ListView listView;
    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * This same list instance backs the adapter; appending to it and then notifying the adapter is
     * how rows appear.
     */
    private ArrayList<DuerBleDevice> devices;
    private BaiduBLEListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so it needs getActivity() to be non-null
        // here.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_ble_configuration, null);
        }
        // initView must run first, because it creates the discovery manager, device list and
        // adapter that the other steps rely on. Each onCreateView call creates these objects
        // again.
        initView();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from location settings or the system Bluetooth toggle
        // restarts the check.
        checkBluetoothState();
    }

    @Override
    public void initView() {
        setupNavigation(rootView);
        // Hides the next button; this step only lists devices.
        setNextVisible(rootView, false);
        listView= (ListView) rootView.findViewById(R.id.list_ble_device);
        initManagers();
    }

    private void initManagers() {
        // Uses the application context, so the manager does not keep a reference to this activity.
        discoveryManager=new DuerlinkDiscoveryManager(getActivity().getApplicationContext());
        devices=new ArrayList<>();
        adapter=new BaiduBLEListAdapter(getActivity(),devices);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        loadExtraData();
    }

    @Override
    public void loadExtraData() {

    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // The cast assumes the host is LinkDeviceAddActivity; the null check covers a fragment
        // already detached.
        if (getActivity()!=null){
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, true);
        }
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    //create discovery listener
    private IDuerlinkBleDiscoveryListener createDiscoveryListener(){
        // Of the three callbacks, only onDiscovery acts; failures and completion are ignored.
        IDuerlinkBleDiscoveryListener listener=new IDuerlinkBleDiscoveryListener() {
            @Override
            public void onDiscovery(DuerBleDevice device) {
                LogsUtil.logVerbose(TAG,"onDiscovery:"+device.getBleDeviceName());
                // Devices are appended with no duplicate check, so a device reported twice gets
                // two rows.
                devices.add(device);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDiscoveryFail(DuerlinkBleDiscoveryError e) {

            }

            @Override
            public void onDiscoveryComplete(List<DuerBleDevice> allDeviceList) {

            }
        };
        return listener;
    }

    private void requestBlePermission() {
        // Request code 2 identifies this permission request. The granted callback and the
        // already-granted branch make the same location-services check.
        if (!PermissionHelper.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHelper.requestPermissions(getActivity(), 2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    R.string.request_location_permission, new PermissionHelper.Listener() {
                        // permission granted
                        @Override
                        public void onGranted() {
                            LogsUtil.logVerbose(TAG,"requestPermissionForBLE---ACCESS_COARSE_LOCATION---onSucceed");

                            // Bluetooth LE scanning here also needs location services turned on,
                            // not just the permission; otherwise the user is sent to system
                            // settings.
                            if (BaiduSetupUtils.isLocationEnabled(getActivity())){
                                startBleDiscovery();
                            }
                            else  {
                                openLocationSettings();
                            }
                        }
                        // permission denied
                        @Override
                        public void onDenied() {
                            LogsUtil.logVerbose(TAG,"requestPermissionForBLE---ACCESS_COARSE_LOCATION---onFailed");

                        }
                    });
        } else {
            LogsUtil.logVerbose(TAG,"requestPermissionForBLE---ACCESS_COARSE_LOCATION---Already has permission");
            if (BaiduSetupUtils.isLocationEnabled(getActivity())){
                startBleDiscovery();
            }
            else {
                openLocationSettings();
            }
        }
    }

    private void openLocationSettings(){
        // The fragment may already be detached when a permission callback arrives.
        if (getActivity() == null) { return; }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1. When the user comes back, onResume runs the whole check again.
        getActivity().startActivityForResult(intent, 1);
    }

    private void startBleDiscovery() {
        // discoveryManager is only set once initView has run; before that, the call is skipped.
        if (discoveryManager != null) {
            // Each call builds a fresh listener, and every listener appends to the same devices
            // list.
            discoveryManager.startBleDiscovery(createDiscoveryListener());
        }
    }

    /**
     * Guards against registering the same receiver twice.
     */
    private boolean receiverRegistered = false;
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter mFilter_sticky = new IntentFilter();
            // Custom action strings sit alongside the system Wi-Fi and connectivity actions.
            // onReceive only acts on the Bluetooth state change.
            mFilter_sticky.addAction("wifi  connected");
            mFilter_sticky.addAction("wifi disconnected");
            mFilter_sticky.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mFilter_sticky.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter_sticky.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mFilter_sticky.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, mFilter_sticky);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }

    // re-checks bluetooth when the adapter is switched off or on
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Falls back to 0 if the extra is missing. 0 matches neither STATE_OFF (10) nor
                // STATE_ON (12), so such an intent is ignored.
                final int ble_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (ble_state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        // Only the settled off and on states trigger a check; the transitional
                        // turning-on and turning-off states fall to default.
                        checkBluetoothState();
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * 检查蓝牙状态
     */
    private void checkBluetoothState() {
        // A null default adapter means the device has no Bluetooth. That case gets the same toast
        // as a disabled adapter, and no permission request follows.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            WAApplication.instance.showToast(getActivity(), true, "请先打开蓝牙");
        } else {
            requestBlePermission();
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters while the activity is still reachable, before the superclass teardown.
        unregisterWifiReceiver();
        super.onDestroy();
    }

}
