/*
 * Shows the connecting step of a direct-link setup: a spinner turns while a background thread
 * checks every 2.5 seconds whether the phone's current Wi-Fi SSID matches the access point chosen
 * earlier in LinkDeviceAddActivity. Each check posts UI changes to a main-looper handler,
 * switching between a connecting view and a hint with a tappable link to the system Wi-Fi
 * settings. Once the phone is on the target network, the thread waits for the selected device's
 * uuid to appear in WAUpnpDeviceManager. When it appears, that device becomes the selected device
 * and the activity moves to the success step; if 60 seconds pass after the first match, it moves
 * to the failed step instead. Destroying the view stops the thread through its running flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragDirectResearch_Kitsound extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;
    private TextView hintText;
    private TextView connectingText;

    ImageView animImage;
    ImageView iconImage;
    TextView labelText;

    private Button cancelButton;
    private Button retryButton;
    private Button cancelSetupButton;

    /**
     * Nothing is handled as a message here; the handler is only used through post so that
     * Runnables from the polling thread run on the main thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Filled in startLoading from the application's selected device; the polling thread reads its
     * uuid to find the device once it is online.
     */
    DeviceItem deviceItem = null;
    /**
     * Null while no polling thread belongs to this view; it is reset in onDestroyView so that a
     * recreated view can start a new thread.
     */
    WifiStatusThread statusThread = null;

    private Activity activity;
    /**
     * Application resources taken when the fragment is constructed; setHintText uses them for the
     * retry sentence appended to the hint.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only once and kept across view recreation, but initViews still
        // runs every time, so loading and polling restart whenever the view is created again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_kitsound, null);
        this.activity = getActivity();
        initViews();
        setClickListeners();
        applyStyle();
        return rootView;
    }

    /**
     * Besides binding views and setting texts, this starts the spinner and the polling thread
     * through startLoading, so both begin as soon as the view is created.
     */
    public void initViews() {
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        retryButton = rootView.findViewById(R.id.btn_retry);
        cancelSetupButton = rootView.findViewById(R.id.cancel_setup);
        hintText = rootView.findViewById(R.id.txt_hint);
        connectingText = rootView.findViewById(R.id.txt_connecting);
        animImage = rootView.findViewById(R.id.anim_load);
        iconImage = rootView.findViewById(R.id.iv_icon);
        labelText = rootView.findViewById(R.id.tv_label0);
        if (labelText != null) {
            labelText.setText(SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        this.setNextVisible(rootView, false);
        this.setPrevVisible(rootView, false);
        this.setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_CONNECTING"));
        cancelButton.setText(SkinResourcesUtils.resolveString(SkinResourcesUtils.resolveString("adddevice_Cancel")));
        retryButton.setText(SkinResourcesUtils.resolveString("adddevice_Retry"));
        cancelSetupButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        FontUtil.setTextWithStyle(connectingText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), 0);

        setHintText();

        startLoading();
    }

    /**
     * Formats the hint with three arguments: the device SSID saved by LinkDeviceAddActivity, the
     * tappable settings text, and the selected access point's SSID decoded from hex, or an empty
     * string when no access point is selected.
     */
    private void setHintText() {
        if (hintText != null) {
            String hintString =
                    SkinResourcesUtils.resolveString("kitsound_can_not_find_your_speaker_please_go_to_your_wifi_setting");
            String tapString = SkinResourcesUtils.resolveString("kitousnd_wifi_settings");
            String ssid =
                    LinkDeviceAddActivity.deviceSsid;
            String pass = (LinkDeviceAddActivity.selectedApScanItem == null) ? "" :
                    ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);

            // The text is parsed as HTML so that the <br> tags become line breaks; toString then
            // keeps only the plain text, so any other HTML styling is dropped and only the link
            // span below is added.
            Spanned toHtml = Html.fromHtml(String.format(hintString, ssid, tapString, pass) + "<br><br>" + resources.getString(R.string.kitsound_or_retry_if_your_have_given_an_incorrect_password));
            // The index is looked up in the same plain string that backs the SpannableString, so
            // the span offsets line up with the visible text.
            int index = toHtml.toString().indexOf(tapString);
            //创建一个 SpannableString对象
            SpannableString sp = new SpannableString(toHtml.toString());
            // A link is added only when the settings text is found after the first character; with
            // -1 (not found) or 0 (at the very start) the hint stays plain text.
            if (index > 0) {
                //设置超链接
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.linkTextColor);
                        ds.setUnderlineText(true);
                    }

                    public void onClick(View widget) {
                        // Opens the system Wi-Fi settings screen so the user can join the network
                        // by hand; the polling thread then notices the change on its next check.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                }, index, index + tapString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hintText.setText(sp);
            //设置TextView可点击
            hintText.setHighlightColor(Color.TRANSPARENT);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
            // transparent highlight color above hides the background flash on press.
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Cancel and Retry both return to the device-selection step of the activity, while Cancel
     * setup calls returnToSearch from the base class.
     */
    public void setClickListeners() {
        cancelSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragDirectResearch_Kitsound.this.returnToSearch();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).
                        goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).
                        goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
    }


    public void applyStyle() {
        applySkin();
    }

    public void applySkin() {

        if (hintText != null) {
            hintText.setTextColor(GlobalUIConfig.contentTextColor);
        }

        if (connectingText != null)
            connectingText.setTextColor(GlobalUIConfig.contentTextColor);

        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.stepBackgroundColor));
        setTitleColor(rootView, GlobalUIConfig.titleTextColor);

        // GlobalConstant chooses between a flat page color and the launch image as the page
        // background.
        if (GlobalConstant.useColorBackground)
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        else
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);

        // One drawable, tinted with a state list of normal and pressed colors, is built here and
        // set on both the Cancel and Retry buttons.
        Drawable buttonDrawable = SkinResourcesUtils.tintDrawableWithList(
                SkinResourcesUtils.wrapDrawable(
                        WAApplication.instance.getResources().getDrawable(
                                R.drawable.btn_background)
                ), SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));

        cancelButton.setBackground(buttonDrawable);
        retryButton.setBackground(buttonDrawable);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no selected device, the method returns before the spinner or the thread starts, and the
     * page stays static with no step change.
     */
    private void startLoading() {
        deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return;
        }
        // Pivot type 1 with 0.5 rotates the image about its own center; one full turn takes 3
        // seconds, and the linear interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
        rotate.setRepeatMode(-1);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        animImage.startAnimation(rotate);
        startStatusThread();
    }

    /**
     * Guarded so that only one polling thread is started per view.
     */
    private void startStatusThread() {
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }

    /**
     * Clearing the flag does not interrupt the thread; it exits when the loop next checks the
     * flag, which can be up to one 2.5-second sleep later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound onDestroyView");
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }

    /**
     * Polls the Wi-Fi connection on its own thread and sends every UI change and step change
     * through the handler. It stops on success, on timeout, or when the flag is cleared.
     */
    class WifiStatusThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean run) {
            this.running = run;
        }

        public void run() {

            // With no access point selected, the thread ends at once, and the spinner keeps
            // turning with no step change.
            ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
            if (apScanItem == null)
                return;
            String targetSsid = ByteIntConverter.hexToString(apScanItem.ssid);
            // Stays at -1 until the first check that sees the target SSID, so the 60-second
            // timeout counts from that first match and not from when the thread starts.
            long connectTime = -1;
            while (running) {
                try {
                    // Each check waits 2500 ms; an interrupt is only printed, and the loop goes on
                    // to the next check.
                    sleep(1000 * 2 + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                long now = System.currentTimeMillis();
                // For example, with the first match at time T, the checks fall at about T+2.5 s,
                // T+5 s and so on; T+60 s is not strictly over the limit, so failure comes at
                // about T+62.5 s. connectTime is never reset, so the timeout still applies if the
                // SSID is later lost.
                if (connectTime > 0 && now - connectTime > 60 * 1000) {
                    // The failure step is posted only while the fragment is attached, but the
                    // thread returns either way.
                    if (getActivity() != null) {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread---    timeout 60s");
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((LinkDeviceAddActivity) getActivity()).
                                            goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    return;
                }

                // Quotes are stripped because Android reports a UTF-8 SSID wrapped in double
                // quotes, while the target SSID is decoded without them.
                String currSsid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
                if (targetSsid.equals(currSsid)) {
                    if (connectTime < 0) connectTime = System.currentTimeMillis();
                    showConnectState(true);
                    LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- connected to wifi: " + currSsid + "  pass " + (System.currentTimeMillis() - connectTime) + "ms");
                    // A null result means the device has not been discovered on this network yet,
                    // so the loop keeps polling until it appears or the timeout fires.
                    final DeviceItem dvc = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                    if (dvc != null) {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- device online success: " + dvc.ssidName + "   ip:" + dvc.ip);
                        // The global selected device is replaced with the discovered instance
                        // before the activity is told about it on the main thread.
                        WAApplication.instance.selectedDevice = dvc;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(dvc);
                                }
                            }
                        });
                        // Clearing the flag ends the loop after this pass; the success step is
                        // then posted on the handler.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound WifiStatusThread--- device not online, go on...");
                    }
                } else {
                    LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- not connected to " + targetSsid);
                    showConnectState(false);
                }
            }
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
        }

        /**
         * Called on every check, so the visibility update is posted every 2.5 seconds even when
         * the state has not changed.
         */
        private void showConnectState(final boolean connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        connectingText.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                        cancelSetupButton.setVisibility(View.INVISIBLE);
                    } else {
                        connectingText.setVisibility(View.INVISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        cancelSetupButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Sets the static linkSucceeded flag before switching to the success step, and only if the
     * fragment is still attached to a LinkDeviceAddActivity.
     */
    private void notifyConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.linkSucceeded = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }
}
