/*
 * Runs a multi-step device network-setup wizard inside one container, R.id.vlink_add_frame. Each
 * STEPLINK value is mapped to a fragment, which is then swapped into that container. onCreate
 * picks the first step from the intent extras or, when none of them match, from the first enabled
 * configuration flag; later steps are reached through goToStep. The public static fields carry
 * wizard state such as credentials, selections and progress flags, and being static they outlive
 * any one activity instance. The Back key goes to the visible fragment's onPrevious, with a
 * press-twice-to-exit rule on some screens, and custom wifi broadcasts are forwarded to the
 * current fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.internal.nineoldandroids.view.ViewHelper;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.crashlog.FileUtil;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLanguageChoose;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLoginReady;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLoginSuccess;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectChooseNetwork;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectConfiguration;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectFailed;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectReady;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectSelectMode;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectChooseNewwork;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectNoDevice;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectSelectDevice;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectAlmostDone_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectConnectFailed_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectDeviceList;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectResearch_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSelectDevice_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.edge.FragDirect2_4G;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound.FragDirectAlmostDone;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConnectNetwork;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceWiFiSetting;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkRetry;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyPoweredSpeakerNotice;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasySelectSpeaker;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views.FragBLEWPS;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLink2P4G;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkCancel;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkHelp;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNetWorkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewConnectNetwork;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceMode;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceWiFiSetting;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDirectFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDirectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewWPS;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNoWifi;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkSpeakerCompatible;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewDeviceWiFiSettingZolo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewZoloDevice;

import config.AppConfig;
import config.GlobalConstant;

import java.lang.ref.WeakReference;

@TargetApi(19)
public class LinkDeviceAddActivity extends FragmentActivity {

    /**
     * These are static, so values from an earlier run of the wizard stay in place until something
     * overwrites them; nothing in this class clears them.
     */
    public static String wifiSsid = "";
    public static String wifiPassword = "";
    public static String deviceSsid = "";
    public static String devicePassword = "";
    public String wifiName = "";
    public String wifiKey = "";

    /**
     * Set through setCurrentDevice, which also copies the device into
     * WAApplication.instance.selectedDevice. Both copies must be kept in step.
     */
    private DeviceItem currentDevice;

    /**
     * Because requestStoragePermission checks permissionRetryCount <= maxPermissionRetries and
     * increments after each prompt, requests can go out at counts 0, 1, 2 and 3. That is up to
     * four prompts per activity instance.
     */
    private final int maxPermissionRetries = 3;
    private int permissionRetryCount;
    /**
     * Holds the launching intent only when the wizard starts at the connect-network step.
     */
    private Intent pendingIntent;

    /**
     * When this is true and the activity is started with a "LinkLoader" extra, onCreate shows no
     * initial step at all, and the container stays empty.
     */
    public static boolean isLinkPaused = false;
    public static boolean isFromLinkLoader = false;
    /**
     * Recomputed by updateDeviceSettingFlag on every goToStep call. It is true only for the four
     * device-setting and connect-network steps.
     */
    public static boolean isDeviceSettingStep = false;
    /**
     * Reset to 0 each time the activity is created, even though the field is static.
     */
    public static int linkStepIndex = 0;
    public static String linkLanguage = "";
    public static boolean isLinkInProgress = false;

    public static SpeakerSelectModeItem selectedSpeakerMode = null;
    public static ApScanItem selectedApScanItem = null;
    public static ScanResult selectedScanResult = null;
    public static WifiInfo currentWifiInfo = null;
    public static boolean isWifiConnected = false;
    public static boolean isLinkFlowEnabled = true;
    public static boolean customWpsTips = false;
    public static boolean keepActivityOnBack = false;
    public static boolean linkSucceeded = false;
    public String targetSsid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any goToStep call. The fragment transaction replaces into
        // R.id.vlink_add_frame, which exists only once this layout is inflated.
        setContentView(R.layout.act_link_add);
        linkStepIndex = 0;
        applyWindowStyle();
        // Registered here and unregistered in onDestroy. The wifi broadcasts are therefore
        // delivered for the whole life of this instance, including while it is stopped.
        registerWifiReceiver();
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are checked in a fixed priority: "LinkLoader", then "ConnectNetwork",
            // "zipcode" and "isAlexaLanguage". Only the first one present counts, and apart from
            // "LinkLoader" only the extra's presence matters, not its value.
            if (intent.hasExtra("LinkLoader")) {
                isFromLinkLoader = true;
                if (!isLinkPaused) {
                    // A "LinkLoader" value of exactly "no wifi" opens the no-wifi screen. Any
                    // other value starts the device search.
                    if (intent.getStringExtra("LinkLoader").equals("no wifi")) {
                        // Initial steps are mostly not put on the back stack. The back-stack count
                        // therefore stays 0, and onKeyDown handles Back for this first screen in
                        // its second branch.
                        goToStep(STEPLINK.LINK_NOWIFI, false);
                    } else {
                        goToStep(STEPLINK.LINK_DEVICES_SEARCH, false);
                    }
                }
            } else if (intent.hasExtra("ConnectNetwork")) {
                goToStep(STEPLINK.LINK_NEW_SET_CONNECT_NETWORK, false);
                pendingIntent = intent;
            } else if (intent.hasExtra("zipcode")) {
                goToStep(STEPLINK.LINK_ZIP_CODE, false);
            } else if (intent.hasExtra("isAlexaLanguage")) {
                goToStep(STEPLINK.LINK_ALEXA_LANGUAGE, false);
            } else {
                // Fallback chain in which the first enabled flag wins. For example, with the first
                // two flags off and bleLinkEnabled on, the WPS step is chosen.
                // buildFragmentForStep then returns FragBLEWPS only if newUiEnabled is also true.
                isFromLinkLoader = false;
                if (GlobalConstant.baiduLinkEnabled) {
                    goToStep(STEPLINK.LINK_BAIDU_LOGIN_READY, false);
                } else if (GlobalConstant.directLinkEnabled) {
                    if (GlobalConstant.directDeviceListEnabled) {
                        goToStep(STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
                    } else {
                        goToStep(STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
                    }
                } else if (AppConfig.bleLinkEnabled) {
                    goToStep(STEPLINK.LINK_STEP_WPS, false);
                } else if (GlobalConstant.wpsLinkEnabled) {
                    goToStep(STEPLINK.LINK_STEP_WPS, false);
                } else if (GlobalConstant.speakerCompatibleEnabled) {
                    // Unlike the other initial steps, this one and the device-mode step are pushed
                    // on the back stack. Back on them therefore reaches the first branch of
                    // onKeyDown, because the back-stack count is 1.
                    goToStep(STEPLINK.LINK_SPEAKER_COMPATIBLE, true);
                } else if (GlobalConstant.show2P4GNotice) {
                    goToStep(STEPLINK.LINK_2P4G, false);
                } else if (AppConfig.zoloEnabled) {
                    goToStep(STEPLINK.LINK_DEVICE_MODE, true);
                } else {
                    goToStep(STEPLINK.LINK_INPUT_PWD, false);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request code 1 is the code requestStoragePermission uses. Only grantResults[0], the
        // write permission, decides whether logging starts.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same work as the already-granted path in requestStoragePermission: start
                    // logging, then on a first-time session delete the log directory.
                    LogsUtil.initLog(this);
                    if (AppFirstTimeSessions.isFirstTime()) {
                        FileUtil.deletePath(GlobalConstant.logDirPath);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every resume. If the permission is already granted, logging is initialised again on
     * each resume. If it is not granted, a new request is made until the retry limit is passed,
     * after which the method does nothing.
     */
    private void requestStoragePermission() {
        if (permissionRetryCount <= maxPermissionRetries) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionRetryCount++;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            } else {
                LogsUtil.initLog(this);
                if (AppFirstTimeSessions.isFirstTime()) {
                    FileUtil.deletePath(GlobalConstant.logDirPath);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission dialog pauses the activity, so after a denial the next resume asks again
        // until permissionRetryCount exceeds the limit. The multicast lock is acquired on every
        // resume and is not released in this class.
        requestStoragePermission();
        ((WAApplication) getApplication()).acquireMulticastLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver flag is checked so that a receiver that was never registered is not
        // unregistered.
        unregisterWifiReceiver();
    }


    /**
     * Timestamp in milliseconds of the last Back press on a press-twice-to-exit screen. A value of
     * 0 means no recent press.
     */
    long lastBackPressTime = 0;

    /**
     * Returns true whenever Back was handled by a toast, by finish or by the first branch. On the
     * second branch it returns false even after a fragment's onPrevious has run, and other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first branch applies only when something is on the back stack and the
                // visible fragment extends FragEasyLinkBackBase. The excluded screens fall through
                // to the second branch.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
                    if (fragment instanceof FragEasyLinkBackBase
                            && !(fragment instanceof FragEasyLinkSearchDevices
                            || fragment instanceof FragEasyLinkNetWorkConfig
                            // 在配网页不允许退出应用
                            || fragment instanceof FragEasyLinkNewPhoneConnectRouterZolo)) {

                        // Press-twice rule on these three screens. Presses more than 2000 ms apart
                        // only show a toast, while a second press within 2000 ms closes the
                        // wizard.
                        if (fragment instanceof FragEasyLinkNewDirectFailed || fragment instanceof FragEasyLinkNoWifi || fragment instanceof FragEasyLinkNewSearchDevices) {
                            // press back twice within 2 seconds to exit
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                long time = System.currentTimeMillis();
                                // Worked example: with lastBackPressTime 0, a press at 10000 gives
                                // a difference over 2000, so the toast shows and 10000 is stored.
                                // A press at 11500 (difference 1500) finishes the activity. A
                                // press at 12500 instead (difference 2500) only shows the toast
                                // again.
                                if (time - lastBackPressTime > 2000) {
                                    WAApplication.instance.showToast(LinkDeviceAddActivity.this, true, SkinResourcesUtils.resolveString("content_Exit_application__please_press_Back_Key_again"));
                                    lastBackPressTime = time;
                                    return true;
                                } else {
                                    WAApplication.instance.initialized = true;
                                    // Cleared so that the next time the wizard is on this screen,
                                    // a first press shows the toast again.
                                    lastBackPressTime = 0; // reset
                                    finish();
                                    return true;
                                }
                            }
                        }
                        ((FragEasyLinkBackBase) fragment).onPrevious();
                        return true;
                    }
                }
                // Reached when the back stack is empty or the fragment was excluded above, for
                // example FragEasyLinkSearchDevices. It then gets the same press-twice handling as
                // the new-UI search and no-wifi screens.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
                if (fragment instanceof FragEasyLinkWPS) {
                    FragEasyLinkWPS frag = (FragEasyLinkWPS) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragEasyLinkSearchDevices || fragment instanceof FragEasyLinkNewSearchDevices || fragment instanceof FragEasyLinkNoWifi) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        long time = System.currentTimeMillis();
                        if (time - lastBackPressTime > 2000) {
                            WAApplication.instance.showToast(this, true, SkinResourcesUtils.resolveString("content_Exit_application__please_press_Back_Key_again"));
                            lastBackPressTime = time;
                            return true;
                        } else {
                            WAApplication.instance.initialized = true;
                            lastBackPressTime = 0; // reset
                            finish();
                            return true;
                        }
                    }
                } else if (fragment instanceof FragEasyLinkInputPwd) {
                    FragEasyLinkInputPwd frag = (FragEasyLinkInputPwd) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragEasyLinkNewInputPwd) {
                    FragEasyLinkNewInputPwd frag = (FragEasyLinkNewInputPwd) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragEasyPoweredSpeakerNotice) {
                    FragEasyPoweredSpeakerNotice frag = (FragEasyPoweredSpeakerNotice) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragBLEWPS) {
                    FragBLEWPS frag = (FragBLEWPS) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragDirectSelectDevice_Android_O) {
                    FragDirectSelectDevice_Android_O frag = (FragDirectSelectDevice_Android_O) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragBaiduLoginReady) {
                    FragBaiduLoginReady frag = (FragBaiduLoginReady) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragDirect2_4G) {
                    FragDirect2_4G frag = (FragDirect2_4G) fragment;
                    frag.onPrevious();
                } else if (fragment instanceof FragDirectDeviceList) {
                    FragDirectDeviceList frag = (FragDirectDeviceList) fragment;
                    frag.onPrevious();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Called before the fragment is built, so the flag reflects the requested step even when that
     * step maps to no fragment.
     */
    private void updateDeviceSettingFlag(STEPLINK step) {
        switch (step) {
            case LINK_DEVICES_SETTING:
                isDeviceSettingStep = true;
                break;
            case LINK_NEW_DEVICES_SETTING:
                isDeviceSettingStep = true;
                break;
            case LINK_SET_CONNECT_NETWORK:
                isDeviceSettingStep = true;
                break;
            case LINK_NEW_SET_CONNECT_NETWORK:
                isDeviceSettingStep = true;
                break;
            default:
                isDeviceSettingStep = false;
                break;
        }
    }

    /**
     * The one-argument form always adds the step to the back stack.
     */
    public void goToStep(STEPLINK step) {
        updateDeviceSettingFlag(step);
        replaceFragment(getFragmentForStep(step), true);
    }

    public void goToStep(STEPLINK step, boolean addToBackStack) {
        updateDeviceSettingFlag(step);
        replaceFragment(getFragmentForStep(step), addToBackStack);
    }


    /**
     * Posting through runOnUiThread lets worker threads call this method. On the UI thread the
     * Runnable runs at once instead of being queued.
     */
    public void replaceFragment(final Fragment fragment, final boolean isStack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null fragment means the step has no mapping, so the current screen stays as it
                // is.
                if (fragment == null) {
                    return;
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (ft == null) {
                    return;
                }
                ft.replace(R.id.vlink_add_frame, fragment);
                if (isStack) {
                    ft.addToBackStack(null);
                }
                // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                // after onSaveInstanceState. In exchange, the change can be lost if the activity
                // is later restored from saved state.
                ft.commitAllowingStateLoss();
            }
        });

    }

    /**
     * Returns whatever buildFragmentForStep produced, including null for steps without a screen.
     */
    private Fragment getFragmentForStep(STEPLINK step) {
        Fragment fragment = buildFragmentForStep(step);
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    /**
     * Creates a new fragment on every call, so going back to an earlier step through goToStep
     * shows a new instance, not the old one. The GlobalConstant and AppConfig flags choose between
     * old-UI, new-UI and variant screens.
     */
    private Fragment buildFragmentForStep(STEPLINK step) {
        switch (step) {
            // All eleven of these steps open the same device wifi-setting screen. The flags decide
            // which class, not the step.
            case LINK_DEVICES_SETTING:
            case LINK_DEVICES_SELECT_MODE:
            case LINK_DEVICES_ADDED:
            case LINK_DEVICES_HELP:
            case LINK_DEVICES_ADD_STEP1:
            case LINK_DEVICES_ADD_STEP2:
            case LINK_DEVICES_ADD_STEP3:
            case LINK_ALEXA_1:
            case LINK_ALEXA_2:
            case LINK_ALEXA_3:
            case LINK_ALEXA_4:
                // Example: with newUiEnabled and zoloEnabled both true, the Zolo variant is
                // returned. With newUiEnabled false, the old screen is returned whatever
                // zoloEnabled says.
                return GlobalConstant.newUiEnabled
                        ? (AppConfig.zoloEnabled ? new FragEasyLinkNewDeviceWiFiSettingZolo() : new FragEasyLinkNewDeviceWiFiSetting())
                        : new FragEasyLinkDeviceWiFiSetting();

            case LINK_SET_CONNECT_NETWORK:
            case LINK_NEW_SET_CONNECT_NETWORK:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewConnectNetwork() : new FragEasyLinkConnectNetwork();

            case LINK_STEP_WPS:
                return GlobalConstant.newUiEnabled ? (AppConfig.bleLinkEnabled ? new FragBLEWPS() : new FragEasyLinkNewWPS()) : new FragEasyLinkWPS();

            case LINK_DEVICE_MODE:
                return AppConfig.zoloEnabled ? new FragEasyLinkNewZoloDevice() : new FragEasyLinkNewDeviceMode();

            case LINK_INPUT_PWD:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewInputPwd() : new FragEasyLinkInputPwd();

            case LINK_STEP_DEVICE_CONFIG:
                // On the old UI the config screen comes from createEasyLinkConfig, not from a
                // direct constructor call.
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewConfig() : createEasyLinkConfig();

            case LINK_POWER_NOTICE:
                return new FragEasyPoweredSpeakerNotice();

            // Unlike an unmapped step, which gives null and changes nothing, this step throws. The
            // exception is raised in the caller of goToStep before any transaction is scheduled.
            case LINK_STEP_NULL:
                throw new IllegalArgumentException("not implements null");

            case LINK_SUCCESS:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewSuccess() : new FragEasyLinkSuccess();

            case LINK_FAILED:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewFailed() : new FragEasyLinkFailed();

            case LINK_DIRECT_FAILED:
                return new FragEasyLinkNewDirectFailed();

            case LINK_DIRECT_SUCCESS:
                return new FragEasyLinkNewDirectSuccess();

            // On the new UI, retry and failure share one screen class.
            case LINK_RETRY:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewFailed() : new FragEasyLinkRetry();

            case LINK_DEVICES_SEARCH:
                return GlobalConstant.newUiEnabled ? new FragEasyLinkNewSearchDevices() : new FragEasyLinkSearchDevices();

            case LINK_USER_CANCEL:
                return new FragEasyLinkCancel();

            case LINK_DEVICE_DROP_MODE:
                return new FragEasySelectSpeaker();

            case LINK_ZIP_CODE:
                return new FragEasySpeakerEnterZip();

            // The language screen takes its device from WAApplication.instance.selectedDevice,
            // which setCurrentDevice keeps current. It also receives the container id as its type,
            // and it is switched into setup mode.
            case LINK_ALEXA_LANGUAGE:
                FragAmazonLanguageChoose fragLanguage = new FragAmazonLanguageChoose();
                DataInfo languageInfo = new DataInfo();
                languageInfo.deviceItem = WAApplication.instance.selectedDevice;
                languageInfo.type = R.id.vlink_add_frame;
                fragLanguage.setDataInfo(languageInfo);
                fragLanguage.setEasyLinkMode(true);
                return fragLanguage;

            case LINK_SPEAKER_COMPATIBLE:
                return new FragEasyLinkSpeakerCompatible();

            case LINK_2P4G:
                return new FragEasyLink2P4G();

            case LINK_NOWIFI:
                return new FragEasyLinkNoWifi();

            case LINK_NETWORK_CONFIG:
                // setNeedConnectRouter(true) is applied to every instance created here, before the
                // fragment is attached.
                FragEasyLinkNetWorkConfig frag = new FragEasyLinkNetWorkConfig();
                frag.setNeedConnectRouter(true);
                return frag;

            case LINK_HELP:
                return new FragEasyLinkHelp();

            case LINK_DIRECT_DEVICE_LIST:
                return new FragDirectDeviceList();

            // The Oreo or non-Oreo choice applies only to device selection and almost-done. The
            // failed and research steps always use the Android O classes.
            case LINK_DIRECT_SELECT_DEVICE:
                return shouldUseOreoFlow() ? new FragDirectSelectDevice_Android_O() : new FragDirectSelectDevice();
            case LINK_DIRECT_CHOOSE_NETWORK:
                return new FragDirectChooseNewwork();
            case LINK_DIRECT_ALMOST_DONE:
                return shouldUseOreoFlow() ? new FragDirectAlmostDone_Android_O() : new FragDirectAlmostDone();
            case LINK_DIRECT_CONNECT_FAILED:
                return new FragDirectConnectFailed_Android_O();
            case LINK_DIRECT_RESEARCH:
                return new FragDirectResearch_Android_O();
            case LINK_DIRECT_CONNECT_SUCCESS:
                return new FragDirectConnectSuccess();
            case LINK_DIRECT_NO_DEVICE:
                return new FragDirectNoDevice();

            case LINK_BAIDU_LOGIN_READY:
                return new FragBaiduLoginReady();
            case LINK_BAIDU_LOGIN_SUCCESS:
                return new FragBaiduLoginSuccess();

            case LINK_BAIDU_DIRECT_SELECT_MODE:
                return new FragBaiduDirectSelectMode();

            case LINK_BAIDU_DIRECT_READY:
                return new FragBaiduDirectReady();

            case LINK_BAIDU_DIRECT_CHOOSE_NETWORK:
                return new FragBaiduDirectChooseNetwork();
            case LINK_BAIDU_DIRECT_CONFIGURATION:
                return new FragBaiduDirectConfiguration();
            case LINK_BAIDU_DIRECT_SUCCESS:
                return new FragBaiduDirectSuccess();
            case LINK_BAIDU_DIRECT_FAILED:
                return new FragBaiduDirectFailed();
            // All STEPLINK values without a case, such as the LINK_YZ_ and LINK_NEW_ steps, come
            // here and get no screen.
            default:
                return null;
        }
    }

    /**
     * Example: with legacyDirectLinkSupported false, the result is always true. With it true, the
     * result is true on API 26 (Android O) and above, and false on API 25 and below.
     */
    private boolean shouldUseOreoFlow() {
        return !GlobalConstant.legacyDirectLinkSupported || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The local variable keeps a strong reference throughout, so get() returns the instance just
     * created, never null.
     */
    private FragEasyLinkConfig createEasyLinkConfig() {
        FragEasyLinkConfig fragmentEasyLinkConfig = new FragEasyLinkConfig();
        WeakReference<FragEasyLinkConfig> weakReference = new WeakReference<>(fragmentEasyLinkConfig);
        fragmentEasyLinkConfig = weakReference.get();
        return fragmentEasyLinkConfig;
    }

    /**
     * Lists every step a caller can request. Only some of the values have a case in
     * buildFragmentForStep. For the rest, goToStep only updates isDeviceSettingStep.
     */
    public enum STEPLINK {
        LINK_ZIP_CODE("choose language of Alexa"),
        LINK_ALEXA_LANGUAGE("choose language of Alexa"),
        LINK_YZ_STEP1("input pwd"),
        LINK_YZ_STEP2("show wps"),
        LINK_YZ_STEP3("link right now"),
        LINK_YZ_STEP4("link failed and retry"),
        LINK_YZ_OK("link successful"),
        LINK_YZ_OK_THEN_DEVICES_STATUS("link ok then access devices status"),
        LINK_YZ_RETRY("link retry"),
        LINK_YZ_FAILED("link failed"),
        LINK_YZ_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_YZ_DEVICES_SETTING("device setting"),
        LINK_YZ_SET_CONNECT_NETWORK("setting connect network"),
        LINK_STEP_WPS("show wps"),
        LINK_POWER_NOTICE("power notice"),
        LINK_DEVICE_MODE("device mode"),
        LINK_DEVICE_DROP_MODE("device mode"),
        LINK_INPUT_PWD("input pwd"),
        LINK_STEP_DEVICE_CONFIG("link config stop"),
        LINK_STEP_NULL("link failed and retry"),
        LINK_SUCCESS("link successful"),
        LINK_RETRY("link retry"),
        LINK_FAILED("link failed"),
        LINK_DIRECT_FAILED("link direct failed"),
        LINK_DIRECT_SUCCESS("link direct success"),
        LINK_DEVICES_SEARCH("device search for 2 seconds"),

        LINK_DEVICES_SELECT_MODE("fabriq select device mode"),
        LINK_DEVICES_ADDED("fabriq device added"),
        LINK_DEVICES_ADD_STEP1("fabriq device add step1"),
        LINK_DEVICES_ADD_STEP2("fabriq device add step2"),
        LINK_DEVICES_ADD_STEP3("fabriq device add step3"),
        LINK_ALEXA_1("fabriq alexa step 1"),
        LINK_ALEXA_2("fabriq alexa step 2"),
        LINK_ALEXA_3("fabriq alexa step 3"),
        LINK_ALEXA_4("fabriq alexa step 4"),
        LINK_DEVICES_HELP("fabriq link help"),

        LINK_DEVICES_SETTING("device setting"),
        LINK_SET_CONNECT_NETWORK("setting connect network"),
        LINK_SPEAKER_COMPATIBLE("device compatible"),
        LINK_2P4G("2.4G"),
        LINK_USER_CANCEL("link user cancel"),
        LINK_NOWIFI("please open wifi"),
        LINK_NETWORK_CONFIG("network config"),
        LINK_HELP("help"),

        LINK_NEW_STEP_PWD("input password"),
        LINK_NEW_STEP_WPS("show wps"),
        LINK_NEW_STEP_DEVICE_CONFIG("link config stop"),
        LINK_NEW_STEP_NULL("link failed and retry"),
        LINK_NEW_SUCCESS("link successful"),
        LINK_NEW_RETRY("link retry"),
        LINK_NEW_FAILED("link failed"),
        LINK_NEW_DEVICES_SEARCH("device search for 2 seconds"),
        LINK_NEW_DEVICES_SETTING("device setting"),
        LINK_NEW_SET_CONNECT_NETWORK("setting connect network"),
        LINK_DIRECT_DEVICE_LIST("direct device list"),
        LINK_DIRECT_SELECT_DEVICE("direct select your device"),
        LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
        LINK_DIRECT_ALMOST_DONE("direct almost done"),
        LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
        LINK_DIRECT_RESEARCH("direct research"),
        LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),
        LINK_DIRECT_NO_DEVICE("direct no device"),

        LINK_BAIDU_DIRECT_SELECT_MODE("select the mode of pair"),
        LINK_BAIDU_DIRECT_READY("ready to direct for baidu"),
        LINK_BAIDU_DIRECT_CHOOSE_NETWORK("select device for Baidu"),
        LINK_BAIDU_DIRECT_CONFIGURATION("connect for Baidu"),
        LINK_BAIDU_DIRECT_SUCCESS("connect failed for Baidu"),
        LINK_BAIDU_DIRECT_FAILED("connect success for Baidu"),

        LINK_BAIDU_LOGIN_READY("login in Baidu"),
        LINK_BAIDU_LOGIN_SUCCESS("login success for Baidu");

        private String stepLabel;

        private STEPLINK(String stepStr) {
            this.stepLabel = stepStr;
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities that sit above an existing
     * MusicContentPagersActivity in the task and brings that one to the front. The override sets
     * no enter animation and uses push_right_out for the exit.
     */
    public void openMusicContent() {
        Intent intent = new Intent(this, MusicContentPagersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, R.anim.push_right_out);
    }


    /**
     * Guards against registering wifiReceiver twice on the same instance.
     */
    private boolean isReceiverRegistered = false;

    /**
     * The actions are app-defined strings, not platform wifi actions. The sender must match them
     * exactly as written, including the double space in the connected action.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                onWifiConnected();
            } else if (action.equals("wifi disconnected")) {
                onWifiDisconnected();
            }
        }
    };

    /**
     * Registered dynamically, so these broadcasts are received only while this activity instance
     * exists.
     */
    private void registerWifiReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            registerReceiver(wifiReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Two different FragEasyLinkBackBase types exist, and the one from the fabriq package is
     * tested first. It receives onPrepare, while the other type receives onStepEnter. Fragments of
     * neither type ignore the event.
     */
    public void onWifiConnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (fragment != null) {
            if (fragment instanceof com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) {
                ((com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) fragment).onPrepare();
            } else if (fragment instanceof FragEasyLinkBackBase) {
                ((FragEasyLinkBackBase) fragment).onStepEnter();
            }
        }
    }

    /**
     * Mirrors onWifiConnected: the fabriq base type gets loadAnimation and the other base type
     * gets onStepExit.
     */
    public void onWifiDisconnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (fragment != null) {
            if (fragment instanceof com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) {
                ((com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) fragment).loadAnimation();
            } else if (fragment instanceof FragEasyLinkBackBase) {
                ((FragEasyLinkBackBase) fragment).onStepExit();
            }
        }
    }

    /**
     * Plain holder that starts empty. This class only stores and returns it.
     */
    private String linkSessionId = "";

    public String getLinkSessionId() {
        return linkSessionId;
    }

    public void setLinkSessionId(String id) {
        this.linkSessionId = id;
    }

    /**
     * Also writes the app-wide selectedDevice. That is the value the language step reads when
     * buildFragmentForStep creates it.
     */
    public void setCurrentDevice(DeviceItem device) {
        this.currentDevice = device;
        WAApplication.instance.selectedDevice = device;
    }

    public DeviceItem getCurrentDevice() {
        return currentDevice;
    }

    /**
     * The translucent-status bit is switched on with OR or off with AND-NOT in the window's flags.
     * setAttributes is needed to apply the changed copy to the window.
     */
    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * isLegacyStatusBar returns false, so only the soft-input branch runs here.
     * SOFT_INPUT_ADJUST_NOTHING stops the layout from resizing or panning when the keyboard opens.
     */
    private void applyWindowStyle() {
        if (!isLegacyStatusBar()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return;
        }
        // Translucent path: the bars are made translucent, and the tint views are colored 0, which
        // is fully transparent ARGB.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatusBar(true);

            SystemBarTintManager tintManager = new SystemBarTintManager(LinkDeviceAddActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(0);
            tintManager.setNavigationBarTintColor(0);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * Gates both applyWindowStyle and translateHeaderMenu. With this returning false, neither
     * takes its status-bar path.
     */
    public static boolean isLegacyStatusBar() {
        return false;
    }

    /**
     * Moves the first two children of v down by the status bar height, so they sit below a
     * translucent bar. This needs v to be a ViewGroup with at least two children whose context is
     * an Activity. With isLegacyStatusBar false it does nothing.
     */
    public static void translateHeaderMenu(View v) {
        if (isLegacyStatusBar()) {
            if (Build.VERSION.SDK_INT >= 19) {
                SystemBarTintManager tintManager = new SystemBarTintManager((Activity) v.getContext());
                final int statusHeight = tintManager.getConfig().getStatusBarHeight();
                ViewHelper.setTranslationY(((ViewGroup) v).getChildAt(0), statusHeight);
                ViewHelper.setTranslationY(((ViewGroup) v).getChildAt(1), statusHeight);
            }
        }
    }

    /**
     * Per-instance flag with a default of false. It is only stored and returned here.
     */
    private boolean skipWifiSetting = false;

    public void setSkipWifiSetting(boolean ignored) {
        skipWifiSetting = ignored;
    }

    public boolean getSkipWifiSetting() {
        return skipWifiSetting;
    }
}
