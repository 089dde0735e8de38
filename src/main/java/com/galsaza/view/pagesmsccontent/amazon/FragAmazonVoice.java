/*
 * Shows the voice page for one speaker, where holding a button records audio for the device, with
 * a countdown, a volume wave and an activity strip driven by device status events. onCreateView
 * runs initView, bindSlots and initUtils in that order, so the views exist before listeners and
 * colours are applied. Each touch passes touchListener's permission check, then handleTouch drives
 * the shared recorder and sender, keeping the idle, deviceReady and recording flags and a
 * 30-second TimeCountDown in step. Other threads update views only through uiHandler messages on
 * the main looper. The other buttons sign out or leave the page according to pageMode and the
 * link-flow flag.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusMessage;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.custom_view.VolumeWaveView;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pageintercomview.ISocketStatusCallback;
import com.galsaza.view.pageintercomview.InterComRecord;
import com.galsaza.view.pageintercomview.InterComSender;
import com.galsaza.view.pageintercomview.SoundBoxManage;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * setDataInfo and setBackLabel store values read in initView, so they take effect only when called
 * before onCreateView; setFromEasyLink and setPageMode store values read when the back button is
 * clicked.
 */
public class FragAmazonVoice extends Fragment implements IInitView {

    /**
     * Inflated layout, read by initView to find views and by applyTheme to set the page
     * background.
     */
    private View rootView = null;
    /**
     * view 定义
     */
    private Button nextButton;
    private Button prevButton;
    View animView;
    private TextView deviceNameView = null;
    VolumeWaveView volumeWave;
    private TextView hintText = null;
    private ImageView settingIcon;
    RelativeLayout btnLayout1, btnLayout2;
    private ImageView speakBgView;
    private ImageView micImage;

    /**
     * Device and page type this page works on; when null, no sound box is listed so presses start
     * nothing, the settings click does nothing and status events are ignored.
     */
    private DataInfo dataInfo = null;

    /**
     * Chooses goBack's branch (true returns into the link flow, false uses pageMode) and is passed
     * on as the link-flow flag after a sign-out.
     */
    private boolean fromEasyLink = false;

    /**
     * Text of the back button, applied in initView; defaults to the skin's alexa_Back string.
     */
    private String backLabel = SkinResourcesUtils.resolveString("alexa_Back");
    /**
     * Back behaviour outside the link flow: 1 shows the left pager page, 2 shows the right page or
     * finishes the activity, 0 pops the fragment back stack; any other value makes back do
     * nothing.
     */
    private int pageMode = 1;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEasyLink(boolean b) {
        fromEasyLink = b;
    }

    public boolean isFromEasyLink() {
        return fromEasyLink;
    }

    public void setBackLabel(String s) {
        backLabel = s;
    }

    public void setPageMode(int page) {
        pageMode = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the XML root are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.frag_amazon_voice, null);
        // initView must run first, because bindSlots and applyTheme both use the views it looks
        // up.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Resources are fetched first because updateMicColors, called later in this method, loads
        // drawables through them.
        resources = WAApplication.instance.getResources();

        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        animView = rootView.findViewById(R.id.view_anim);
        volumeWave = (VolumeWaveView) rootView.findViewById(R.id.vwave);

        // The prev button acts as the sign-out button; the click listener maps it to
        // showSignOutDialog.
        prevButton.setText(SkinResourcesUtils.resolveString("alexa_Sign_Out"));

        btnLayout1 = (RelativeLayout) rootView.findViewById(R.id.btnlayout1);
        btnLayout2 = (RelativeLayout) rootView.findViewById(R.id.btnlayout2);
        speakBgView = (ImageView) rootView.findViewById(R.id.vimg2_1);
        micImage = (ImageView) rootView.findViewById(R.id.vimg2_2);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);

        volumeWave.setPaintColor(resources.getColor(R.color.color_33fffe));

        // The title falls back to the SSID name when the device name is empty; without dataInfo
        // the title keeps its layout text.
        if (dataInfo != null) {
            String deviceName = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                FontUtil.setTextWithStyle(deviceNameView, deviceName, 0);
            }
        }
        FontUtil.setButtonTextWithStyle(nextButton, backLabel, 0);

        // The mic starts in its unpressed colours.
        updateMicColors(false);

        // Sound box list and intercom instances are set at the end of view setup, since touch
        // handling needs both.
        initSoundBoxList();
        initInterCom();
    }

    @Override
    public void bindSlots() {
        // Both button layouts share one touch listener; handleTouch tells them apart by view id.
        btnLayout1.setClickable(true);
        btnLayout2.setClickable(true);
        btnLayout1.setOnTouchListener(touchListener);
        btnLayout2.setOnTouchListener(touchListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        if (settingIcon != null) {
            settingIcon.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity; a click from any other view does nothing.
            if (v == prevButton) {
                showSignOutDialog();
            } else if (v == nextButton) {
                goBack();
            } else if (v == settingIcon) {
                if (dataInfo != null) {
                    // Opens the settings screen with the device IP in the ip extra.
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", dataInfo.deviceItem.ip));
                }
            }
        }
    };

    private void goBack() {
        // A click that arrives after the fragment is detached has no activity to navigate, so it
        // is ignored.
        if (getActivity() == null) {
            return;
        }

        // In the link flow back acts only inside LinkDeviceAddActivity: it closes the activity
        // when Wi-Fi is marked disconnected, otherwise it swaps in the network-switch page.
        if (isFromEasyLink()) {
            if (getActivity() instanceof LinkDeviceAddActivity) {
                if (WAApplication.instance.wifiDisconnected) {
                    getActivity().finish();
                } else {
                    FragDirectSwitchNetwork_Android_O f = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
                }
            }
        } else {
            if (pageMode == 1) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (pageMode == 2) {
                // Outside the pager activity, mode 2 finishes the activity instead.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                } else {
                    getActivity().finish();
                }
            } else if (pageMode == 0) {
                FragTabUtils.popBackStack2(getActivity());
            }
        }
    }


    private void showSignOutDialog() {
        // The option button is Sign Out and runs signOut before closing the dialog; Cancel only
        // closes it.
        NIheartRadioDialogUtils.showTwoButtonDialog(getActivity(), SkinResourcesUtils.resolveString("alexa_Sign_Out"),
                SkinResourcesUtils.resolveString("alexa_Would_you_like_to_Sign_Out_"), SkinResourcesUtils.resolveString("alexa_Cancel"), SkinResourcesUtils.resolveString("alexa_Sign_Out"),
                new MessageDialog.MessageDlgClickListener() {
                    @Override
                    public void onOption() {
                        signOut();
                        NIheartRadioDialogUtils.dismissDialog();
                    }

                    @Override
                    public void onCancel() {
                        NIheartRadioDialogUtils.dismissDialog();
                    }
                });
    }

    private void signOut() {
        String msg = SkinResourcesUtils.resolveString("alexa_Logging_out___");
        // The loading overlay is shown before the request, and a delayed task hides it after 20
        // seconds if neither callback has; onPause's removeCallbacksAndMessages drops that task if
        // the page leaves first.
        WAApplication.instance.showLoading(getActivity(), true, msg);
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            // On success the page is replaced by FragAmazonAlexaReadyInfo carrying the same
            // dataInfo and link-flow flag; on error a toast with code -1004 is shown. Both paths
            // hide the loading overlay.
            AmazonRequestAction.alexaLogOut(dataInfo.deviceItem, new IOkHttpRequestCallback() {

                @Override
                public void onSuccess2(Object object) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "alexaLogOut success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (uiHandler != null) {
                        // The replacement is posted to the main-looper handler and re-checks the
                        // activity, since the fragment may be detached by the time it runs.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    FragAmazonAlexaReadyInfo f = new FragAmazonAlexaReadyInfo();
                                    f.setDeviceInfo(dataInfo);
                                    f.setInLinkFlow(isFromEasyLink());
                                    FragTabUtils.replaceFragment(getActivity(), dataInfo.type, f, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError2(Exception arg0) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "AmazonVoice alexaLogOut onFailure: " + arg0.getMessage());
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1004");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * 0 for btnlayout1 and 1 for btnlayout2, rewritten on every touch event and also read by the
     * status callbacks, the timer runnable and message 3.
     */
    private int mode = 0;
    private TextView statusText = null;

    /**
     * Runs one hold-to-talk session per press: DOWN queries device status and starts the recorder
     * and timer, MOVE cancels a mode 0 press whose finger leaves the button circle, UP stops
     * recording and reports or drops the audio, CANCEL drops a mode 0 press, OUTSIDE only resets
     * the button look.
     */
    private boolean handleTouch(View v, MotionEvent event) {

        // Mode comes from the touched view's id: btnlayout1 gives 0, btnlayout2 gives 1, any other
        // view 0.
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.btnlayout1:
                mode = 0;
                break;
            case R.id.btnlayout2:
                mode = 1;
                break;
            default:
                mode = 0;
                break;
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                // RUDY_ViewPagerCompat.bScrollLeftRight is cleared while a finger is down and set
                // again on ACTION_UP.
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
                LogsUtil.logVerbose("AMAZON-ALEXA", "ACTION_DOWN: " + System.currentTimeMillis());
                // Message 4 with stop set to true reaches the wave view on every press, before the
                // selected-box check.
                sendStopAnim(true);

                // Without a selected box, which means no dataInfo, the press goes no further.
                if (!isAnyBoxSelected()) {
                    break;
                }


                // Only the second flag of setPressState is read: a mode 0 press disables
                // btnLayout2 and keeps idle colours, a mode 1 press keeps it enabled and shows
                // pressed colours.
                switch (mode) {
                    case 0:
                        setPressState(true, false);
                        break;
                    case 1:
                        setPressState(false, true);
                        break;
                }

                // recording marks the session live for the timer and recorder; idle false lets UP
                // and CANCEL know a session was started.
                recording = true;
                idle = false;
                if (interComSender != null) {
                    if (mode == 1) {

                        // Each listed box's current track source is read through the device
                        // manager; allLineIn ends true only if every box is on LINE-IN, and any
                        // LINE-IN box shows a toast asking to unplug the audio cable.
                        boolean allI = true;
                        for (int i = 0; i < soundBoxes.size(); i++) {
                            SoundBoxManage in = soundBoxes.get(i);
                            DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(in.uuid);
                            if (device.deviceInfoExt.getTrackSource().equals("LINE-IN")) {
                                anyLineIn = true;

                            } else {
                                allI = false;
                            }
                        }

                        allLineIn = allI;

                        if (anyLineIn) {
                            WAApplication.instance.showToast(getActivity(), true,
                                    SkinResourcesUtils.resolveString("alexa_To_talk_to_me__please_unplug_the_audio_cable_"), Gravity.CENTER);
                        }

                    }
                    interComSender.setSoundBoxes(soundBoxes);
                    LogsUtil.logVerbose("AMAZON-ALEXA", "sendType: " + mode);
                    interComSender.setMode(mode);
                    // checkStatus answers through one of three callbacks; each sets deviceReady so
                    // ACTION_UP knows a reply came, and copies the reported status into the
                    // matching box.
                    interComSender.checkStatus(new ISocketStatusCallback() {
                        @Override
                        public void onFree(SoundBoxManage status) {
                            LogsUtil.logVerbose("AMAZON-ALEXA", "onFree record");
                            deviceReady = true;
                            updateSoundBox(status);

                            // On a free device the recorder is given this fragment, the mode and
                            // the recording flag, then started; the start message goes to the
                            // device unless mode 1 found every box on LINE-IN.
                            interComRecord.setSampleMode(mode);
                            interComRecord.setFragment(FragAmazonVoice.this);
                            interComRecord.setRecording(recording);
                            interComRecord.start();

                            if (mode == 1) {
                                if (allLineIn) {

                                } else {
                                    interComSender.sendStart(status);
                                }

                            } else {
                                interComSender.sendStart(status);
                            }
                        }

                        @Override
                        public void onBusy(SoundBoxManage status) {
                            LogsUtil.logVerbose("AMAZON-ALEXA", " onBusy...");
                            deviceReady = true;
                            updateSoundBox(status);
                            uiHandler.sendEmptyMessage(1);

                            // Busy and no-memory replies close the sender's connections without
                            // starting the recorder.
                            interComSender.closeConnections();
                        }

                        @Override
                        public void onNoMemory(SoundBoxManage status) {
                            LogsUtil.logVerbose("AMAZON-ALEXA", " onNoMemory...");
                            deviceReady = true;
                            updateSoundBox(status);
                            uiHandler.sendEmptyMessage(1);

                            interComSender.closeConnections();
                        }
                    });

                    // The timer runs for every press except a mode 1 press with every box on
                    // LINE-IN.
                    boolean bTime = true;
                    if (mode == 1) {
                        if (allLineIn) {
                            bTime = false;
                        }
                    }

                    if (mode == 1) {

                    }

                    if (bTime) {
                        uiHandler.sendEmptyMessage(1);
                        // The timer is built on the UI thread, replacing any timer left from an
                        // earlier press, and runs 30 seconds with 1-second ticks.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (countDown != null) {
                                    countDown.cancel();
                                    countDown = null;
                                }

                                {

                                    if (mode == 1) {

                                    }
                                    countDown = new TimeCountDown(30 * 1000, 1000);
                                    countDown.start();

                                }
                            }
                        });
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The circle uses btnLayout2's size, centred on its middle with radius half its
                // height; for a 200 by 200 layout a finger at (190, 190) is about 127 px from
                // (100, 100), outside the 100 px radius.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int with = btnLayout2.getWidth();
                int height = btnLayout2.getHeight();
                int dis = (height / 2);

                if (!isWithinCircle(x, y, with / 2, height / 2, dis)) {

                    // Only mode 0 presses are cancelled by leaving the circle: recording stops,
                    // idle is set so ACTION_UP skips success handling, the wave is zeroed, the
                    // timer cancelled and Cancel shown for one second.
                    if (mode != 1) {
                        recording = false;
                        idle = true;
                        sendVolume(0);
                        if (countDown != null) {
                            countDown.cancel();
                            countDown = null;
                        }
                        sendStatusText(SkinResourcesUtils.resolveString("alexa_Cancel"));

                        interComRecord.setRecording(recording);
                        // The recorder is released before the sender is told to drop the audio,
                        // with a 10 ms pause between the two.
                        interComRecord.release();
                        try {
                            Thread.sleep(10);
                            if (interComSender != null) {
                                interComSender.sendDrop();
                            }
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    sendStatusText("");
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                // Release clears the box statuses before any other step, so hasFreeDevice reports
                // nothing free until the next status reply.
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
                LogsUtil.logVerbose("AMAZON-ALEXA", "updateTimeUI ACTION_UP...");
                recording = false;
                resetPressState();

                clearSoundBoxStatus();
                uiHandler.sendEmptyMessage(1);

                // The timer and recorder stop on every release, before the device reply is looked
                // at.
                if (countDown != null) {
                    countDown.cancel();
                    countDown = null;
                }


                interComRecord.setRecording(recording);
                interComRecord.stop();

                // Success handling needs a live session, not cancelled by MOVE or CANCEL, and a
                // checkStatus reply.
                if (!idle && deviceReady) {


                    if (mode == 0) {
                        // mRecordTimeCount holds the time left at the last tick, so this is the
                        // time held: with 29400 ms left, 30000 - 29400 = 600 ms and the audio is
                        // dropped; with 28000 ms left, 2000 ms is held and the press is reported
                        // sent.
                        if (30000L - mRecordTimeCount <= 1000L) {

                            LogsUtil.logVerbose("AMAZON-ALEXA", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");
                            // The recorder is released rather than just stopped, the wave is
                            // zeroed 10 ms later and the sender drops the audio.
                            interComRecord.setRecording(recording);
                            interComRecord.release();
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    sendVolume(0);
                                }
                            }, 10);
                            try {
                                Thread.sleep(10);
                                if (interComSender != null) {
                                    interComSender.sendDrop();
                                }
                                uiHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendStatusText("");
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // a press under one second is dropped and the remaining release steps are skipped
                            break;
                        } else {
                            LogsUtil.logVerbose("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                            sendVolume(0);
                            sendStopAnim(false);
                            sendStatusText(SkinResourcesUtils.resolveString("alexa_Send_success"));

                        }
                    } else {

                        // Mode 1 presses skip the length check and are reported sent whenever the
                        // device replied.
                        LogsUtil.logVerbose("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                        sendVolume(0);
                        sendStopAnim(false);
                        sendStatusText(SkinResourcesUtils.resolveString("alexa_Send_success"));

                    }
                }
                // The session is closed here, and sendEnd runs on a new thread so that sender call
                // stays off the UI thread that delivers touch events; the status text clears after
                // one second.
                idle = true;
                deviceReady = false;
                try {
                    Thread.sleep(10);
                    if (interComSender != null) {
                        new Thread() {
                            public void run() {
                                interComSender.sendEnd();
                            }
                        }.start();
                    }
                    if (uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sendStatusText("");
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Mode 1 presses ignore CANCEL; mode 0 presses are dropped as when the finger
                // leaves the circle, and the Cancel text is shown only if a session had started.
                if (mode == 1) {

                } else {
                    resetPressState();
                    recording = false;
                    if (countDown != null) {
                        countDown.cancel();
                        countDown = null;
                    }
                    if (!idle) {
                        sendStatusText(SkinResourcesUtils.resolveString("alexa_Cancel"));
                    }
                    idle = true;
                    interComRecord.setRecording(recording);
                    interComRecord.release();

                    try {

                        if (interComSender != null) {
                            interComSender.sendDrop();
                        }
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sendStatusText("");
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // An outside touch only restores the button look and leaves recording state as it is.
            case MotionEvent.ACTION_OUTSIDE:
                resetPressState();
                break;
        }
        // Returning true consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Permission result kept between touches; set by checkRecordPermission or the permission
     * callback and read on each touch.
     */
    boolean permissionGranted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one used in checkRecordPermission; an empty result array
            // leaves the flag unchanged.
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                        LogsUtil.logVerbose("AMAZON-ALEXA", "Permission Granted ");
                    } else {
                        permissionGranted = false;
                        LogsUtil.logVerbose("AMAZON-ALEXA", "Permission Denied ");
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below Android M the permission is granted at install time, so the flag is set directly; from
     * M on it is requested at runtime when missing, and the flag stays false until a grant is
     * reported.
     */
    private void checkRecordPermission(View v, MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogsUtil.logVerbose("AMAZON-ALEXA", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                LogsUtil.logVerbose("AMAZON-ALEXA", "!= PackageManager.PERMISSION_GRANTED");
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                permissionGranted = true;
                LogsUtil.logVerbose("AMAZON-ALEXA", "== PackageManager.PERMISSION_GRANTED");
            }
        } else {
            permissionGranted = true;
            LogsUtil.logVerbose("AMAZON-ALEXA", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Until permission is known to be granted each touch re-checks it and is left
            // unhandled; the first touch after a grant goes to handleTouch.
            if (!permissionGranted) {
                checkRecordPermission(v, event);
            }
            return permissionGranted ? handleTouch(v, event) : false;
        }
    };


    /**
     * b false paints the idle look, with the background in the button colour and the mic in the
     * text colour; b true uses the pressed button colour and the highlight colour. A view keeps
     * its image when the tint helper returns null.
     */
    private void updateMicColors(boolean b) {
        int color1 = GlobalUIConfig.buttonColor;
        int color2 = GlobalUIConfig.buttonPressedColor;
        int micColor = GlobalUIConfig.textColor;
        int highlightColor = GlobalUIConfig.highlightColor;
        if (!b) {
            highlightColor = micColor;
            color2 = color1;
        }
        Drawable up = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_bg);
        Drawable dw = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, up, color2);
        if (dw != null) {
            speakBgView.setImageDrawable(dw);
        }

        up = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_microphone);
        dw = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, up, highlightColor);
        if (dw != null) {
            micImage.setImageDrawable(dw);
        }
    }

    /**
     * b1 is not read; btnLayout2 is enabled and painted pressed exactly when b2 is true.
     */
    private void setPressState(boolean b1, boolean b2) {
        btnLayout2.setEnabled(b2);
        updateMicColors(b2);
    }

    /**
     * Restores btnLayout2 after a press, whichever button was pressed.
     */
    private void resetPressState() {
        btnLayout2.setEnabled(true);
        updateMicColors(false);
    }

    // 判断是否有空闲的设备
    private boolean hasFreeDevice() {
        // A box counts as free when its status text contains FREE; a null or empty list returns
        // false without touching the timer.
        boolean free = false;
        if (soundBoxes != null && soundBoxes.size() > 0) {
            for (int i = 0; i < soundBoxes.size(); i++) {// 至少有一台在空闲模式
                if (soundBoxes.get(i).status.contains("FREE")) {
                    free = true;
                    break;
                }
            }
            if (!free && countDown != null) {// 所有设备都在忙碌
                countDown.cancel();
                countDown = null;
            }
            return free;
        } else {
            return false;
        }
    }

    private void updateSoundBox(SoundBoxManage status) {
        // Copies the reported status into the first selected box with the same IP; a null status
        // or no match leaves the list as it was.
        if (status == null) return;
        for (int i = 0; i < soundBoxes.size(); i++) {
            SoundBoxManage box = soundBoxes.get(i);
            if (box == null) continue;
            if (box.selected && box.ip.equals(status.ip)) {
                box.status = status.status;
                soundBoxes.set(i, box);
                break;
            }
        }
        // cancels the countdown when no device is free
        if (hasFreeDevice()) {


        } else {

        }
    }

    // 清除设备的状态
    private void clearSoundBoxStatus() {
        if (soundBoxes != null && soundBoxes.size() > 0) {
            for (int i = 0; i < soundBoxes.size(); i++) {
                SoundBoxManage box = soundBoxes.get(i);
                if (box != null) {
                    // Statuses become empty strings, which hasFreeDevice treats as not free.
                    box.status = "";
                    soundBoxes.set(i, box);
                }
            }
        }
    }

    /**
     * Compares the distance from (k, g) to (h, i) with r; a point exactly r away counts as outside
     * because the test is strict.
     */
    public boolean isWithinCircle(double k, double g, int h, int i, int r) {
        double m, n, u;
        if (k > h)
            m = k - h;
        else
            m = h - k;
        if (g > i)
            n = g - i;
        else
            n = i - g;
        u = Math.sqrt(m * m + n * n);
        return u < r;
    }


    @Override
    public void initUtils() {
        // Theme colours are applied after initView and bindSlots, once all views exist.
        applyTheme();
    }

    public void applyTheme() {

        if (statusText != null) {
            statusText.setTextColor(GlobalUIConfig.textColor);
        }

        // 弱提示
        if (hintText != null) {
            hintText.setTextColor(GlobalUIConfig.textColor);
            hintText.setText(SkinResourcesUtils.resolveString("alexa_Press_and_hold_the_Alexa_icon_to_say_a_command__Release_the_button_once_you_have_finished_spea"));
        }


        // Button 1
        Drawable btn_drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        // Each button gets its own wrapped drawable tinted with a normal and pressed colour list,
        // so pressing changes its colour.
        btn_drawable = SkinResourcesUtils.wrapDrawable(btn_drawable);
        btn_drawable = SkinResourcesUtils.tintDrawableWithList(btn_drawable, SkinResourcesUtils.createColorStateList(
                GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor));

        if (prevButton != null) {
            prevButton.setBackground(btn_drawable);
        }


        // Button 2
        btn_drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        btn_drawable = SkinResourcesUtils.wrapDrawable(btn_drawable);
        btn_drawable = SkinResourcesUtils.tintDrawableWithList(btn_drawable, SkinResourcesUtils.createColorStateList(
                GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor));

        if (nextButton != null && btn_drawable != null) {
            nextButton.setBackground(btn_drawable);
            nextButton.setTextColor(GlobalUIConfig.buttonColor);
        }
        // GlobalConstant.useColorBackground chooses a flat background colour over the launch
        // image.
        if (GlobalConstant.useColorBackground) {
            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }

        if (deviceNameView != null) {
            deviceNameView.setTextColor(GlobalUIConfig.titleColor);
        }
    }


    private InterComRecord interComRecord = null;
    private InterComSender interComSender = null;

    private void initInterCom() {
        // Recorder and sender are the shared instances returned by getInstance, not objects
        // created by this page.
        interComRecord = InterComRecord.getInstance();
        interComSender = InterComSender.getInstance();
    }

    /**
     * Synchronized so audio chunks from different threads reach the sender one call at a time;
     * nothing is sent when no sender is set.
     */
    public synchronized void sendAudio(byte[] b, int offset, int length) {
        if (interComSender != null)
            interComSender.sendAudio(b, offset, length);
    }

    public void showUploadFailure() {
        // Posted to the main-looper handler so it can be called from any thread; the dialog is
        // skipped if the fragment has no activity by then.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                showUploadFailureDialog();
            }
        });
    }

    private void showUploadFailureDialog(){
        // Create dialog
        if(getActivity()==null){
            return;
        }
        // The dialog is shown before its texts are set; its single button only dismisses it, and
        // outside touches do not.
        final MessageDialog dlg = new MessageDialog(getActivity(), R.style.CustomDialog);
        dlg.show();
        dlg.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "audiopro_upload_failure_data"));
        dlg.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "audiopro_please_check_that_microphone_permissions_is_allowed_on_your_phone"));
        dlg.setSingleButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "audiopro_i_got_it"), GlobalUIConfig.dialogButtonColor);
        dlg.setTwoButtonMode(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Averages the absolute values of data[0] to data[offset - 1] and passes the result to
     * sendVolume, where values above 100 are discarded.
     */
    public synchronized void onAudioVolume(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = 0; i < offset; i++) {
            sum += Math.abs(data[i]);
        }
        int vol = sum / offset;

        sendVolume(vol);
    }

    private void sendVolume(int vol) {
        // Only 0 to 100 reaches the wave; other values send no message.
        if (vol >= 0 && vol <= 100) {
            Message mes = new Message();
            mes.what = 2;
            Bundle bd = new Bundle();
            bd.putInt("volume", vol);
            mes.setData(bd);
            uiHandler.sendMessage(mes);
        }
    }

    /**
     * Message 4 carries the stop flag that the handler passes to the wave's updateAnim.
     */
    private void sendStopAnim(boolean b) {
        Message mes = new Message();
        mes.what = 4;
        Bundle bd = new Bundle();
        bd.putBoolean("stop", b);
        mes.setData(bd);
        uiHandler.sendMessage(mes);
    }

    /**
     * Message 3 carries status text; an empty string clears the label.
     */
    private void sendStatusText(String b) {
        Message mes = new Message();
        mes.what = 3;
        Bundle bd = new Bundle();
        bd.putString("txt", b);
        mes.setData(bd);
        uiHandler.sendMessage(mes);
    }

    /**
     * Enforces the 30-second listening limit: each tick shows the seconds left and stores the
     * remaining time that ACTION_UP uses to spot short presses.
     */
    class TimeCountDown extends CountDownTimer {

        public TimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once recording has ended the timer cancels itself, yet this tick still updates
            // mRecordTimeCount and the text.
            if (!recording) {
                cancel();
            }

            mRecordTimeCount = millisUntilFinished;

            // Whole seconds by integer division: 29400 ms left shows 29.
            String time = String.format(SkinResourcesUtils.resolveString("alexa_Listening_____seconds_remaining"), millisUntilFinished / 1000);

            sendStatusText(time);
        }

        @Override
        public void onFinish() {
            // stop record
            if (recording)
                sendStatusText(SkinResourcesUtils.resolveString("alexa_Send_success"));
            // The reset is posted to the UI handler, so it runs after this callback returns and is
            // dropped if onPause clears the queue first.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    resetAfterTimeout();
                }
            });

        }
    }

    /**
     * Ends a session that ran out the 30 seconds with the same steps as a release: press look, box
     * statuses, wave, timer, recorder stop and flags, then sendEnd on its own thread and the
     * status text cleared after one second.
     */
    private void resetAfterTimeout() {
        recording = false;
        resetPressState();
        clearSoundBoxStatus();
        uiHandler.sendEmptyMessage(1);
        sendVolume(0);
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        interComRecord.setRecording(recording);
        interComRecord.stop();

        idle = true;
        deviceReady = false;

        try {
            if (interComSender != null) {
                new Thread() {
                    public void run() {
                        interComSender.sendEnd();
                    }
                }.start();
            }

            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sendStatusText("");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list holds exactly one selected box, the current device, when dataInfo is set, and is
     * left empty otherwise.
     */
    private void initSoundBoxList() {
        // The list object is created once, then cleared and refilled, so recreating the view does
        // not add duplicate boxes.
        if (soundBoxes == null) {
            soundBoxes = new ArrayList<SoundBoxManage>();
        }

        List<SoundBoxManage> boxes = new ArrayList<SoundBoxManage>();
        if (dataInfo != null) {
            DeviceItem device = dataInfo.deviceItem;
            SoundBoxManage box = new SoundBoxManage(device.ip);
            box.name = device.name;
            box.uuid = device.uuid;
            box.selected = true;
            boxes.add(box);
        }

        if (soundBoxes != null) {
            soundBoxes.clear();
            soundBoxes.addAll(boxes);
        }

    }

    /**
     * With the list built by initSoundBoxList this is true exactly when dataInfo was set.
     */
    private boolean isAnyBoxSelected() {
        boolean b = false;
        if (soundBoxes != null && soundBoxes.size() > 0) {
            int size = soundBoxes.size();
            for (int i = 0; i < size; i++) {
                if (soundBoxes.get(i).selected) {
                    b = true;
                    break;
                }
            }
            return b;
        } else {
            return false;
        }

    }

    private List<SoundBoxManage> soundBoxes = null;
    private Resources resources = null;

    /**
     * idle is true while no press session is live; deviceReady is set once checkStatus replies;
     * recording is true from a press until its release, cancel or timeout.
     */
    private boolean idle = true;
    private boolean deviceReady = false;
    private boolean recording = false;

    /**
     * Current listening timer, null when none runs; each path that ends a session cancels and
     * clears it.
     */
    private TimeCountDown countDown = null;
    /**
     * Milliseconds left at the timer's last tick.
     */
    private long mRecordTimeCount = 0L;

    @Override
    public void onPause() {
        super.onPause();
        // Status events are received only while resumed, matching the register call in onResume;
        // clearing the handler drops pending status clears and the delayed loading hide.
        EventBus.getDefault().unregister(this);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Set by mode 1 presses from the boxes' track sources; allLineIn also withholds status text
     * and skips the sender start and timer.
     */
    private boolean allLineIn = false;
    private boolean anyLineIn = false;

    /**
     * Runs on the main looper so updates from timer, recorder or network threads touch views on
     * the UI thread. Code 2 sets the wave volume, 3 sets the status text and 4 updates the wave
     * animation; other codes, such as the 1 sent around a press, match no case.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd;
            boolean b = false;
            switch (msg.what) {
                case 2:
                    bd = msg.getData();
                    int vol = bd.getInt("volume");
                    volumeWave.setVolume(vol);
                    break;
                case 3:
                    // In mode 1 the status text is withheld when every box is on LINE-IN.
                    if (mode == 1) {
                        if (!allLineIn) {
                            bd = msg.getData();

                            FontUtil.setTextWithStyle(statusText,
                                    bd.getString("txt"), 0);
                        }

                    } else {
                        bd = msg.getData();

                        FontUtil.setTextWithStyle(statusText,
                                bd.getString("txt"), 0);
                    }

                    break;
                case 4:
                    bd = msg.getData();
                    b = bd.getBoolean("stop");
                    volumeWave.updateAnim(b);
                    break;

            }
        }

    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaStatusMessage(AlexaStatusMessage event) {
        LogsUtil.logVerbose("AMAZON-ALEXA", event.getStatus());
        if (getActivity() == null) {
            return;
        }
        if (dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }


        // Events for other devices are ignored; only the four listed status strings act, and any
        // other status leaves the strip as it is.
        if (dataInfo.deviceItem.uuid.equals(event.uuid)) {
            if (event.getStatus().equals("AXX+VIS+TTS")) {
                showSpeakingAnim();
            } else if (event.getStatus().equals("AXX+VIS+IDL")) {
                showIdleAnim();
            } else if (event.getStatus().equals("AXX+VIS+THK")) {
                showThinkingAnim();
            } else if (event.getStatus().equals("AXX+VIS+LSN")) {
                showListeningAnim();
            }
        }
    }

    private void showSpeakingAnim() {
        animView.setBackgroundColor(Color.CYAN);
        // Fades the cyan strip in and out, 500 ms each way, until another status clears it.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animView.startAnimation(animation);
    }

    private void showIdleAnim() {
        // Idle and listening both reset the strip to a transparent background with no animation.
        animView.setBackgroundColor(Color.TRANSPARENT);
        animView.clearAnimation();
    }

    private void showThinkingAnim() {
    }

    private void showListeningAnim() {
        animView.setBackgroundColor(Color.TRANSPARENT);
        animView.clearAnimation();
    }
}
