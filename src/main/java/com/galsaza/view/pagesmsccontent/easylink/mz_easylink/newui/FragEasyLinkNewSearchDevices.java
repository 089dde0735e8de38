/*
 * Runs the device-search step of a device-linking flow and updates its screen from the results. A
 * background DevicesSearchThread wakes once per second and counts the master devices held by
 * WAUpnpDeviceManager. It hands each count to updateSearchResult, which posts a Runnable through
 * dotsHandler so all view changes happen on that handler's thread; based on the count, the UI
 * shows found devices, offers Add Device, falls back to the connection hints, or finishes the
 * activity. A broadcast receiver registered in onCreate reacts to Wi-Fi connect and disconnect
 * actions and to Wi-Fi being disabled. onCreateView must bind the views (loadProductList) before
 * listeners and styles are applied. The thread is started in onResume and stopped in onPause, and
 * a null searchThread tells posted results that searching has stopped.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.Radar;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkNewSearchDevices extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private TextView buttonHintText;

    /**
     * Number of dot states the handler cycles through. It must match the cases 0 to 5 in
     * handleMessage; a higher value would produce ids with no case, leaving the text unchanged on
     * those ticks.
     */
    private static int dotCycleCount = 6;

    private TextView noInternetHintText = null;
    private TextView searchHintText = null;
    private TextView statusHintText = null;
    
    private Button wifiSettingsButton;
    private Button confirmButton;
    private Button addDeviceButton = null; 
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * Resolved in loadProductList before the first dot message is sent, so the handler never
     * appends dots to an unset text.
     */
    private String searchingHintText = null;

    private RelativeLayout contentLayout = null;

    private TextView secondaryHintText = null;
    private TextView tertiaryHintText = null;
    private TextView quaternaryHintText = null;
    private TextView wifiHintText;
    private TextView searchResultsText;
    private ImageView logoImage = null;

    private DevicesSearchThread searchThread;

    private Radar radar;
    // Animates the trailing dots of the search hint every 500 ms.
    private Handler dotsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the dot count minus one; for example, id 2 shows the hint followed by
            // three dots. The same handler also carries the Runnables posted by
            // updateSearchResult, so clearing its queue stops both.
            int id = msg.what;
            String hintText = searchingHintText;
            switch (id) {
                case 0:
                    searchHintText.setText(hintText + " .");
                    break;

                case 1:
                    searchHintText.setText(hintText + " ..");
                    break;

                case 2:
                    searchHintText.setText(hintText + " ...");
                    break;

                case 3:
                    searchHintText.setText(hintText + " ....");
                    break;

                case 4:
                    searchHintText.setText(hintText + " .....");
                    break;

                case 5:
                    searchHintText.setText(hintText + " ......");
                    break;
            }

            // The handler reschedules itself on every tick, wrapping at dotCycleCount: id 5 gives
            // 6, and 6 >= 6 sends 0, so the cycle is one to six dots and back. It runs until
            // onDestroyView removes its messages.
            int nextIdx = id + 1;
            sendEmptyMessageDelayed(nextIdx >= dotCycleCount ? 0 : nextIdx, 500);
        }
    };

    /**
     * Polling thread. Each pass reports a device count to updateSearchResult, and the thread stops
     * when running is cleared or the timeout is reached.
     */
    class DevicesSearchThread extends Thread {
        /**
         * Cleared by stopSearching from the lifecycle or by the timeout branch; the loop checks it
         * only after a full pass, so one more result can still be posted after a stop.
         */
        private boolean running = true;
        private long lastWifiConnectedTime = 0;
        /**
         * Measured against the time Wi-Fi has been connected without a break. At the default
         * Long.MAX_VALUE the elapsed difference never reaches it, so the loop ends only through
         * running.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long lastCheckTime = 0;
        /**
         * These counters are never reset during the thread's life, so thresholds count all
         * results, not only consecutive ones. onResume creates a new thread with fresh counters.
         */
        private AtomicInteger connectCheckCount = new AtomicInteger(0);
        private AtomicInteger disconnectCheckCount = new AtomicInteger(0);

        public void stopSearching()
        {
            running = false;
        }
        
        /**
         * getAndAdd returns the value before the increment. Calls see 0, 1, 2, so the first two
         * return false and the third and every later call return true.
         */
        public boolean hasReachedConnectThreshold()
        {
        	int nConnectCount = 2;
        	int nCurrCount = connectCheckCount.getAndAdd(1);
            return (nCurrCount >= nConnectCount);
        }
        
        /**
         * Same pattern with a limit of 5: calls see 0 to 4 and return false, and the sixth call
         * returns true.
         */
        public boolean hasReachedDisconnectThreshold()
        {
        	int nDisconnectCount = 5;
        	int nCurrCount = disconnectCheckCount.getAndAdd(1);
        	return (nCurrCount >= nDisconnectCount);
        }
        
        @Override
        public void run() {
            // Thread has no Runnable target here, so the super call does nothing and the work is
            // in searchLoop.
            super.run();

            searchLoop();
        }

        private void searchLoop() {
            // The connected-time clock starts when the thread starts.
            lastWifiConnectedTime = System.currentTimeMillis();
            do {
                try {
                    // Sleeps before checking, so the first count arrives about one second after
                    // start. An interruption is only printed, and the loop carries on.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // While Wi-Fi is down, no count is posted and the timestamp keeps moving forward.
                // The timeout therefore measures only continuous connected time.
                if (WifiResultsUtil.isWifiDisconnected()) {
                    lastWifiConnectedTime = System.currentTimeMillis();
                    continue;
                }

                lastCheckTime = System.currentTimeMillis();

                // On timeout the final count is posted with finishOnDone set to true, and the
                // thread ends without another pass.
                if (lastCheckTime - lastWifiConnectedTime >= timeoutMillis) {
                    int cntDevices = countUpnpDevices();
                    updateSearchResult(cntDevices, true);
                    running = false;
                    return;
                }

                // A normal pass posts the count without forcing the screen to close.
                int cntDevices = countUpnpDevices();
                updateSearchResult(cntDevices, false);
            } while (running);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Gotham-Book.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Gotham-Bold.ttf");

        // Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
        // This is why showConnectionState guards against views that are not bound yet.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, but loadProductList still runs on
        // every call and sends another dot message. onDestroyView clears the earlier cycle, so
        // only one cycle runs per view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new, null);
        }

        loadProductList();
        bindListeners();
        initStyles();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A thread is created only when none exists. onPause sets the field to null, so each
        // resume starts a fresh thread with zeroed counters.
        if (searchThread == null) {
            searchThread = new DevicesSearchThread();
            searchThread.start();
        }

        // In both branches the Add Device button and the status hint are hidden. When
        // disconnected, the Wi-Fi settings button and the feedback hint are then made visible
        // again, since 0 is View.VISIBLE.
        if (WifiResultsUtil.isWifiDisconnected()) {
            showConnectionState(false);
            wifiSettingsButton.setVisibility(0);
            setHintVisibility(0);
        } else {
            showConnectionState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopSearching only sets a flag. A result still in flight is posted later, sees
        // searchThread as null, and skips the threshold logic.
        if (searchThread != null) {
            searchThread.stopSearching();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes pending dot ticks together with any result Runnables posted by the search
        // thread.
        if (dotsHandler != null) {
            dotsHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterWifiReceiver();
    }

    /**
     * Looks up every view this class touches, so it must run before bindListeners, applyStyles or
     * any posted result uses them.
     */
    public void loadProductList() {
        noInternetHintText = (TextView) rootView
                .findViewById(R.id.txt_hint_dev_no_internet);
        searchHintText = (TextView) rootView.findViewById(R.id.txt_search_hint);
        statusHintText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        statusHintText.setVisibility(View.VISIBLE);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        searchResultsText = (TextView) rootView.findViewById(R.id.txt_search_results);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        wifiHintText = (TextView) rootView.findViewById(R.id.tv_varo_wifi_hint);
        buttonHintText = (TextView) rootView.findViewById(R.id.txt_button_hint);
     
        searchingHintText = SkinResourcesUtils
            .resolveString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        wifiSettingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        addDeviceButton.setText(SkinResourcesUtils.resolveString("adddevice_Add_Device"));
        WifiInfo currWifi = WifiResultsUtil.getConnectedWifiInfo();
        
        // Falls back to an empty SSID when there is no Wi-Fi info. The value is passed through
        // WAApplication.stripQuotes before being put into the hint.
        String ssid = "";
        if (currWifi != null) {
        	ssid = currWifi.getSSID();
        }
        
        String ssidName = "";
        if (ssid != null)
        {
          ssidName = WAApplication.stripQuotes(ssid);
        }
            String hint;
            
        // The resolved template has a placeholder for the network name. The other branch adds the
        // power-up sentence and a period in front of the same template, then formats the joined
        // string.
        if(AppConfig.deviceModeLinkEnabled)
        {
        	 hint = String.format(
        			 SkinResourcesUtils.resolveString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"),
                     ssidName);
        }
        else
        {
        	hint = String.format(
        			 SkinResourcesUtils.resolveString("adddevice_Please_make_sure_your_device_is_powered_up") +"."+
        			 SkinResourcesUtils.resolveString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"),
                     ssidName);
        }
        statusHintText.setText(hint);

        radar = (Radar) rootView.findViewById(R.id.radar);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    	
        if (confirmButton != null) {
            confirmButton.setText(SkinResourcesUtils.resolveString("adddevice_Confirm"));
        }
        
        // The feedback link is built only when an SSID value exists and the layout contains the
        // hint view.
        if (ssid != null && wifiHintText != null) {
            String hintStry = SkinResourcesUtils.resolveString("adddevice_Experiencing_any_problems__");
            // Chinese locales join the two phrases with no space; other locales get a separating
            // space.
            if (!(UserPhoneInfo.isChineseSimplified() || UserPhoneInfo.isChineseTraditional())) {
            	hintStry += " ";
            }
            String checkFeedback = SkinResourcesUtils.resolveString("adddevice_Give_us_your_feedback___");
            // The font tag colors the phrase for Html.fromHtml. The text is then rebuilt as a
            // plain SpannableString from its string form, so the link color that finally shows
            // comes from updateDrawState in the span below.
            String checkFeedbackFormat = "<font color=#10E3BC>" + checkFeedback + "</font>";
            hintStry = String.format("%s%s", hintStry, checkFeedbackFormat);
            String strText=hintStry;
            wifiHintText.setText(Html.fromHtml(strText));
            
            String text = wifiHintText.getText().toString();
            // Start of the feedback phrase in the rendered text. The clickable span covers it
            // through the end of the text.
            int position = text.indexOf(SkinResourcesUtils.resolveString("adddevice_Give_us_your_feedback___"));
            SpannableString ss = new SpannableString(wifiHintText.getText().toString());
            // Tapping the span opens the feedback screen. It draws in the highlight color with no
            // underline.
            ss.setSpan(new ClickableSpan() {
      
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.highlightTextColor);
                    ds.setUnderlineText(false);
                }                  
                  
                        @Override
                        public void onClick(View widget) {
                            openFeedback();
                        }
                    }, position, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wifiHintText.setText(ss);
            // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
            // highlight stops a colored box from flashing on tap.
            wifiHintText.setHighlightColor(Color.TRANSPARENT);
            wifiHintText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Starts the dot animation at one dot.
        dotsHandler.sendEmptyMessage(0);
        reservedStep();
    }
    
    private void openFeedback() {
		// The guard skips the launch when the fragment is no longer attached to an activity.
		if (this.getActivity() != null) {
			this.getActivity().startActivity(new Intent(this.getActivity(), FeedbackActivity.class));
		}
	}

    public void bindListeners() {
        setupNavigation(rootView);

        addDeviceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Flags are checked in a fixed order, and the first one enabled picks the next
            	// step. The order is Baidu login, WPS step, device mode, WPS link, direct link,
            	// speaker compatibility, 2.4G, and finally password entry. For example, with both
            	// wpsStepEnabled and deviceModeLinkEnabled set, the WPS step wins.
            	if (GlobalConstant.baiduLoginEnabled) {
            		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY);
            		return;
            	}
            	
            	
            	if (GlobalConstant.wpsStepEnabled) {
            		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            		return;
            	}
            	
            	if (AppConfig.deviceModeLinkEnabled)
            	{
            		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_MODE);
            		return;
            	}
            	
            	if (AppConfig.wpsLinkEnabled)
            	{
            		((LinkDeviceAddActivity) getActivity())
            			.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            		return;
            	}
            	
            	if (GlobalConstant.directLinkEnabled)
            	{
            		DeviceItem  deviceItem = WAApplication.instance.selectedDevice;
            		
            		// With direct link on, the flow goes to network selection only when the phone
            		// is on the device hotspot and the selected device's netStatus is not 2.
            		// Otherwise directDeviceListEnabled chooses between the device list and single
            		// device selection.
            		if(WifiResultsUtil.isConnectedToDeviceHotspot()
            				&& deviceItem != null && deviceItem.deviceProperty.netStatus != 2 )
                	{
            			((LinkDeviceAddActivity) getActivity())
            			.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                	}
            		else
            		{
            			if(GlobalConstant.directDeviceListEnabled)
            			{
            				((LinkDeviceAddActivity) getActivity())
                    		.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            			}
            			else
            			{
            				((LinkDeviceAddActivity) getActivity())
                    		.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            			}
            		}
            		return;
            	}
            	
            	if (GlobalConstant.speakerCompatibleStepEnabled)
            	{

            		((LinkDeviceAddActivity) getActivity())
        			.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
            		return;
            	}
            	
            	if (GlobalConstant.link2p4gEnabled)
            	{

            		((LinkDeviceAddActivity) getActivity())
        			.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
            		return;
            	}

                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
            }

        });

        wifiSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        // The confirm button is optional in the layout; when present it closes the activity.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void initStyles() {
       applyStyles();
    }

    /**
     * Called from the search thread. The count is just the size of the master device list at that
     * moment.
     */
    private int countUpnpDevices() {
        List<DeviceItem> devList = WAUpnpDeviceManager.getInstance()
                .getMasterDevices();

        return devList.size();
    }

    private void updateSearchResult(final int count, final boolean finishOnDone) {
        // Posting through dotsHandler moves all view changes off the search thread.
        dotsHandler.post(new Runnable() {

            @Override
            public void run() {
                // For example, a count of 3 formats the plural string with 3, while a count of 1
                // switches to the singular string.
                if (count > 0) {
                    String format = SkinResourcesUtils
                    		.resolveString("adddevice_Found____devices");
                    if (count == 1) {
                        format = SkinResourcesUtils
                                .resolveString("adddevice_Found____device");
                    }

                    searchResultsText.setText(String
                            .format(format, count));
                    searchResultsText.setVisibility(View.VISIBLE);

                    // The hiding and threshold logic runs only while a search is active; after
                    // onPause only the results text and finishOnDone are applied.
                    if (searchThread != null) {
                        if (radar != null) {
                            radar.setCountOfDevices(WAUpnpDeviceManager.getInstance().getMasterDevices());
                        }

                        addDeviceButton.setVisibility(View.INVISIBLE);
                        statusHintText.setVisibility(View.INVISIBLE);
                        setHintVisibility(View.INVISIBLE);

                        // When the inherited hasNoDirectDevice check returns false, Add Device and
                        // the not-yet-connected hint are shown again after the hiding above.
                        // Otherwise that hint is cleared.
                        boolean noDirectDevice = hasNoDirectDevice();
                        if (noDirectDevice == false) {
                            LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNewSearchDevices  phone connected to speaker and speaker is not connected to internet.");

                            if (addDeviceButton != null) {
                                addDeviceButton.setVisibility(View.VISIBLE);
                            }

                            if (noInternetHintText != null) {
                            	String hint = SkinResourcesUtils
                                        .resolveString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click__Add_Device__to_connect_it_to_network_");

                                noInternetHintText.setText(hint);
                                noInternetHintText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (noInternetHintText != null) {
                                noInternetHintText.setText("");
                                noInternetHintText.setVisibility(View.INVISIBLE);
                            }
                        }

                        // The connect counter advances on every nonzero result, whatever
                        // noDirectDevice is. Once it has reached the threshold (the third call
                        // onward), the activity finishes only when noDirectDevice is true.
                        if (searchThread.hasReachedConnectThreshold() == true) {
                            if (getActivity() != null && noDirectDevice) {
                                getActivity().finish();
                            }
                        }
                    }

                    // A timeout with devices found always closes the screen.
                    if (finishOnDone) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    if (searchThread != null) {
                         // From the sixth zero-count result onward, counted cumulatively, the
                         // results text is cleared and the connected-state hints and Add Device
                         // button are shown again.
                         if (searchThread.hasReachedDisconnectThreshold()) {	 
                            searchResultsText.setText("");
                            searchResultsText.setVisibility(View.INVISIBLE);

                            showConnectionState(true);

                            if (noInternetHintText != null) {
                                noInternetHintText.setText("");
                                noInternetHintText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        searchResultsText.setText("");
                        searchResultsText.setVisibility(View.INVISIBLE);
                    }

                    // A timeout with no devices leaves the connected-state controls on screen.
                    if (finishOnDone) {
                        showConnectionState(true);
                    }
                }
            }

        });

    }

    private void showConnectionState(boolean connected) {
        // Returns early if views are not bound yet, which can happen because the receiver is
        // registered in onCreate, before onCreateView.
        if (addDeviceButton == null || statusHintText == null
                || wifiSettingsButton == null) {
            return;
        }

        if (connected) {
            setHintVisibility(View.VISIBLE);
            addDeviceButton.setVisibility(View.VISIBLE);
            statusHintText.setVisibility(View.VISIBLE);
        } else {
            setHintVisibility(View.GONE);
            addDeviceButton.setVisibility(View.INVISIBLE);
            statusHintText.setVisibility(View.INVISIBLE);
        }

        // The settings button is hidden in both states; callers that want it shown set it visible
        // after this call.
        wifiSettingsButton.setVisibility(View.INVISIBLE);
    }

    private boolean receiverRegistered = false;

    /**
     * Delivered on the main thread of the activity it was registered with, so it can change views
     * directly.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // The two custom action strings must match the filter strings exactly, including the
            // double space in the connected action.
            if (action.equals("wifi  connected")) {
                showConnectionState(true);
            } else if (action.equals("wifi disconnected")) {
                showConnectionState(false);
                
                if (wifiSettingsButton != null) {
                    wifiSettingsButton.setVisibility(View.VISIBLE);
                    
                    setHintVisibility(View.VISIBLE);

                }
            }
            
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                // A missing extra defaults to DISABLING, which falls through to default and does
                // nothing. Only DISABLED goes to the no-Wi-Fi step, and it is skipped when the
                // frame already holds FragEasyLinkNewConnectNetwork.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLING)) {
                    case WifiManager.WIFI_STATE_DISABLED: {
                        if (!(getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.vlink_add_frame) instanceof FragEasyLinkNewConnectNetwork)) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }

    };

    private void setHintVisibility(int visibility) {
        if (wifiHintText != null) {
            // The feedback hint follows the requested visibility only when feedbackHintEnabled is
            // set; otherwise it is always invisible.
            if (GlobalConstant.feedbackHintEnabled) {
                wifiHintText.setVisibility(visibility);
            } else {
                wifiHintText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void registerWifiReceiver() {
        // The flag prevents registering the same receiver twice.
        if (receiverRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.getActivity().registerReceiver(wifiStateReceiver,
                    intentFilter);

            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            // getActivity must still be non-null here, which holds in onDestroy for an attached
            // fragment.
            this.getActivity().unregisterReceiver(wifiStateReceiver);
        }
    }

    private void reservedStep() {

    }

	public void applyStyles() {
		// Every style step needs rootView, so nothing is applied before inflation.
		if (rootView != null)
		{
			applyTheme(rootView);
			
			if (searchHintText != null)
			searchHintText.setTextColor(GlobalUIConfig.primaryTextColor);
			
			if (searchResultsText != null) {
			    searchResultsText.setTextColor(GlobalUIConfig.highlightTextColor);
			}
			
			// Each button gets its own wrapped drawable, tinted with the normal and pressed button
			// colors.
			Drawable d = WAApplication.instance.getResources()
					.getDrawable(R.drawable.btn_background);
		Drawable wrapDrawable = SkinResourcesUtils.wrapDrawable(d);
		ColorStateList colorList = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.buttonNormalColor,
				GlobalUIConfig.buttonPressedColor);
	
		if (colorList != null) {
			wrapDrawable = SkinResourcesUtils
					.tintDrawableWithList(wrapDrawable,
							colorList);
		}
	
		if (wrapDrawable != null) {
			if (addDeviceButton != null) {
				addDeviceButton.setBackground(wrapDrawable);
				addDeviceButton.setTextColor(GlobalUIConfig.buttonTextColor);
			}
		}
		
		Drawable d2 = WAApplication.instance.getResources()
				.getDrawable(R.drawable.btn_background);
		Drawable wrapDrawable2 = SkinResourcesUtils.wrapDrawable(d2);
		ColorStateList colorList2 = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.buttonNormalColor,
				GlobalUIConfig.buttonPressedColor);
	
		// Unlike the first button, this tint is applied without checking colorList.
		wrapDrawable2 = SkinResourcesUtils.tintDrawableWithList(
				wrapDrawable2, colorList2);
	
		if (wrapDrawable2 != null) {
			if (wifiSettingsButton != null) {
				wifiSettingsButton.setBackground(wrapDrawable2);
				wifiSettingsButton.setTextColor(GlobalUIConfig.buttonTextColor);
			}
		}

            // Device-mode layouts center and resize the texts. The alternative color setting
            // overrides the highlight color given to searchResultsText earlier in this method.
            if(AppConfig.deviceModeLinkEnabled)
            {
	            	statusHintText.setGravity(Gravity.CENTER_HORIZONTAL);
	            	statusHintText.setTextColor(GlobalUIConfig.secondaryTextColor);
	            	statusHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
	            	searchHintText.setGravity(Gravity.CENTER_HORIZONTAL);
	
	            	searchHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
	               	searchResultsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
	               	addDeviceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
		
		            wifiHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
		       }
		       else if(AppConfig.altResultsColorEnabled)
		       {
		    	   searchResultsText.setTextColor(GlobalUIConfig.primaryTextColor);
		       }
		}
		
	}

}
