/*
 * Lists the access points the selected device reports and joins the one the user taps.
 * LoadApListRequest loads the device's properties and then its scan list. It adds the device's
 * current network if that network is missing, drops some entries by bssid, sorts the rest by
 * signal and installs them in listView. ApItemClickListener sends a tap to connectAp, which asks
 * for a password; an accepted password is saved and passed to connectApWithPassword, which starts
 * wifiConnector from the handler. FindDeviceTask polls the UPnP master list for the selected
 * device and then opens alias setting or closes the add-device activity, while ReconnectTask
 * rejoins the selected device.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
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
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wi-Fi setup step that lists access points reported by the selected device and joins one of them;
 * the helper classes nested in it reach its members through package access.
 */
public class FragEasyYZLinkConnectNetwork extends FragEasyYZLinkBackBase implements IInitView {

    /**
     * List showing the filtered, sorted scan results; LoadApListRequest installs its adapter, and
     * ApItemClickListener reads the tapped item back from that adapter.
     */
    ListView listView;
    /**
     * Rebuilt on each successful AP list load; it is assigned here before it is attached to
     * listView on the UI thread.
     */
    ApScanAdapter adapter;
    /**
     * Per-SSID password store: connectAp prefills the dialog from it and writes a password back
     * only after it passes the length check.
     */
    LocalWifiPwd localWifiPwd;

    private View rootView = null;

    /**
     * Shared by every join; each caller sets the dialog mode and result handler just before
     * connectDevice, because both are settings of this single connector.
     */
    WifiConnector wifiConnector;

    // entry points for the item click listener and the password callback
    static void accessConnectAp(FragEasyYZLinkConnectNetwork network, ApScanItem item, Activity activity) {
        network.connectAp(item, activity);
    }

    /**
     * Lets code outside the fragment skip the password dialog and connect straight away with a
     * known password.
     */
    static void accessConnectApWithPassword(FragEasyYZLinkConnectNetwork network, ApScanItem item, String password) {
        network.connectApWithPassword(item, password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and not at field initialisation because both need the host activity, which
        // getActivity only returns once the fragment is attached.
        localWifiPwd = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return rootView;
    }



    /**
     * Decodes the item's hex-encoded SSID, then shows a dialog prefilled with any password
     * remembered for it; the connection starts only from onConfirm.
     */
    private void connectAp(final ApScanItem item, final Activity activity) {
        final String ssid = ByteIntConverter.hexToString(item.ssid);
        final DlgUpnpPwd psw = new DlgUpnpPwd(activity, localWifiPwd.getPassword(ssid), ssid);
        psw.setCallback(new DlgUpnpPwd.IPasswordCallback() {
            @Override
            public void onConfirm(boolean autoConnect, String password) {
                // A password shorter than 5 characters, including a null or empty one, only shows
                // a toast, so nothing is saved or connected; for example "abcd" is rejected and
                // "abcde" is accepted.
                if (password == null || password.length() == 0 || (password.length() < 5)) {
                    WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else {
                    localWifiPwd.savePassword(ssid, password);
                    connectApWithPassword(item, password);
                }

                // The dialog closes on both outcomes, so after a rejected password the user must
                // tap the network again.
                psw.dismiss();
            }

            @Override
            public void onCancel() {
                psw.dismiss();
            }
        });
        psw.show();
    }

    /**
     * Defers the join to handler, so it runs after anything already queued there.
     */
    private void connectApWithPassword(final ApScanItem item, String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String ssid = ByteIntConverter.hexToString(item.ssid);
                Activity acivity = getActivity();
                Application context = acivity.getApplication();
                // If the phone is already on that SSID, it reports success and returns before the
                // loading indicator is shown or the connector is touched.
                if (WifiConnector.isConnectedToSsid(context, ssid)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Success"));
                    return;
                }
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + ssid + SkinResourcesUtils.resolveString("adddevice_Please_wait"));

                // No connector dialog here, unlike ReconnectTask; results go to
                // connectResultHandler.
                wifiConnector.setShowDialog(false);
                wifiConnector.setResultHandler(connectResultHandler);

                // connectDevice gets only a minimal DeviceItem that carries the SSID as both its
                // ssidName and its name.
                DeviceItem ditem = new DeviceItem();
                ditem.ssidName = ssid;
                ditem.name = ssid;

                wifiConnector.connectDevice(ditem);
                // Clears every pending callback and message on handler, timeoutRunnable included,
                // so nothing posted before this join runs after it.
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(timeoutRunnable);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment.
     */
    Handler handler = new Handler();
    /**
     * Result callback for joins started by connectApWithPassword.
     */
    WifiConnector.IConfigResultHandle connectResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onConnectSuccess(DeviceItem device) {

        }

        @Override
        public void onConnectFailure(DeviceItem device) {
        }

        @Override
        public void onConnectNotFound(DeviceItem device) {

        }
    };

    /**
     * Result callback for joins started by ReconnectTask.
     */
    WifiConnector.IConfigResultHandle reconnectResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onConnectSuccess(DeviceItem device) {

        }

        @Override
        public void onConnectFailure(DeviceItem device) {
        }

        @Override
        public void onConnectNotFound(DeviceItem device) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void goPrevious() {
        super.goPrevious();
    }

    /**
     * Removed from handler after each join attempt, so an earlier posting of it does not run.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };


    @Override
    public void goNext() {
        super.goNext();
    }

    /**
     * Bounds the search for the device: FindDeviceTask reads attemptCount and maxAttempts through
     * this timer and reaches the fragment through owner.
     */
    final class ConntectAPTimer extends Timer {
        int maxAttempts;
        AtomicInteger attemptCount;
        FragEasyYZLinkConnectNetwork owner;


        static class FindDeviceTask extends TimerTask {
            FragEasyYZLinkConnectNetwork.ConntectAPTimer timer;

            @Override
            public void run() {

                // Each tick counts one attempt; with maxAttempts 3, ticks 1 and 2 search (1 < 3
                // and 2 < 3) and tick 3 gives up, so at most maxAttempts - 1 searches run.
                if (timer.attemptCount.addAndGet(1) < timer.maxAttempts) {
                    WAApplication.instance.showLoading(timer.owner.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));

                    DeviceItem item = WAApplication.instance.selectedDevice;
                    boolean isFound = false;
                    // Matches by SSID rather than by object: stripQuotes is applied to both sides
                    // so a quoted and an unquoted name still match, and the match replaces
                    // selectedDevice.
                    List<DeviceItem> list = WAUpnpDeviceManager.getInstance().getMasterDevices();
                    for (DeviceItem d : list) {
                        if (d == null) continue;

                        String a = WAApplication.stripQuotes(d.ssidName);
                        String b = WAApplication.stripQuotes(item.ssidName);
                        if (a.equals(b)) {
                            WAApplication.instance.selectedDevice = d;
                            isFound = true;
                            break;
                        }
                    }

                    if (isFound) {
                        // Cancels this task only; the Timer itself is not cancelled here.
                        this.cancel();
                        WAApplication.instance.showLoading(timer.owner.getActivity(), false, null);

                        //device found: go to alias setting while it still has its default name
                        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                        // A device whose name still equals its SSID, or is blank, goes to
                        // AliasSettingActivity; the owner's activity must be a
                        // LinkDeviceAddActivity or the casts throw.
                        if(selectedDevice != null &&
                                (selectedDevice.ssidName.equals(selectedDevice.name)
                                        || selectedDevice.name.trim().length() == 0)){
                            Intent intent = new Intent((LinkDeviceAddActivity) timer.owner.getActivity(), AliasSettingActivity.class);
                            timer.owner.startActivity(intent);
                            ((LinkDeviceAddActivity) timer.owner.getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                            ((LinkDeviceAddActivity) timer.owner.getActivity()).finish();
                        }
                        else {
                            // The device already has a name of its own, so the add-device activity
                            // is simply closed.
                            WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                        }
                    }
                }
                else {
                    // Out of attempts: stop, hide the indicator and close the add-device activity
                    // without having found the device.
                    this.cancel();
                    WAApplication.instance.showLoading(timer.owner.getActivity(), false, null);
                    WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                }
            }
        }
    }

    /**
     * Tapping a row starts connectAp for that row; fragment must be set before any click arrives.
     */
    static class ApItemClickListener implements AdapterView.OnItemClickListener {
        FragEasyYZLinkConnectNetwork fragment;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads from the adapter now on the list, so position indexes the filtered and sorted
            // order, not the raw scan.
            ApScanItem item = (ApScanItem) ((ApScanAdapter) fragment.listView.getAdapter()).getItems().get(position);
            FragEasyYZLinkConnectNetwork.accessConnectAp(fragment, item, fragment.getActivity());
        }
    }

    /**
     * Rejoins the selected device using its name, with the connector's own dialog shown and
     * results sent to reconnectResultHandler.
     */
    static class ReconnectTask implements Runnable {
        FragEasyYZLinkConnectNetwork fragment;

        @Override
        public void run() {

            DeviceItem item = WAApplication.instance.selectedDevice;

            WAApplication.instance.showLoading(fragment.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + item.name  + SkinResourcesUtils.resolveString("adddevice_Please_wait"));

            fragment.wifiConnector.setShowDialog(true);
            fragment.wifiConnector.setResultHandler(fragment.reconnectResultHandler);
            fragment.wifiConnector.connectDevice(item);
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.handler.removeCallbacks(fragment.timeoutRunnable);
        }
    }

    /**
     * Two-stage load: first the device properties, to learn the network the device is on
     * (extendedSsid), then the device's AP scan list.
     */
    static class LoadApListRequest implements DeviceSettingAction.IDevicePropertyRequest {
        FragEasyYZLinkConnectNetwork fragment;

        @Override
        public void onDevicePropertyError(Throwable error) {
            // A property error only hides the indicator; the list keeps whatever adapter it
            // already had.
            WAApplication.instance.showLoading(fragment.getActivity(), false, null);
        }

        @Override
        public void onDevicePropertyLoaded(String ip, DeviceProperty p) {

            final String vssid = p.extendedSsid;

            DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {

                @Override
                public void onApListLoaded(String ip, List<ApScanItem> listApScan) {
                    fragment.adapter = new ApScanAdapter(fragment.getActivity());
                    System.out.println("aplist:" + ip);
                    boolean bExist = false;
                    for(int i=0; i<listApScan.size(); i++) {
                        // Scan SSIDs arrive hex-encoded, so each one is decoded before it is
                        // compared with the plain extendedSsid.
                        if((vssid != null) && (vssid.length() > 0) && vssid.equals(ByteIntConverter.hexToString(listApScan.get(i).ssid))) {
                            bExist = true;
                            break;
                        }
                    }

                    // When the device's network is missing from the scan, an open entry is
                    // appended for it; its bssid passes the filter below, and its rssi of 100
                    // sorts it ahead of any weaker entry.
                    if(!bExist && (vssid != null) && (vssid.length() > 0)) {
                        ApScanItem api = new ApScanItem();
                        api.ssid = ByteIntConverter.toHexString(vssid);
                        api.bssid = "00:00:00:00:00:01";
                        api.rssi = 100;
                        api.channel = 1;

                        api.auth = "OPEN";
                        api.encryption = "";
                        listApScan.add(api);
                    }

                    //skip empty bssid and bssid "00:22:6c" and "00:25:92"
                    List<ApScanItem> filterd_apList = new ArrayList<ApScanItem>();
                    // Skips entries with an empty bssid or one starting with either listed prefix,
                    // written with or without the leading zero of the first octet.
                    for(int i=0; i<listApScan.size(); i++) {
                        ApScanItem item = listApScan.get(i);
                        String bssid = null;
                        bssid = listApScan.get(i).bssid;
                        if(StringUtils.isEmpty(bssid))
                            continue;
                        if(bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92")
                                || bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92")) {
                            continue;
                        }
                        filterd_apList.add(item);
                    }

                    ApScanItem scanItams[] = filterd_apList.toArray(new ApScanItem[0]);
                    //rssi sort
                    for(int i=0; i<scanItams.length; i++) {
                        // Selection-style pass: slot i ends up holding the largest remaining
                        // entry, by rssi descending and then, on equal rssi, by hex ssid
                        // descending; for example rssi 40, 80, 60 becomes 80, 60, 40.
                        for(int j=i; j<=scanItams.length-1; j++) {
                            ApScanItem item = null;
                            if(scanItams[i].rssi < scanItams[j].rssi) {
                                item = scanItams[i];
                                scanItams[i] = scanItams[j];
                                scanItams[j] = item;
                            }
                            else {
                                if((scanItams[i].rssi == scanItams[j].rssi) &&
                                        (scanItams[i].ssid.compareTo(scanItams[j].ssid) < 0)) {
                                    item = scanItams[j];
                                    scanItams[j] = scanItams[i];
                                    scanItams[i] = item;
                                }
                            }
                        }
                    }
                    fragment.adapter.setItems(Arrays.asList(scanItams));
                    // The adapter also receives vssid, the network the device reports it is on.
                    fragment.adapter.setSelectedSsid(vssid);

                    ((Activity)fragment.listView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread makes setAdapter run on the main thread, whatever
                            // thread delivers this callback.
                            fragment.listView.setAdapter(fragment.adapter);
                        }
                    });
                    // Hidden right away, which can happen before the posted setAdapter has run.
                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                }

                @Override
                public void onApListError(Throwable error) {
                    // A list error only hides the indicator.
                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                }

            });

        }



    }
}
