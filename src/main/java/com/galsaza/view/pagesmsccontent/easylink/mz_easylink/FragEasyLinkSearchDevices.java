/*
 * Runs the searching screen of the device-add flow. A background thread reads the UPnP device
 * count once a second and posts each result to hintHandler on the main thread. hintHandler also
 * animates the searching text with one to six dots every 500 ms. If devices are reported three
 * times, the host activity finishes. If none are reported six times, the add-device button
 * appears, and it routes to the next step according to the GlobalConstant flags. The thread starts
 * in onResume and stops in onPause. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, shows or hides the buttons when Wi-Fi connects or disconnects.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalConstant;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view fields stay null until onCreateView runs initView, which is why setConnectedState and
 * the receiver check them before use.
 */
public class FragEasyLinkSearchDevices extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private TextView searchHintText = null;
    private TextView statusText = null;
    private Button addDeviceButton = null;
    private String searchingText = null;
    private TextView noInternetText = null;
    private TextView searchResultsText = null;
    private RelativeLayout hintLayout = null;
    private TextView unusedTextW = null;
    private TextView unusedTextX = null;
    private TextView unusedTextY = null;
    private Button wifiSettingButton = null;
    private ImageView unusedImage = null;
    private Button closeButton = null;

    private Typeface bookTypeface = null;
    private Typeface boldTypeface = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        // The receiver is registered in onCreate and unregistered in onDestroy, so it can outlive
        // the view; any code it reaches that touches views has to tolerate those views being null.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, but initView, bindSlots and
        // initUtils still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Only one search thread runs per resumed period. onPause stops and clears it, so each
        // resume creates a new thread with fresh found and not-found counters.
        if (searchThread == null) {
            searchThread = new DevicesSearchThread();
            searchThread.start();
        }

        // setConnectedState always hides the Wi-Fi settings button, so when Wi-Fi is unavailable
        // the button has to be shown after that call, not before.
        if (WifiResultsUtil.isWifiUnavailable()) {
            setConnectedState(false);
            wifiSettingButton.setVisibility(View.VISIBLE);
            setStatusVisibility(View.VISIBLE);
        } else {
            setConnectedState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stopSearch only clears the loop flag, which is checked at the end of each iteration, so
        // the thread may finish its one-second sleep and post one more result before it exits.
        if (searchThread != null) {
            searchThread.stopSearch();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the pending messages stops the self-rescheduling dots loop in hintHandler, so
        // it no longer writes to searchHintText after the view is destroyed.
        if (hintHandler != null) {
            hintHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    public void initView() {
        noInternetText = (TextView) rootView.findViewById(R.id.txt_hint_dev_no_internet);
        searchHintText = (TextView) rootView.findViewById(R.id.txt_search_hint);
        statusText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        statusText.setVisibility(View.VISIBLE);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        searchResultsText = (TextView) rootView.findViewById(R.id.txt_search_results);
        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);




        searchingText = SkinResourcesUtils.resolveString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        addDeviceButton.setText(SkinResourcesUtils.resolveString("adddevice_Add_Device"));
        wifiSettingButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, hence the stripQuotes
        // call. When there is no connection info or the SSID is null, ssid stays empty.
        WifiInfo currentWifi = WifiResultsUtil.getConnectionInfo();
        String tmp = "";
        if (currentWifi != null)
            tmp = currentWifi.getSSID();
        String ssid = "";
        if (tmp != null) {
            ssid = WAApplication.stripQuotes(tmp);
        }

        String statusTmp = SkinResourcesUtils.resolveString("adddevice_Please_make_sure_your_device_is_powered_up") + "."
                + SkinResourcesUtils.resolveString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");
        // The two resolved strings are joined with a period, and String.format fills the SSID into
        // the combined text's format specifier.
        statusText.setText(String.format(statusTmp, ssid));
        // Starts the dots animation at index 0; from here hintHandler queues its next message
        // every 500 ms.
        hintHandler.sendEmptyMessage(0);

        finishInit();
    }

    public void bindSlots() {
        setupNavigation(rootView);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing priority: the WPS step wins when useWpsLink is set. Otherwise, with
                // useDirectLink, the choose-network step needs direct link ready plus a selected
                // device whose netStatus is not 2. Failing that, showDirectDeviceList picks the
                // device-list step over the select-device step. With neither flag set, the
                // password step is used.
                if (GlobalConstant.useWpsLink) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else {
                    if (GlobalConstant.useDirectLink) {
                        DeviceItem dev = WAApplication.instance.selectedDevice;
                        if (WifiResultsUtil.isDirectLinkReady() && dev != null && dev.deviceProperty.netStatus != 2) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                        } else if (GlobalConstant.showDirectDeviceList) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                    }
                }
            }
        });

        wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen; when the user returns, onResume checks
                // Wi-Fi availability again.
                Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        });

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void initUtils() {
        updateBackground();
    }

    /**
     * Reads the count from the shared WAUpnpDeviceManager instance; the search thread calls this
     * once per second.
     */
    private int getDeviceCount() {
        return WAUpnpDeviceManager.getInstance().getDeviceCount();
    }

    /**
     * Display the search status message sent by the search thread.
     *
     * @param foundCount the number of devices found.
     * @param finish true when the search is over
     */
    private void showSearchResult(final int foundCount, final boolean finish) {
        // The search thread calls this method, so the Runnable is posted to hintHandler, which
        // belongs to the thread that created the fragment, and the views are updated there.
        hintHandler.post(new Runnable() {
            @Override
            public void run() {
                // With foundCount 1 the singular string is used; with 3 the plural one is used.
                // Either way, the count fills the string's format specifier.
                if (foundCount > 0) {
                    String devicesFound = SkinResourcesUtils.resolveString("adddevice_Found____devices");
                    if (foundCount == 1) {
                        devicesFound = SkinResourcesUtils.resolveString("adddevice_Found____device");
                    }
                    searchResultsText.setText(String.format(devicesFound, foundCount));
                    searchResultsText.setVisibility(View.VISIBLE);
                    if (searchThread != null) {
                        // isFoundStable increments on every call and returns false for the first
                        // two non-zero reports and true from the third, so the third report with
                        // devices finishes the activity. The counter is not reset by zero reports
                        // in between.
                        if (searchThread.isFoundStable()) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }

                    if (finish) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    if (searchThread != null) {
                        // isNotFoundStable returns false while its counter reads 0 through 4, so
                        // only the sixth zero report, and every one after it, clears the result
                        // text and shows the add-device button.
                        if (searchThread.isNotFoundStable()) {
                            searchResultsText.setText("");
                            searchResultsText.setVisibility(View.INVISIBLE);
                            setConnectedState(true);
                            if (noInternetText != null) {
                                noInternetText.setText("");
                                noInternetText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        searchResultsText.setText("");
                        searchResultsText.setVisibility(View.INVISIBLE);
                    }
                    // A final report with no devices shows the add-device button whatever the
                    // not-found counter holds.
                    if (finish) {
                        setConnectedState(true);
                    }
                }
            }
        });
    }


    /**
     * The null check covers calls from onResume and the receiver that can arrive before initView
     * has looked up the views.
     */
    private void setConnectedState(boolean isConencted) {
        if (addDeviceButton != null && statusText != null && wifiSettingButton != null) {
            if (isConencted) {
                setStatusVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
            } else {
                setStatusVisibility(View.GONE);
                addDeviceButton.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
            }
            // The Wi-Fi settings button is hidden in both states; callers that need it re-show it
            // after this call.
            wifiSettingButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setStatusVisibility(int isVisible) {

    }


    private void finishInit() {

    }

    public void updateBackground() {
        if (rootView != null) {
            // Uses the skin's drawable when the skin supplies one; otherwise the background is
            // plain white.
            Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
            if (draw != null) {
                rootView.setBackgroundDrawable(draw);
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    private DevicesSearchThread searchThread;

    /**
     * Besides the dots animation, this handler runs the Runnables posted by showSearchResult. Its
     * loop starts from initView's message 0 and stops only when onDestroyView removes its
     * messages.
     */
    private Handler hintHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            String strReplace = searchingText + " \n";

            String strHint = "";

            // msg.what 0 to 5 shows one to six dots after the searching text and a line break; any
            // other value changes no text.
            switch (index) {
                case 0:
                    strHint = strReplace + " .";
                    searchHintText.setText(strHint);

                    break;
                case 1:
                    strHint = strReplace + " ..";
                    searchHintText.setText(strHint);

                    break;
                case 2:
                    strHint = strReplace + " ...";
                    searchHintText.setText(strHint);

                    break;
                case 3:
                    strHint = strReplace + " ....";
                    searchHintText.setText(strHint);

                    break;
                case 4:
                    strHint = strReplace + " .....";
                    searchHintText.setText(strHint);

                    break;
                case 5:
                    strHint = strReplace + " ......";
                    searchHintText.setText(strHint);

                    break;
                default:
                    break;
            }
            // The index advances and wraps past 5, so each message queues its successor. For
            // example, what 5 queues 0 after 500 ms (a 3 s cycle), and an unknown what 7 becomes
            // 8, then wraps to 0, so the loop still continues.
            index++;
            if (index >= 6) {
                index = 0;
            }
            hintHandler.sendEmptyMessageDelayed(index, 500);
        }
    };

    /**
     * Every field except the counters is used only by this thread, apart from running, which
     * stopSearch writes from the main thread. The counters are advanced by the stability checks
     * inside Runnables on hintHandler's thread.
     */
    class DevicesSearchThread extends Thread {
        private boolean running = true;
        private long lastConnedted = 0;
        private long maxDelay = Long.MAX_VALUE;
        private long now = 0;
        //防抖
        private AtomicInteger foundTriggerCount = new AtomicInteger(0);
        private AtomicInteger notFoundTriggerCount = new AtomicInteger(0);

        /***
         * 停止搜索
         *
         */
        public void stopSearch() {
            this.running = false;
        }

        //少于2次不停止
        public boolean isFoundStable() {
            // getAndAdd returns the value before the increment, so the first call compares 0.
            return foundTriggerCount.getAndAdd(1) >= 2;
        }

        //少于5次不停止
        public boolean isNotFoundStable() {
            return notFoundTriggerCount.getAndAdd(1) >= 5;
        }

        @Override
        public void run() {
            super.run();

            handleSearch();
        }

        private void handleSearch() {
            lastConnedted = System.currentTimeMillis();
            int newFound = 0;

            do {
                try {
                    // An interrupt is only logged; the loop carries on with the next check.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // While Wi-Fi is unavailable, nothing is reported and lastConnedted keeps moving
                // forward, so maxDelay counts from the last moment Wi-Fi was down.
                if (WifiResultsUtil.isWifiUnavailable()) {
                    lastConnedted = System.currentTimeMillis();
                    continue;
                }

                /**
                 * 超过 maxDelay 后，报告结果并停止搜索
                 */
                now = System.currentTimeMillis();
                // Once the elapsed time reaches maxDelay, the current count is reported with
                // finish set to true and the loop ends.
                if (now - lastConnedted >= maxDelay) {
                    newFound = getDeviceCount();
                    showSearchResult(newFound, true);
                    running = false;
                    break;
                }

                /**
                 * 报告当前找到的设备数量
                 */
                newFound = getDeviceCount();
                // Otherwise the current count is reported with finish set to false, once per loop
                // pass.
                showSearchResult(newFound, false);
            } while (running);
        }

    }

    /***
     * wifi状态广播接收器<br>
     * 说明：关注wifi状态改变
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // These action strings must match, character for character, the ones added to the
            // filter in registerWifiReceiver.
            if (action.equals("wifi  connected")) {
                setConnectedState(true);
            } else if (action.equals("wifi disconnected")) {
                setConnectedState(false);

                // The guard means the button and status are only changed once the view has been
                // set up.
                if (wifiSettingButton != null) {
                    wifiSettingButton.setVisibility(View.VISIBLE);
                    setStatusVisibility(View.VISIBLE);
                }
            }

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private boolean receiverRegistered = false;

    /***
     * 注册wif状态广播接收器<br>
     * 说明：关注wifi状态改变
     */
    private void registerWifiReceiver() {
        // The flag stops repeated calls from registering the receiver twice. It relies on
        // getActivity being non-null, which holds when this runs from onCreate.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(wifiReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * 反注册wifi状态广播接收器<br>
     * 说明：取消关注wifi状态改变
     */
    private void unregisterWifiReceiver() {
        // Unregisters only after a registration, since Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

}
