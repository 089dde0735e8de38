package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wi-Fi setup step that lists access points reported by the selected device and joins one of them;
 * the numbered helper classes in this package reach its members through package access.
 */
public class FragEasyYZLinkConnectNetwork extends FragEasyYZLinkBackBase implements IInitView {

    ListView listView;
    ApScanAdapter adapter;
    LocalWifiPwd localWifiPwd;

    private View rootView = null;

    /**
     * Shared by the connect and reconnect paths; each path installs its own result handler before
     * calling connectDevice.
     */
    WifiConnector wifiConnector;

    // entry points for the item click listener and the password callback
    static void accessConnectAp(FragEasyYZLinkConnectNetwork network, ApScanItem item, Activity activity) {
        // Static bridge so the list click listener can reach the private connectAp.
        network.connectAp(item, activity);
    }

    static void accessConnectApWithPassword(FragEasyYZLinkConnectNetwork network, ApScanItem item, String password) {
        // Static bridge so the password dialog callback can reach the private
        // connectApWithPassword, after the password has passed the length check there.
        network.connectApWithPassword(item, password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return rootView;
    }



    private void connectAp(final ApScanItem item, final Activity activity) {
        final String ssid = ByteIntConverter.hexToString(item.ssid);
        final DlgUpnpPwd psw = new DlgUpnpPwd(activity, localWifiPwd.getPassword(ssid), ssid);
        psw.setCallback(new DlgUpnpPwd.IPasswordCallback() {
            @Override
            public void onConfirm(boolean autoConnect, String password) {
                // A null, empty or shorter-than-5 password only shows a toast and is not saved;
                // "abcd" is rejected and "abcde" passes.
                if (password == null || password.length() == 0 || (password.length() < 5)) {
                    WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else {
                    localWifiPwd.savePassword(ssid, password);
                    connectApWithPassword(item, password);
                }

                // The dialog is closed on both branches, so a rejected password has to be typed in
                // again from scratch.
                psw.dismiss();
            }

            @Override
            public void onCancel() {
                psw.dismiss();
            }
        });
        psw.show();
    }

    private void connectApWithPassword(final ApScanItem item, String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The item's SSID is stored as hex and is decoded before any comparison or display.
                String ssid = ByteIntConverter.hexToString(item.ssid);
                Activity acivity = getActivity();
                Application context = acivity.getApplication();
                // If the phone is already on this network, it reports success and starts no
                // connection and no loading dialog.
                if (WifiConnector.isConnectedToSsid(context, ssid)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Success"));
                    return;
                }
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Connect_to_Network") + "\n" + ssid + SkinResourcesUtils.resolveString("adddevice_Please_wait"));

                // Result handler and dialog flag are set before connectDevice, so the callbacks
                // are routed to connectResultHandler.
                wifiConnector.setShowDialog(false);
                wifiConnector.setResultHandler(connectResultHandler);

                // A temporary device that carries only the SSID as both name and ssidName.
                DeviceItem ditem = new DeviceItem();
                ditem.ssidName = ssid;
                ditem.name = ssid;

                wifiConnector.connectDevice(ditem);
                // Clears every pending message on the handler, including the timeout; the second
                // call adds nothing beyond the first.
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(timeoutRunnable);
            }
        });
    }

    /**
     * Built on the thread that creates the fragment, so posted work runs on that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Installed for a first connection to a chosen network, with the connector's own dialog turned
     * off.
     */
    WifiConnector.IConfigResultHandle connectResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void b(DeviceItem device) {

        }

        @Override
        public void a(DeviceItem device) {
        }

        @Override
        public void c(DeviceItem device) {

        }
    };

    /**
     * Installed for reconnecting to the selected device, with the connector's own dialog turned
     * on.
     */
    WifiConnector.IConfigResultHandle reconnectResultHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void b(DeviceItem device) {

        }

        @Override
        public void a(DeviceItem device) {
        }

        @Override
        public void c(DeviceItem device) {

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
     * attemptCount is atomic because the timer task increments it on the timer thread; the task
     * stops once the count reaches maxAttempts.
     */
    final class ConntectAPTimer extends Timer {
        int maxAttempts;
        AtomicInteger attemptCount;
        FragEasyYZLinkConnectNetwork owner;


    }
}
