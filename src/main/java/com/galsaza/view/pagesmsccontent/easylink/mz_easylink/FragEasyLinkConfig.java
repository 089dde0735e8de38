/*
 * Runs the Wi-Fi setup step for adding a speaker: it shows the phone's current network with its
 * stored password, then broadcasts that password through a static EasylinkConnector while sending
 * an EASYLINK SSDP search. Connector callbacks go to AndroidEzlinkHandler, which this fragment
 * observes through update. The first DEVICE_ON_LINE notice stops broadcasting and moves to a
 * status fragment. Unless GlobalConstant.C is set, a 2-second poll of WAUpnpDeviceManager then
 * waits up to 40 seconds for the device to appear at that IP before going to the success or retry
 * step. Timers run on their own threads, so UI work goes through mainHandler or resultHandler, and
 * the cancelled and scanStopped flags let back navigation and pause halt work already scheduled.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.IProvisionCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalConstant;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

public class FragEasyLinkConfig extends FragEasyLinkBackBase implements IInitView, Observer {
    /**
     * Static, so one connector is shared by every instance. initViews stops the stored one before
     * making a new one, and ssdpTask, stopEasylink, onPrevious and onDestroy act on whichever
     * instance is stored here when they run.
     */
    public static EasylinkConnector connector = null;
    private final float timeoutSeconds;
    /**
     * Set by onPause and cleared by startConnect. While it is true, each one-second tick of
     * ssdpTimer stops broadcasting.
     */
    private boolean scanStopped;
    private String ssid;
    private LocalWifiPwd wifiPwdStore;
    /**
     * Set by onPrevious and reset by initViews. While it is true, startDeviceCheck, notifyRetry,
     * notifyDeviceReady, onDeviceSelected and sendConnectSuccess do nothing, so a device found
     * after leaving the step changes no screen.
     */
    private boolean cancelled;
    /**
     * Timer and observer callbacks post their UI work through this handler.
     */
    Handler mainHandler;
    /**
     * Written by resultHandler: false on message 0 and true on message 1.
     */
    private boolean succeeded;
    private float elapsed;
    /**
     * Drives the 2-second device poll started by startDeviceCheck. It is cancelled when the poll
     * ends and again in onDestroy.
     */
    private Timer checkTimer;
    private View rootView = null;
    /**
     * Frame animation on the Wi-Fi icon. It is built in initViews and started in looping mode by
     * startConnect.
     */
    AnimationDrawable connectAnim;
    private ImageView wifiIcon = null;
    private TextView wifiNameText = null;
    private TextView helpLink;
    private TextView wpsLink;
    private TextView warningText = null;
    private TextView connectButton = null;
    private AnimationDrawable frameAnimation = null;
    private EditText passwordEdit = null;
    private IntentFilter wifiStateFilter;
    private BroadcastReceiver wifiReceiver;
    private ToggleButton pwdToggle = null;
    private ImageView statusImage;
    /**
     * Cleared each time ssdpTask runs and set by the first DEVICE_ON_LINE notice. While it is
     * true, update ignores further notices, and onResume uses it to tell whether an interrupted
     * connect needs restarting.
     */
    private AtomicBoolean deviceFound;
    /**
     * One-second ticker started by ssdpTask. It is cancelled by stopEasylink, by update when the
     * device is found, and by the next ssdpTask run.
     */
    Timer ssdpTimer;
    /**
     * Moment ssdpTask began, which checkTimeout compares against CONSTANTS.SHORT_TIMEOUT.
     */
    long startTime;
    private Timer hintTimer;

    public FragEasyLinkConfig() {
        this.timeoutSeconds = 60.0F;
        this.elapsed = 0.0F;
        this.scanStopped = false;
        this.ssid = null;
        this.wifiPwdStore = null;
        this.cancelled = false;
        this.mainHandler = new Handler();
        this.succeeded = true;
        this.checkTimer = null;
        this.connectAnim = null;
        // Follows Wi-Fi on/off broadcasts while registered between onResume and onPause. Turning
        // Wi-Fi off disables the connect button. Turning it on re-enables the button and reloads
        // the SSID, its stored password and the shown network name.
        this.wifiReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null && context != null) {
                    // A missing extra reads as 0, Android's WIFI_STATE_DISABLING, which matches
                    // neither case and changes nothing.
                    int vState = intent.getIntExtra("wifi_state", 0);
                    WifiInfo mWifiInfo;
                    switch (vState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            if (connectButton.isEnabled()) {
                                connectButton.setEnabled(false);
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (!connectButton.isEnabled()) {
                                connectButton.setEnabled(true);
                            }
                            mWifiInfo = WifiResultsUtil.getConnectedWifiInfo();
                            if (mWifiInfo != null) {
                                ssid = mWifiInfo.getSSID();
                                if (ssid != null) {
                                    // This overwrites anything typed since with the password saved
                                    // for the newly reported SSID.
                                    String pwd = wifiPwdStore.getPassword(ssid);
                                    passwordEdit.setText(pwd);
                                    String wifiName = WifiResultsUtil.getDisplayName(ssid);
                                    wifiNameText.setText(wifiName);
                                }
                            }
                            break;
                    }
                }
            }
        };
        this.deviceFound = new AtomicBoolean(false);
        this.ssdpTimer = null;
        this.startTime = 0L;
        // Runs on a new thread for each startSsdpScan call. It first cancels any earlier ticker so
        // two never run, then sends the EASYLINK search and starts the timeout clock. Only after
        // that is the connector given a product type and callback and told to broadcast the
        // password.
        this.ssdpTask = new Runnable() {
            public void run() {
                if (ssdpTimer != null) {
                    ssdpTimer.cancel();
                }

                LogsUtil.logDebug("EZLINK", "开始发 ssdp:easylink");
                sendEasylinkHeader();

                // Timeout reference, set before the first tick can compare against it.
                startTime = System.currentTimeMillis();
                ssdpTimer = new Timer();
                // Fires at once and then every second. Each tick first honours a stop request from
                // onPause, then tests the overall timeout.
                ssdpTimer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        if (FragEasyLinkConfig.this.scanStopped) {
                            stopEasylink();
                        }

                        checkTimeout();
                    }
                }, 0L, 1000L);
                // Cleared before broadcasting, so update accepts a notice from this attempt even
                // if an earlier attempt had already found a device.
                deviceFound.set(false);
                String password = passwordEdit.getText().toString();
                if (connector != null) {
                    // The two branches differ only in product type and callback interface. Both
                    // pass the connector's device map to AndroidEzlinkHandler.notifyDeviceOnline,
                    // the same handler this fragment observes.
                    if (GlobalConstant.alibabaProvisionEnabled) {
                        connector.setProductType(ProductType.ALIBABA);
                        connector.setProvisionCallback(new IProvisionCallback() {
                            public void onProvisionDone(Map<String, Object> map) {
                                AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                            }

                            // Nothing is done on a provision error, so the ticker keeps running
                            // until a device notice or the timeout ends the attempt.
                            public void onProvisionError(String error) {
                            }
                        });
                    } else {
                        connector.setProductType(ProductType.MAINMUZO);
                        connector.setMuzoCallback(new IMuzoEzlinkCallback() {
                            public void onDeviceFound(Map<String, Object> map) {
                                AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                            }
                        });
                    }
                    LogsUtil.logDebug("EZLINK", "开始发密码");
                    connector.startEasyLink(password);
                }

            }
        };
        // Message 0 stops the animation, shows the failure image and text, and re-enables
        // connecting. Message 1 shows success with the device name highlighted, then shows Next
        // one second later. In the code here, DeviceCheckTask sends 0 on its 40-second timeout and
        // sendConnectSuccess sends 1.
        this.resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String desc;
                String devName;
                int endIndex;
                SpannableStringBuilder style;
                ForegroundColorSpan wifiNameColor;
                int startIndex;
                switch (msg.what) {
                    case 0:
                        if (frameAnimation != null) {
                            frameAnimation.stop();
                        }

                        succeeded = false;
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                        connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Connect"));
                        connectButton.setEnabled(true);
                        connectButton.setFocusable(true);
                        passwordEdit.setFocusable(true);
                        wpsLink.setVisibility(View.VISIBLE);
                        helpLink.setVisibility(View.VISIBLE);

                        warningText.setText(SkinResourcesUtils.resolveString("There seems to be a problem configuring your speaker to the Wi-Fi network.") + "\n" +
                                SkinResourcesUtils.resolveString("If you have given a wrong password, you can TRY AGAIN, otherwise presee NEXT to try a different approach."));
                        break;
                    case 1:
                        if (frameAnimation != null) {
                            frameAnimation.stop();
                        }

                        succeeded = true;
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                        connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Connect"));
                        // Reads the device that onDeviceSelected stored on the activity before
                        // sending message 1.
                        DeviceItem mCurDev = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
                        desc = SkinResourcesUtils.resolveString("SUCCESS\n\nYou've connected to speaker:\n");
                        devName = "";
                        if (mCurDev != null) {
                            devName = mCurDev.name;
                            // A blank name, or one equal to the network name, falls back to
                            // ssidName.
                            if (mCurDev.name.trim().length() == 0 || mCurDev.name.equals(mCurDev.ssidName)) {
                                devName = mCurDev.ssidName;
                            }
                        }

                        warningText.setText(desc + devName);
                        if (devName.length() > 0) {
                            try {
                                style = new SpannableStringBuilder(warningText.getText().toString());
                                wifiNameColor = new ForegroundColorSpan(WAApplication.instance.getResources().
                                        getColor(R.color.song_title_fg));
                                // The span covers exactly the appended name. For a 40-character
                                // desc and devName "Kitchen" it runs from 40 to 47. Flag 33 is
                                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                                startIndex = desc.length();
                                endIndex = desc.length();
                                style.setSpan(wifiNameColor, startIndex, devName.length() + endIndex, 33);
                                warningText.setText(style);
                            } catch (Exception e) {
                                // Any styling failure leaves the plain text already set.
                                ;
                            }
                        }

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setNextVisible(rootView, true);
                            }
                        }, 1000L);
                }

            }
        };
        // Stays empty until startDeviceCheck stores the prefixed uuid.
        this.deviceUuid = "";
    }

    /**
     * Prepares the Wi-Fi state filter and the password store, which onResume and initViews use
     * later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wifiStateFilter = new IntentFilter();
        this.wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.wifiPwdStore = new LocalWifiPwd(this.getActivity());
    }

    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause. Adding the observer here also
        // restores the link that stopEasylink drops on pause.
        this.getActivity().registerReceiver(this.wifiReceiver, this.wifiStateFilter);
        AndroidEzlinkHandler.getInstance().addObserver(this);
        // When the flag is off the password field is hidden and connecting starts on its own with
        // the stored password.
        // A connect that onPause interrupted before the device was found is started again.
        if(!GlobalConstant.wifiPasswordInputEnabled || (!connectButton.isClickable() && !deviceFound.get())) startConnect();
    }

    /**
     * Setting scanStopped before stopEasylink makes a tick already in flight stop too. The connect
     * button is left non-clickable, which is how onResume recognises an interrupted connect.
     */
    public void onPause() {
        super.onPause();
        this.getActivity().unregisterReceiver(this.wifiReceiver);
        this.scanStopped = true;
        this.stopEasylink();
        this.hideKeyboard();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. Later calls reuse it but still run initViews, the
        // listener binding and the theme again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_config, null);
        }

        this.initViews();
        this.bindListeners();
        this.applyTheme();
        this.setupNavigation(this.rootView);
        return this.rootView;
    }

    /**
     * Besides finding views, it resets cancelled, replaces the static connector with a new one,
     * and fills in the connected network and its stored password.
     */
    public void initViews() {
        this.cancelled = false;
        this.pwdToggle = (ToggleButton) this.rootView.findViewById(R.id.pwd_shower);
        this.wifiIcon = (ImageView) this.rootView.findViewById(R.id.vimg_wifi_icon);
        this.wifiNameText = (TextView) this.rootView.findViewById(R.id.vtxt_wifi_name);
        this.warningText = (TextView) this.rootView.findViewById(R.id.vwarningHint);
        this.warningText.setText(SkinResourcesUtils.resolveString("adddevice_Please_connect_your_cellphone_with_2_4GHz_Wi_Fi_network__if_a_dual_mode_router_used_please_connect_c"));
        String[] asset = new String[]{"deviceaddflow_passwordinput_001", "deviceaddflow_passwordinput_004", "deviceaddflow_passwordinput_003", "deviceaddflow_passwordinput_old_002",};
        if (asset != null && asset.length != 0) {
            // Each frame shows for 600 ms. Names with no skin drawable are left out by
            // createFrameAnimation.
            this.connectAnim = this.createFrameAnimation(asset, 600);
            this.wifiIcon.setImageDrawable(this.connectAnim);
            this.connectButton = (TextView) this.rootView.findViewById(R.id.vtxt_connect);
            this.connectButton.setVisibility(View.VISIBLE);
            this.connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Connect"));
            this.passwordEdit = (EditText) this.rootView.findViewById(R.id.edit_router_pwd);
            SpannableString ss = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.passwordEdit.setHint(new SpannedString(ss));
            // With password input off, the field is hidden and the title stays on the wait text,
            // because onResume connects on its own.
            if(!GlobalConstant.wifiPasswordInputEnabled)rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);
            this.setPrevButtonText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Cancel"));
            this.setNextButtonText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
            this.setTitleText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
            if (GlobalConstant.wifiPasswordInputEnabled)
                this.setTitleText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Enter_Password").toUpperCase());
            this.setNextVisible(this.rootView, false);
            this.setTitleShown(this.rootView, true);

            // Stops any connector left in the static field before replacing it.
            if (this.connector != null) {
                this.connector.stopAll();
                this.connector = null;
            }

            if(GlobalConstant.wifiPasswordInputEnabled)rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
            this.connector = new EasylinkConnector(this.getActivity());
            WifiInfo mWifiInfo = WifiResultsUtil.getConnectedWifiInfo();
            if (mWifiInfo != null) {
                this.ssid = mWifiInfo.getSSID();
            }

            if (this.ssid != null) {
                String pwd = this.wifiPwdStore.getPassword(this.ssid);
                this.passwordEdit.setText(pwd);
                // The password store is keyed by the raw SSID from WifiInfo, while the label shows
                // WAApplication.stripQuotes of it.
                String wifiName = WAApplication.stripQuotes(this.ssid);
                this.wifiNameText.setText(wifiName);
            }
            ScreenUtil.adjustLayout(rootView, connectButton);

        }
    }


    /**
     * Removes the observer link, cancels the hint and check timers, stops and clears the shared
     * connector, and restarts the normal device search.
     */
    @Override
    public void onDestroy() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }
        if (this.connector != null) {
            this.connector.stopAll();
            this.connector = null;
        }

        if (checkTimer != null) {
            checkTimer.cancel();
        }

        WAApplication.instance.searchTemplate.search();
        super.onDestroy();
    }

    public void bindListeners() {
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startConnect();
            }
        });
        // 145 and 129 are Android text input types for a visible and a masked password. After the
        // switch, focus and the cursor return to the end of the text.
        this.pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    passwordEdit.setInputType(145);
                } else {
                    passwordEdit.setInputType(129);
                }

                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        if (this.wpsLink != null) {
            this.wpsLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) FragEasyLinkConfig.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }

    /**
     * Saves the typed password for the current SSID, then starts ssdpTask on its own thread and
     * locks the button and field. The non-clickable button is what onResume checks to resume an
     * interrupted attempt.
     */
    private void startConnect() {
        scanStopped = false;
        String password = passwordEdit.getText().toString();
        if (ssid != null) {
            wifiPwdStore.savePassword(ssid, password);
        }

        hideKeyboard();
        startSsdpScan();
        connectAnim.setOneShot(false);
        connectAnim.start();
        connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Connecting___"));
        connectButton.setEnabled(false);
        connectButton.setClickable(false);
        if (passwordEdit.isFocusable()) {
            passwordEdit.setFocusable(false);
        }
    }

    public void applyTheme() {
        this.applyTextColors();
        this.applyBackground();
    }

    /**
     * Uses a plain colour fill when the skin has no background drawable.
     */
    public void applyBackground() {
        if (this.rootView != null) {
            Drawable bgDrawble = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_inputpwd_bg");
            if (bgDrawble == null) {
                this.rootView.setBackgroundColor(-1);
            } else {
                this.rootView.setBackgroundDrawable(bgDrawble);
            }
        }

    }

    /**
     * Adds one frame, lasting duration milliseconds, for each name that resolves to a drawable. If
     * none resolve, the animation has no frames.
     */
    private AnimationDrawable createFrameAnimation(String[] imageNames, int duration) {
        AnimationDrawable frameAnimation = new AnimationDrawable();

        for (int i = 0; i < imageNames.length; ++i) {
            Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, imageNames[i]);
            if (drawable != null) {
                frameAnimation.addFrame(drawable, duration);
            }
        }

        return frameAnimation;
    }

    /**
     * Drops the observer and sets cancelled, so later poll results change no step. It then stops
     * broadcasting, stops and clears the connector, and moves to the WPS step.
     */
    @Override
    public void onPrevious() {
        super.onPrevious();
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        this.cancelled = true;
        this.stopEasylink();
        this.hideKeyboard();
        if (this.connector != null) {
            this.connector.stopAll();
            this.connector = null;
        }

        ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    /**
     * Needs passwordEdit from initViews and an attached activity, since the window token comes
     * from the password field.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Each call starts a new thread. ssdpTask itself cancels the ticker from a previous run.
     */
    private void startSsdpScan() {
        (new Thread(this.ssdpTask)).start();
    }


    final Runnable ssdpTask;

    /**
     * Called each second on the ssdpTimer thread. Once more than CONSTANTS.SHORT_TIMEOUT ms have
     * passed since startTime, it restores normal search and stops broadcasting, which cancels the
     * ticker so this fires once. It then shows a timeout toast if still attached and moves to the
     * retry step.
     */
    private void checkTimeout() {
        if (System.currentTimeMillis() - startTime > CONSTANTS.SHORT_TIMEOUT) {
            LogsUtil.logDebug("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.searchTemplate.search();
            stopEasylink();

            if (getActivity() != null) {
                String str = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, str);
            }

            retryStep();
        }
    }

    /**
     * Moves to LINK_RETRY only while attached to a LinkDeviceAddActivity. Otherwise it does
     * nothing.
     */
    private void retryStep() {
        if (this.getActivity() != null) {
            this.hideKeyboard();
            if (this.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        }

    }

    /**
     * Posts to the main thread, which shows FragEasyLinkDeviceStatus for the device and then
     * starts the poll. If either step throws, for example when getActivity returns null, the
     * activity's music content is opened instead when an activity is present.
     */
    private void reportDevice(final String ip, final String uuid) {
        Runnable ui = new Runnable() {
            public void run() {
                try {
                    FragEasyLinkDeviceStatus fragment = new FragEasyLinkDeviceStatus();
                    fragment.setDeviceId(ip);
                    fragment.setDeviceUuid(uuid);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    startDeviceCheck(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (FragEasyLinkConfig.this.getActivity() != null) {
                        ((LinkDeviceAddActivity) FragEasyLinkConfig.this.getActivity()).openMusicContent();
                    }
                }

            }
        };
        this.mainHandler.post(ui);
    }


    /**
     * Does nothing after onPrevious. It stores the uuid with a uuid: prefix, so abc becomes
     * uuid:abc and uuid:abc stays as is. It then polls every 2 seconds for up to 40 seconds: a
     * match on both uuid and IP goes to notifyDeviceReady, and running out of time goes to
     * notifyRetry.
     */
    private void startDeviceCheck(final String uuid, final String ip) {
        if (!this.cancelled) {
            LogsUtil.logDebug("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   "+uuid);
            // 恢复正常发现
            WAApplication.instance.searchTemplate.search();

            if(!uuid.contains("uuid:")){
                deviceUuid = "uuid:"+uuid;
            }else{
                deviceUuid = uuid;
            }
            final long startedAt = System.currentTimeMillis();
            this.checkTimer = new Timer();
            this.checkTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (System.currentTimeMillis() - startedAt > 40000L) {
                        LogsUtil.logDebug("EZLINK", "MAX_CHECKING_DURATION  超时");
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        notifyRetry();
                    } else {
                        DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(deviceUuid);
                        // A device listed under this uuid but at a different IP does not count.
                        if (item != null && item.ip.equals(ip)) {
                            LogsUtil.logDebug("EZLINK", "设备上线了 connected  " + item.ssidName);
                            if (checkTimer != null) {
                                checkTimer.cancel();
                            }
                            WAApplication.instance.showLoading(FragEasyLinkConfig.this.getActivity(),false,null);
                            notifyDeviceReady(item);
                        }

                        // A fresh search is requested on every tick that has not timed out,
                        // including the one that found the device.
                        WAApplication.instance.searchTemplate.search();
                    }
                }
            }, 0L, 2000L);
        }
    }

    /**
     * Posts the step change to the main thread, since it is called from the poll timer thread.
     */
    private void notifyRetry() {
        if (!this.cancelled && this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    ((LinkDeviceAddActivity) FragEasyLinkConfig.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                }
            });
        }

    }

    /**
     * Sets the current device immediately on the timer thread, then posts the move to LINK_SUCCESS
     * to the main thread.
     */
    private void notifyDeviceReady(DeviceItem device) {
        if (!this.cancelled) {
            ((LinkDeviceAddActivity) this.getActivity()).setCurrentDevice(device);
            if (this.mainHandler != null) {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        ((LinkDeviceAddActivity) FragEasyLinkConfig.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                    }
                });
            }
        }

    }

    // Polls the device list until the configured device shows up with the expected IP.
    static class DeviceCheckTask extends TimerTask {

        /**
         * Whoever schedules this task sets these fields. startedAt opens the 40-second window,
         * timer must be the Timer running the task so it can cancel itself, and owner receives the
         * result.
         */
        long startedAt;
        Timer timer;
        String devUuid;
        String ip;
        FragEasyLinkConfig owner;

        @Override
        public void run() {
            // On timeout the owner's resultHandler gets message 0, the failure state. A match goes
            // through onDeviceSelected to message 1.
            if (System.currentTimeMillis() - startedAt > 40000L) {
                LogsUtil.logDebug("EZLINK", "MAX_CHECKING_DURATION  超时");
                timer.cancel();
                owner.resultHandler.sendEmptyMessage(0);
            } else {
                String checkId;
                // Same uuid: normalisation as startDeviceCheck.
                if(!devUuid.contains("uuid:")){
                    checkId = "uuid:"+devUuid;
                }else{
                    checkId = devUuid;
                }

                LogsUtil.logVerbose("EZLINK", "devUUID: "+devUuid+" uuid: "+checkId);

                DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(checkId);
                if (item != null && item.ip.equals(ip)) {
                    timer.cancel();
                    LogsUtil.logDebug("EZLINK", "设备上线了 connected  " + item.ssidName);
                    WAApplication.instance.showLoading(owner.getActivity(),false,null);
                    owner.onDeviceSelected(item);
                }

                WAApplication.instance.searchTemplate.search();
            }
        }
    }


    /**
     * Prefixed uuid of the device being configured, written by startDeviceCheck.
     * DeviceLinkPropertyRequest copies it into the DeviceItem it builds.
     */
    String deviceUuid ;

    /**
     * Unlike notifyDeviceReady, this reports success in place through resultHandler instead of
     * changing step.
     */
    private void onDeviceSelected(final DeviceItem device) {
        if (!this.cancelled) {
            ((LinkDeviceAddActivity) this.getActivity()).setCurrentDevice(device);
            sendConnectSuccess();
        }
    }

    private void sendConnectSuccess() {
        if (!this.cancelled) {
            this.resultHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Synchronized so two notices arriving together cannot both pass the deviceFound check. The
     * first DEVICE_ON_LINE notice stops broadcasting, which also drops this observer, clears the
     * ticker, calls EzlinkStopHttpProxy.sendStopAsync with the device IP, and moves to a status
     * screen.
     */
    synchronized public void update(Observable observable, Object data) {
        if (data instanceof AndroidEzlinkHandler.NotifyItem) {
            AndroidEzlinkHandler.NotifyItem notify = (AndroidEzlinkHandler.NotifyItem) data;
            NotifyType type = notify.getType();
            boolean flag = this.deviceFound.get();
            if (type == NotifyType.DEVICE_ON_LINE && !flag) {
                Map<String, String> values = notify.getValues();
                // Both values come from the notice map. The uuid may lack the uuid: prefix, which
                // startDeviceCheck adds.
                final String uuid = values.get("UUID");
                final String ip = values.get("IP");
                this.deviceFound.set(true);
                this.stopEasylink();
                LogsUtil.logDebug("EZLINK", "收到设备IP，关闭  uitimer");
                if (this.ssdpTimer != null) {
                    this.ssdpTimer.cancel();
                    this.ssdpTimer = null;
                }

                EzlinkStopHttpProxy.sendStopAsync(ip);

                // With GlobalConstant.C set, FragEasyLinkStatusOrSuccess takes over and this
                // fragment starts no poll. Otherwise reportDevice shows FragEasyLinkDeviceStatus
                // and starts the poll.
                if (GlobalConstant.C) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            FragEasyLinkStatusOrSuccess fragment = new FragEasyLinkStatusOrSuccess();
                            fragment.setDeviceId(ip);
                            fragment.setDeviceUuid(uuid);
                            ((LinkDeviceAddActivity) FragEasyLinkConfig.this.getActivity()).replaceFragment(fragment, true);
                        }
                    });
                } else {
                    reportDevice(ip, uuid);
                }

            }
        }

    }

    /**
     * Sends an SSDP search with the EASYLINK header through the UPnP control point. It is skipped
     * when WAApplication has no upnpService.
     */
    private void sendEasylinkHeader() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service != null) {
            service.getControlPoint().search(new EASYLINKHeader());
        }

    }

    /**
     * Drops this observer and cancels the ticker before stopping the shared connector's broadcast
     * and handlers. onResume re-adds the observer. The ticker field is not cleared, which is
     * harmless because cancelling an already cancelled Timer has no effect.
     */
    private void stopEasylink() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (this.ssdpTimer != null) {
            this.ssdpTimer.cancel();
        }

        if (connector != null) {
            connector.stopAll();
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }

    }

    private void applyTextColors() {
        this.wifiNameText.setTextColor(-16777216);
        this.warningText.setTextColor(-16777216);
    }

    Handler resultHandler;

}
