/*
 * Shows the setup-mode screen with an animated image and a next button that is enabled only while
 * the Bluetooth adapter is on, then moves on to the BLE device list. The receiver is registered in
 * onCreate and unregistered in onDestroy. Each onResume checks the coarse location permission, and
 * once it is granted (or on releases before Android 6.0) initBluetooth fetches the adapter and
 * sets the button. From then on the receiver keeps the button in step with the adapter. Next, by
 * the button or onNext, replaces this page with FragBLEList; back leaves by one of three routes
 * chosen in onPrevious.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils.BLEManager;

import config.AppConfig;

public class FragBLEWPS extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private Button nextButton;
    private ImageView wpsBoxView;
    private BluetoothAdapter bluetoothAdapter;
    private AnimationDrawable animationDrawable;
    private BLEManager bleManager;

    /**
     * Only ACTION_STATE_CHANGED is acted on, and only its STATE_ON and STATE_OFF values recheck
     * the button. The turning-on and turning-off states, and the default 0 for a missing extra,
     * match no case and change nothing.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        /** 蓝牙已关闭，会走这里 **/
                        updateNextButton();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        /** 蓝牙已开启，会走这里 **/
                        updateNextButton();
                        break;
                }
            }
        }
    };

    /**
     * Guards registerStateReceiver so that a second call does not register the same receiver
     * twice.
     */
    private boolean receiverRegistered = false;

    /**
     * Set once the location permission has been asked for, so a denial is not followed by
     * another prompt on every resume.
     */
    private boolean locationPermissionRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists. This works because updateNextButton does nothing
        // until initBluetooth has set the adapter, and that only happens from onResume, after
        // onCreateView has found nextButton.
        registerStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a permission granted after an earlier prompt leads to
        // initBluetooth on a later resume.
        requestLocationPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is recreated, but the
        // setup steps below still run again on that same view.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        initViews();
        setListeners();
        initData();
        setupNavigation(rootView);
        this.setTitleShown(rootView, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        this.setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Press_to_Enter_Setup_Mode"));
        wpsBoxView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxa);
        nextButton = (Button) rootView.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        }
        loadAnimation();
    }

    @Override
    public void setListeners() {
        // Goes to the same FragBLEList target as onNext.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragBLEList fragBLEList = new FragBLEList();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBLEList, true);
            }
        });
    }

    @Override
    public void initData() {
    }

    public void loadAnimation() {
        if (rootView != null) {
            // The image is replaced only when the utility returns an animation; otherwise the
            // layout's own image stays.
            AnimationDrawable animationDrawable = SpeakerCompatibilityWpsUtils.getCurrentAnimation();
            if (animationDrawable != null)
                wpsBoxView.setImageDrawable(animationDrawable);
        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // There are three exits: pop the back stack when the flow came from the link loader, step
        // to the drop-mode page when that mode is enabled, or else close the whole activity.
        if (LinkDeviceAddActivity.isFromLinkLoader) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            if (AppConfig.dropModeEnabled) {
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_DROP_MODE, false);
                }
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
            System.gc();
        }
        FragBLEList fragBLEList = new FragBLEList();
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragBLEList, true);
    }

    /**
     * With no adapter yet, the button keeps whatever state the layout gave it. Otherwise it is
     * enabled exactly when the adapter reports itself enabled.
     */
    private void updateNextButton() {
        if (bluetoothAdapter != null){
            if(bluetoothAdapter.isEnabled()){
                nextButton.setEnabled(true);
            }else{
                nextButton.setEnabled(false);
            }
        }
    }

    private void initBluetooth() {
        // Without BLE hardware only a toast is shown, and the adapter stays null, so the button is
        // never updated from here or by the receiver. With BLE but below Lollipop, nothing is done
        // at all.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("Fail"), Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Created once and kept, so later resumes reuse the same BLEManager.
            if (bleManager == null)
                bleManager = new BLEManager(getActivity());

            if (getActivity() != null) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                // BluetoothManager.getAdapter returns null when the device has no Bluetooth, so a
                // toast is shown and the button is not touched.
                if (bluetoothAdapter == null) {
                    Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("Fail"), Toast.LENGTH_SHORT).show();
                    return;
                }
                updateNextButton();
            }
        }
    }

    private void requestLocationPermission(){
        // From Android 6.0 on, coarse location is a runtime permission that BLE scanning needs. If
        // it is missing, the request is made at most once per fragment instance, and Bluetooth
        // setup waits until a resume finds it granted. If it is already held, setup runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (locationPermissionRequested) {
                    return;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

                }
                locationPermissionRequested = true;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 66);
            } else {
                // init bluetooth
                if (getActivity() != null) {
                    initBluetooth();
                }
            }
        }else{
            // init bluetooth
            if (getActivity() != null) {
                initBluetooth();
            }
        }
    }

    private void registerStateReceiver(){
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // Only Bluetooth state changes are handled in onReceive, so broadcasts for the other
            // actions in this filter arrive and are ignored.
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterStateReceiver(){
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag is checked first.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }
}
