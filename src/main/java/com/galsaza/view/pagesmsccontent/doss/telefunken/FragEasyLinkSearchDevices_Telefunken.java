/*
 * Shows the device-search page of the add-device wizard and switches it among three states. These
 * are searching with a spinning image, a prompt with the Add Device button, and a no-Wi-Fi message
 * with a settings button. When Wi-Fi is up, onResume starts DevicesSearchThread, which reads the
 * UPnP device count each second and posts it through handler to updateSearchResult. onPause stops
 * and drops the thread, so the next resume starts a new one. updateSearchResult uses the thread's
 * two call counters to decide when repeated finds close the activity and when repeated empty polls
 * show the Add Device prompt. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, switches states directly on custom connected and disconnected actions.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiScanUtils;

import config.GlobalConstant;

import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkSearchDevices_Telefunken extends FragEasyLinkBackBase implements IInitView {
    /**
     * Null whenever no search is running; onResume creates a thread only when this is null, and
     * updateSearchResult treats null as the search having been stopped.
     */
    private DevicesSearchThread searchThread;
    private View rootView = null;

    private TextView searchHintText = null;
    private TextView deviceStatusText = null;
    private Button addDeviceButton = null;
    private TextView searchResultsText = null;
    private Button wifiSettingsButton = null;
    private ImageView searchAnimImage = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; the search thread posts
     * through it so view updates do not run on the worker thread.
     */
    private Handler handler = new Handler();
    private String searchingHint = null;
    private String notConnectedHint = null;

    /**
     * Keeps wifiReceiver from being registered twice.
     */
    private boolean receiverRegistered = false;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered once per fragment instance and stays registered until
        // onDestroy, across pauses and view recreation.
        registerWifiReceiver();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view recreation; a reused view is detached from its
        // old parent below, because Android throws if a view with a parent is added again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_add_telefunken, null);
        }
        if (!(this.rootView == null || this.rootView.getParent() == null)) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        initViews();
        initListeners();
        initData();
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // With Wi-Fi down, no search thread is started and the page stays in the no-Wi-Fi state
        // until a later resume or a broadcast changes it.
        if (WifiResultsUtil.isWifiDisconnected()) {
            showNoWifiState();
            return;
        }
        if (this.searchThread == null) {
            this.searchThread = new DevicesSearchThread();
            this.searchThread.start();
        }
        // The spin is started first, so the check inside showSearchingState finds an animation and
        // does not restart it.
        startRotateAnimation();
        showSearchingState();
    }

    public void onPause() {
        super.onPause();
        if (this.searchThread != null) {
            // requestStop only clears a flag; the loop notices it after its current one-second
            // round, so one more result may still be posted.
            this.searchThread.requestStop();
            this.searchThread = null;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.handler != null) {
            // Passing null removes every pending callback and message, so queued
            // updateSearchResult runnables do not reach views being torn down.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    public void initViews() {
        this.searchingHint = SkinResourcesUtils.resolveString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        this.notConnectedHint = SkinResourcesUtils.resolveString("Your device is not connected to any Wi-Fi network. Please check and retry again.");
        this.searchHintText = (TextView) this.rootView.findViewById(R.id.txt_search_hint);
        this.deviceStatusText = (TextView) this.rootView.findViewById(R.id.txt_hint_dev_status);
        this.addDeviceButton = (Button) this.rootView.findViewById(R.id.btn_dev_add);
        this.searchResultsText = (TextView) this.rootView.findViewById(R.id.txt_search_results);
        this.wifiSettingsButton = (Button) this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.searchAnimImage = (ImageView) this.rootView.findViewById(R.id.dev_search_cache);
        this.addDeviceButton.setText(SkinResourcesUtils.resolveString("adddevice_Add_Device"));
        this.wifiSettingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings"));
        WifiInfo info = WifiResultsUtil.getConnectionInfo();
        // ssid ends up as the quote-stripped SSID, or as an empty string when there is no
        // connection info or the SSID is null, so the format below always gets a string.
        String ssid = "";
        if (info != null) {
            ssid = info.getSSID();
        }
        if (ssid != null) {
            ssid = WAApplication.stripQuotes(ssid);
        } else {
            ssid = "";
        }
        // The two resolved strings are joined with a period, and the result is used as a single
        // format string with the current SSID as its argument.
        this.deviceStatusText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Please_make_sure_your_device_is_powered_up") + "." + SkinResourcesUtils.resolveString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"), ssid));
    }

    private void startRotateAnimation() {
        // Mode 1 is Animation.RELATIVE_TO_SELF, so pivot 0.5, 0.5 is the image's centre; a repeat
        // count of -1 repeats the 3-second turn until it is cleared.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotateAnim.setDuration(3000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        this.searchAnimImage.startAnimation(rotateAnim);
    }

    public void initListeners() {
        this.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GlobalConstant.useWpsLink picks the next wizard step: the WPS step when set,
                // otherwise the password-entry step.
                if (GlobalConstant.useWpsLink) {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices_Telefunken.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices_Telefunken.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });
        this.wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragEasyLinkSearchDevices_Telefunken.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    public void initData() {
    }

    private int getDeviceCount() {
        return WAUpnpDeviceManager.getInstance().getDeviceCount();
    }

    /**
     * Called from the search thread, while the body runs later on handler's thread; finishAfter is
     * true only for the thread's final report.
     */
    private void updateSearchResult(final int count, final boolean finishAfter) {
        this.handler.post(new Runnable() {
            public void run() {
                // If Wi-Fi has dropped and the settings button is not already visible, the
                // no-Wi-Fi state is shown; the count handling below still runs and may change the
                // state again.
                if (!WifiScanUtils.isWifiConnected(WAApplication.instance.getApplicationContext())
                        && FragEasyLinkSearchDevices_Telefunken.this.wifiSettingsButton != null
                        && FragEasyLinkSearchDevices_Telefunken.this.wifiSettingsButton.getVisibility() != 0) {
                    FragEasyLinkSearchDevices_Telefunken.this.showNoWifiState();
                }
                if (count > 0) {
                    String resultText = SkinResourcesUtils.resolveString("adddevice_Found____devices");
                    // Use the singular form when exactly one device was found
                    if (resultText.toLowerCase().endsWith("devices") && count == 1 && resultText.endsWith("s")) {
                        resultText = resultText.substring(0, resultText.length() - 1);
                    }
                    FragEasyLinkSearchDevices_Telefunken.this.searchResultsText.setText(String.format(resultText, Integer.valueOf(count)));
                    FragEasyLinkSearchDevices_Telefunken.this.showSearchingState();
                    // All three must hold: a live thread, hasFoundDevices returning true (from its
                    // third call on), and an attached activity. So the third poll that sees
                    // devices closes the activity; the short circuit skips hasFoundDevices when
                    // the thread is null.
                    if (!(FragEasyLinkSearchDevices_Telefunken.this.searchThread == null || !FragEasyLinkSearchDevices_Telefunken.this.searchThread.hasFoundDevices() || FragEasyLinkSearchDevices_Telefunken.this.getActivity() == null)) {
                        FragEasyLinkSearchDevices_Telefunken.this.getActivity().finish();
                    }
                    // The final report closes the activity whenever any device is known, even
                    // before three finds.
                    if (finishAfter && FragEasyLinkSearchDevices_Telefunken.this.getActivity() != null) {
                        FragEasyLinkSearchDevices_Telefunken.this.getActivity().finish();
                    }
                } else {
                    // With no devices, a live thread switches to the Add Device prompt only once
                    // hasTimedOut returns true, which happens after six empty polls; a null
                    // thread, meaning the search was stopped, switches at once.
                    if (FragEasyLinkSearchDevices_Telefunken.this.searchThread != null) {
                        if (FragEasyLinkSearchDevices_Telefunken.this.searchThread.hasTimedOut()) {
                            FragEasyLinkSearchDevices_Telefunken.this.showDevicesFoundState();
                        }
                    } else {
                        FragEasyLinkSearchDevices_Telefunken.this.showDevicesFoundState();
                    }
                    if (finishAfter) {
                        FragEasyLinkSearchDevices_Telefunken.this.showDevicesFoundState();
                    }
                }
            }
        });
    }

    private void showSearchingState() {
        // 4 hides a view but keeps its space, and 0 shows it; in this state only the hint, the
        // result text and the spinner are visible.
        this.wifiSettingsButton.setVisibility(4);
        this.searchHintText.setText(this.searchingHint);
        this.deviceStatusText.setVisibility(4);
        this.addDeviceButton.setVisibility(4);
        this.searchResultsText.setVisibility(0);
        // Starts the spin only when none is set, so the calls made every second do not restart it
        // mid-turn.
        if (this.searchAnimImage.getAnimation() == null) {
            startRotateAnimation();
        }
        this.searchAnimImage.setVisibility(0);
    }

    private void showDevicesFoundState() {
        this.wifiSettingsButton.setVisibility(4);
        this.searchHintText.setText(this.searchingHint);
        this.deviceStatusText.setVisibility(0);
        this.addDeviceButton.setVisibility(0);
        this.searchResultsText.setText("");
        this.searchResultsText.setVisibility(4);
        // Clearing makes getAnimation return null, which lets showSearchingState start the spin
        // again later.
        this.searchAnimImage.clearAnimation();
        this.searchAnimImage.setVisibility(4);
    }

    private void showNoWifiState() {
        this.wifiSettingsButton.setVisibility(0);
        this.searchHintText.setText(this.notConnectedHint);
        this.deviceStatusText.setVisibility(4);
        this.addDeviceButton.setVisibility(4);
        this.searchResultsText.setText("");
        this.searchResultsText.setVisibility(4);
        this.searchAnimImage.clearAnimation();
        this.searchAnimImage.setVisibility(4);
    }

    private void registerWifiReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // These action strings, including the double space in the first, must match those
            // compared in wifiReceiver and those used by whatever sends the broadcasts.
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            getActivity().registerReceiver(this.wifiReceiver, filter);
            this.receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (this.receiverRegistered) {
            // Unregistering a receiver that was never registered throws, so the flag is checked
            // first.
            getActivity().unregisterReceiver(this.wifiReceiver);
        }
    }

    class DevicesSearchThread extends Thread {
        /**
         * Cleared by requestStop or by the final report; the loop tests it at the end of each
         * round.
         */
        private boolean running = true;
        /**
         * Reset to the current time on every poll that sees Wi-Fi down, so the elapsed time below
         * counts only unbroken connected time.
         */
        private long lastConnectedTime = 0;
        /**
         * The final report fires once connected time reaches this value; with Long.MAX_VALUE, real
         * clock differences do not get there, so the loop runs until requestStop.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long currentTime = 0;
        /**
         * getAndAdd returns the value before the increment, so each query to hasFoundDevices or
         * hasTimedOut also advances its own counter.
         */
        private AtomicInteger foundChecks = new AtomicInteger(0);
        private AtomicInteger notFoundChecks = new AtomicInteger(0);

        public void requestStop() {
            this.running = false;
        }

        /**
         * Each call counts itself: prior values 0 and 1 give false, so the third call and every
         * later one return true.
         */
        public boolean hasFoundDevices() {
            return this.foundChecks.getAndAdd(1) >= 2;
        }

        /**
         * Same pattern with a threshold of 5: the first five calls return false, and the sixth and
         * every later one return true.
         */
        public boolean hasTimedOut() {
            return this.notFoundChecks.getAndAdd(1) >= 5;
        }

        public void run() {
            super.run();
            searchLoop();
        }

        private void searchLoop() {
            this.lastConnectedTime = System.currentTimeMillis();
            do {
                try {
                    // Polls once a second; an interrupt is only logged and the round continues.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // While disconnected, nothing is posted and the connected-time clock keeps being
                // reset.
                if (WifiResultsUtil.isWifiDisconnected()) {
                    this.lastConnectedTime = System.currentTimeMillis();
                } else {
                    this.currentTime = System.currentTimeMillis();
                    if (this.currentTime - this.lastConnectedTime >= this.timeoutMillis) {
                        int count = FragEasyLinkSearchDevices_Telefunken.this.getDeviceCount();
                        FragEasyLinkSearchDevices_Telefunken.this.updateSearchResult(count, true);
                        this.running = false;
                        return;
                    }
                    int count2 = FragEasyLinkSearchDevices_Telefunken.this.getDeviceCount();
                    // A normal round posts the current count without finishing.
                    FragEasyLinkSearchDevices_Telefunken.this.updateSearchResult(count2, false);
                }
            } while (this.running);
        }
    }

    /**
     * Runs on the main thread, so it changes views directly; a connected broadcast shows the Add
     * Device prompt and a disconnected one shows the no-Wi-Fi state, whatever the search thread is
     * doing.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                FragEasyLinkSearchDevices_Telefunken.this.showDevicesFoundState();
            } else if (action.equals("wifi disconnected")) {
                FragEasyLinkSearchDevices_Telefunken.this.showNoWifiState();
            }
        }
    };
}
