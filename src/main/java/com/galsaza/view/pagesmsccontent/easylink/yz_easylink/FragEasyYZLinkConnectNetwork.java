package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.WifiConnector;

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



    private void connectAp(ApScanItem item, Activity activity) {

    }

    private void connectApWithPassword(ApScanItem item, String password) {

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
