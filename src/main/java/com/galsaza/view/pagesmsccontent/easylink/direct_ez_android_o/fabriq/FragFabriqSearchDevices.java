/*
 * Polls once a second for discovered speakers while the page is visible, then either shows how
 * many were found or moves LinkDeviceAddActivity to another step. onResume starts a
 * DevicesSearchThread, and onPause stops and drops it, so each visit starts with fresh counters.
 * The thread reads the device count from WAUpnpDeviceManager and hands it to showSearchResult.
 * That method posts to the fragment's main-thread handler, where all view changes and step moves
 * happen. The GET STARTED button leads into the direct-link steps, and a clickable span opens
 * FeedbackActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment that searches for speakers on the network
 */
public class FragFabriqSearchDevices extends FragDirectLinkBase implements View.OnClickListener, IInitView {

    /**
     * Non-null only between onResume (with wifi up) and onPause; showSearchResult reads it on the
     * main thread and skips its limit checks when it is null.
     */
    private DevicesSearchThread searchThread;

    /**
     * Kept across onCreateView calls, so the same inflated tree is returned when the view is
     * recreated.
     */
    private View rootView = null;

    private ImageView logoView = null;
    private TextView searchingText = null;
    private TextView searchResultText = null;
    private TextView searchHintText = null;
    private TextView feedbackText = null;
    private Button addDeviceButton = null;

    private Resources resources = null;
    /**
     * Created when the fragment is constructed, normally on the main thread, so runnables posted
     * from DevicesSearchThread run where views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Guards registerWifiReceiver against registering the same receiver twice for this fragment.
     */
    private boolean receiverRegistered = false;

    // Receives wifi connection broadcasts
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares against the same two action strings added in registerWifiReceiver; they
            // must match exactly, including the double space in the connected action, for a branch
            // to be taken.
            if (action.equals("wifi  connected")) {

            } else if (action.equals("wifi disconnected")) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration goes through getActivity, so it relies on onCreate running after the
        // fragment is attached; onDestroy undoes it.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so layout params from the container are not applied to
            // the root.
            rootView = inflater.inflate(R.layout.frag_fabriq_link_search1, null);
        }
        // initViews must run first because bindListeners uses addDeviceButton and initUi uses
        // rootView and logoView, which it looks up.
        initViews();
        bindListeners();
        initUi();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When wifi is down no thread is started and the activity moves to the no-wifi step
        // instead.
        if (WifiResultsUtil.isWifiDisconnected()) {
            // Phone has no wifi connection
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
        } else {
            // Start new thread for speaker discovery
            if (searchThread == null) {
                // A thread is created only if none exists, so repeated resumes without a pause do
                // not stack pollers.
                searchThread = new DevicesSearchThread();
                searchThread.start();
            }
            // Resets the page to its searching state; results from the thread fill these views in
            // again through showSearchResult.
            searchingText.setText(SkinResourcesUtils.resolveString("Search for existing speaker..."));
            searchResultText.setText("");
            searchResultText.setVisibility(View.INVISIBLE);
            searchHintText.setText("");
            searchHintText.setVisibility(View.INVISIBLE);
            feedbackText.setVisibility(View.INVISIBLE);
            addDeviceButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchThread != null) {
            // stopSearch only clears the running flag, so the thread exits after its current sleep
            // and poll and may still post one more result; because the field is nulled, that late
            // result skips the limit checks.
            searchThread.stopSearch();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops results still queued by the search thread so they are not applied to the views
            // of a destroyed layout.
            handler.removeCallbacksAndMessages(null);
        }
        // Remove cached bitmaps to release memory
        WAApplication.instance.removeCachedBitmap("devicesearch_bg_fabriq_001");
        // These are the keys applyBackground caches under, so the next applyBackground decodes
        // both bitmaps again.
        WAApplication.instance.removeCachedBitmap("global_launchflow_fabriq_001");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    /**
     * Initialize view
     */
    public void initViews() {
        // Resources come from the application instance and supply the fallback colors in
        // applyBackground.
        resources = WAApplication.instance.getResources();
        searchingText = (TextView) rootView.findViewById(R.id.vtxt_searching);
        searchResultText = (TextView) rootView.findViewById(R.id.vtxt_search_result);
        searchHintText = (TextView) rootView.findViewById(R.id.vtxt_search_hint);
        feedbackText = (TextView) rootView.findViewById(R.id.vtxt_feedback);
        addDeviceButton = (Button) rootView.findViewById(R.id.vbtn_add_device);
        logoView = (ImageView) rootView.findViewById(R.id.vlogo);
        addDeviceButton.setText(SkinResourcesUtils.resolveString("GET STARTED"));
        setFeedbackLink();
    }

    /**
     * Create clickable link to the feedback page
     */
    private void setFeedbackLink() {
        if (feedbackText != null) {
            // The full text is the problem sentence followed by the feedback sentence; only the
            // second part becomes clickable.
            String link = SkinResourcesUtils.resolveString("adddevice_Experiencing_any_problems__") + SkinResourcesUtils
                    .resolveString("adddevice_Give_us_your_feedback___");
            // Example: if the first string is 30 characters long, start is 30 and the span covers
            // character 30 to the end; when start is 0, no span and no text are set and
            // feedbackText keeps its layout text.
            int start = link.indexOf(SkinResourcesUtils.resolveString("adddevice_Give_us_your_feedback___"));
            if (start > 0) {
                SpannableString ss = new SpannableString(link);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The span can be tapped after the fragment is detached, so a null
                        // activity ends the click.
                        if (FragFabriqSearchDevices.this.getActivity() == null) {
                            return;
                        }
                        FragFabriqSearchDevices.this.getActivity().startActivity(new Intent(
                                FragFabriqSearchDevices.this.getActivity(), FeedbackActivity.class));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.linkTextColor);
                        // Draws the link in the configured link color without the default
                        // underline.
                        ds.setUnderlineText(false);
                    }
                };
                ss.setSpan(cs, start, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedbackText.setText(ss);
                // The transparent highlight hides the background a tap would otherwise leave, and
                // LinkMovementMethod is what lets the span receive clicks.
                feedbackText.setHighlightColor(Color.TRANSPARENT);
                feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void bindListeners() {
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With direct link disabled the button does nothing.
                if (GlobalConstant.enableDirectLink) {
                    DeviceItem currentDeice = WAApplication.instance.selectedDevice;
                    // The choose-network step is taken only when the phone is directly connected
                    // and a selected device exists whose netStatus is not 2; otherwise
                    // showDirectDeviceList picks between the device-list and select-device steps.
                    if (WifiResultsUtil.isDirectConnected() && currentDeice != null
                            && currentDeice.deviceProperty.netStatus != 2) {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    } else {
                        if (GlobalConstant.showDirectDeviceList) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    }
                }
            }
        });
    }

    public void initUi() {
        applyBackground();
    }

    /**
     * Detect the number of speakers that have been discovered
     * @return the number of speakers discovered
     */
    private int getDeviceCount() {
        // Called from DevicesSearchThread, so the device manager is read off the main thread about
        // once a second.
        return WAUpnpDeviceManager.getInstance().getMasterDevices().size();
    }

    /**
     * Report search results back to user on the main thread
     * @param deviceCount Number of speakers discovered
     * @param timedOut {@code true} if search timed out
     */
    private void showSearchResult(final int deviceCount, final boolean timedOut) {
        // Called from the search thread; posting moves all view and step work onto the handler's
        // thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Skips the update once the fragment is detached, since every branch needs the
                // activity or its views.
                if (getActivity() == null) {
                    return;
                }
                if (deviceCount <= 0) {
                    // No speakers found
                    if (searchThread != null && searchThread.isRoundLimitReached()) {
                        searchResultText.setText("");
                        if (GlobalConstant.showDirectDeviceList) {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    }
                } else {
                    // Found some speakers
                    String result;
                    // deviceCount is at least 1 here, so the singular text is picked only for
                    // exactly one device.
                    if (deviceCount <= 1) {
                        result = SkinResourcesUtils.resolveString("adddevice_Found____device");
                    } else {
                        result = SkinResourcesUtils.resolveString("adddevice_Found____devices");
                    }
                    searchResultText.setText(String.format(result, String.valueOf(deviceCount)));
                    searchResultText.setVisibility(View.VISIBLE);
                    addDeviceButton.setVisibility(View.INVISIBLE);
                    feedbackText.setVisibility(View.INVISIBLE);
                    searchHintText.setText("");
                    searchHintText.setVisibility(View.INVISIBLE);
                    // When hasNoDirectDevice returns false the hint and the add button are shown;
                    // when it returns true they stay hidden as set above.
                    boolean phoneConnectedToDevice = hasNoDirectDevice();
                    if (!phoneConnectedToDevice) {
                        LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNewSearchDevices  phone " +
                                "connected to speaker and speaker is not connected to internet.");
                        String hint = SkinResourcesUtils.resolveString("The device is not connected to the Wi-Fi network yet. Click \"ADD DEVICE\" to connect it to network.");
                        searchHintText.setText(hint);
                        searchHintText.setVisibility(View.VISIBLE);
                        addDeviceButton.setVisibility(View.VISIBLE);
                    }
                    // Counts one attempt on each result with devices while a thread exists, even
                    // when phoneConnectedToDevice is false. The calls return false, false, then
                    // true, so from the third such poll a true phoneConnectedToDevice finishes the
                    // activity.
                    if (searchThread != null && searchThread.isRetryLimitReached() &&
                            phoneConnectedToDevice && getActivity() != null) {
                        // End process due to limit reached
                        getActivity().finish();
                    }
                    // Only the timeout path of searchLoop passes true.
                    if (timedOut && getActivity() != null) {
                        // End process due to timeout - stop Activity
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Register receiver to monitor wifi connection events
     */
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            getActivity().registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregister wifi receiver
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            // Unregisters only when a registration was recorded, avoiding the
            // IllegalArgumentException unregisterReceiver throws for an unknown receiver.
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * View.setBackground was added in API 16, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyBackground() {
        if (rootView != null) {
            // Decoded bitmaps are shared through the application cache under the drawable's name;
            // onDestroyView removes them.
            Bitmap bk = WAApplication.instance.getCachedBitmap("devicesearch_bg_fabriq_001");
            if (bk == null) {
                bk = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("devicesearch_bg_fabriq_001"));
                WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", bk);
            }
            // If decoding yields no bitmap, the root falls back to a solid color.
            if (bk != null) {
                BitmapDrawable bkDrawable = new BitmapDrawable(bk);
                rootView.setBackground(bkDrawable);
            } else {
                rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
            }

            // The logo bitmap is loaded only when the layout shows the logo view.
            if (logoView.getVisibility() == View.VISIBLE) {
                Bitmap logo = WAApplication.instance.getCachedBitmap("global_launchflow_fabriq_001");
                if (logo == null) {
                    logo = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("global_launchflow_fabriq_001"));
                    WAApplication.instance.cacheBitmap("global_launchflow_fabriq_001", logo);
                }
                if (logo != null) {
                    logoView.setImageBitmap(logo);
                } else {
                    logoView.setBackgroundColor(resources.getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * Thread that periodically checks the number of discovered speakers
     */
    class DevicesSearchThread extends Thread {

        /**
         * Cleared by stopSearch and by the timeout path; checked once per loop pass, after the
         * sleep and poll.
         */
        private boolean running = true;
        /**
         * Start of the current connected stretch: set when the loop begins and reset on every poll
         * that finds wifi down, so the timeout measures only continuous connected time.
         */
        private long lastWifiConnectedTime = 0;
        /**
         * With this default, the difference of two clock readings cannot reach it, so the timeout
         * branch is not taken and the loop ends through stopSearch.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long lastCheckTime = 0;
        /**
         * Both counters start at 0 and advance only through the two limit checks below, which
         * showSearchResult calls on the main thread.
         */
        private AtomicInteger connectAttempts = new AtomicInteger(0);
        private AtomicInteger searchRounds = new AtomicInteger(0);

        /**
         * Used to stop the thread when necessary
         */
        public void stopSearch() {
            running = false;
        }

        /**
         * Counts a check and tells whether the retry limit has been reached
         * @return {@code true} if we have reached the limit
         */
        public boolean isRetryLimitReached() {
            // getAndAdd returns the value before adding, so every call counts: calls that see 0
            // and 1 return false, and from 2 on they return true.
            return connectAttempts.getAndAdd(1) < 2 ? false : true;
        }

        /**
         * Check if we have reached the limit of device detections
         * @return {@code true} if we have reached limit of search rounds
         */
        public boolean isRoundLimitReached() {
            // Same pattern with a limit of 5: the first five calls return false, and the sixth and
            // later return true.
            return searchRounds.getAndAdd(1) < 5 ? false : true;
        }

        @Override
        public void run() {
            super.run();
            searchLoop();
        }

        private void searchLoop() {
            lastWifiConnectedTime = System.currentTimeMillis();
            do {
                try {
                    // Each pass waits one second before polling; an interrupt only prints its
                    // stack trace and the poll still runs.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (WifiResultsUtil.isWifiDisconnected()) {
                    // Phone not connected to wifi
                    lastWifiConnectedTime = System.currentTimeMillis();
                    continue;
                } else {
                    int deviceCount;
                    lastCheckTime = System.currentTimeMillis();
                    if (lastCheckTime - lastWifiConnectedTime >= timeoutMillis) {
                        // Timeout
                        deviceCount = getDeviceCount();
                        // Posts one final result marked as timed out, which finishes the activity
                        // if devices were found, then ends the loop.
                        showSearchResult(deviceCount, true); // return results
                        running = false;
                        break;
                    } else {
                        // Still undergoing search
                        deviceCount = getDeviceCount();
                        // Every connected poll posts a result, so the UI and both limit counters
                        // update about once a second.
                        showSearchResult(deviceCount, false);
                        continue;
                    }
                }
            } while(running);
        }
    }
}
