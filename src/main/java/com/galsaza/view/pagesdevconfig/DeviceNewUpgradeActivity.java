/*
 * Runs a firmware upgrade on the current device and shows it as three steps: download, upgrade and
 * reboot. onCreate starts a NanoHTTPD server on port 5000 over the firmware directory. initViews
 * then picks upgradeType and targetModel from the device's properties and starts
 * FirmwareNewUpdater with firmwareUpdateListener; onRetry hands later reports to
 * FirmwareVersionNewChecker with updateStatusListener. Both listeners feed the three bars through
 * handler posts, and on success they start TimeCount, a 130-second countdown, together with
 * TimerThread, which polls the device every 5 seconds until it reports the target version. Every
 * message goes through showWarning, whose dialog exists only after the first onResume; confirming
 * it leaves for AboutDeviceActivity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.action.updatefirmware.FirmwareStatus;
import com.galsaza.action.updatefirmware.FirmwareVersionNewChecker;
import com.galsaza.action.updatefirmware.OnFirmwareUpdateListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.utils.FirmwareUpdateWithApp.NetworkJudge;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DeviceNewUpgradeActivity extends Activity implements IInitView, ContentView {

    /**
     * Root content view: it takes the page background colour and is passed to initPageView.
     */
    View parentView;
    View headerView;
    /**
     * Copied from the device's release property in initViews.
     */
    private String currentRelease = "";
    private Button backButton = null;
    private TextView titleText = null;
    private ImageView backgroundImage = null;
    /**
     * One bar per step (download, upgrade, reboot). Each pairs with a step TextView and a percent
     * or time TextView below.
     */
    private ProgressBar downloadProgressBar = null;
    private ProgressBar upgradeProgressBar = null;
    private ProgressBar rebootProgressBar = null;
    private TextView downloadStepText = null;
    private TextView upgradeStepText = null;
    private TextView rebootStepText = null;
    private TextView downloadPercentText = null;
    private TextView upgradePercentText = null;
    private TextView rebootTimeText = null;
    /**
     * Despite its name, this holds the device's display name: its name, else its ssidName, else
     * "UNKNOWN". It is cleared to "" when no device is selected.
     */
    String firmwareVersion = "";
    /**
     * uuid of the device being upgraded. TimerThread uses it to look the device up again after it
     * reboots.
     */
    String deviceUdn = "";
    private int delayMillis = 2000;
    private DlgLoadingProgress loadingDialog = null;
    private DlgLinkWarning linkWarningDialog = null;
    /**
     * Set once the user confirms the warning dialog. After that, showWarning never shows the
     * dialog again.
     */
    boolean warningConfirmed = false;
    /**
     * Holds a message sent before the dialog exists. Only one is kept, so a later message replaces
     * an earlier one.
     */
    private String pendingWarning = null;
    /**
     * Bytes counted as checked during the download report (status 1). The write report (status 3)
     * subtracts them from downloadSize so they are not counted twice.
     */
    long checkedBytes = 0L;
    /**
     * Fake download percentage advanced by onInstalling, which gets no real figure.
     */
    float simulatedProgress = 0.0F;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread.
     */
    Handler handler = new Handler();
    TimeCount timeCount;
    TimerThread timerThread;
    NanoHTTPD httpServer = null;
    /**
     * Receives the callbacks of FirmwareNewUpdater.startUpdate from initViews. These may arrive
     * off the UI thread, so every screen change goes through showLoading, showWarning or the
     * update methods, which switch threads.
     */
    final OnFirmwareUpdateListener firmwareUpdateListener = new OnFirmwareUpdateListener() {
        @Override
        public void onRetry() {
            // Re-reads the current device and restarts through FirmwareVersionNewChecker. It falls
            // back to the same offline message as initViews when no device is selected.
            DeviceNewUpgradeActivity.this.runOnUiThread(new Runnable() {

                     @Override
                     public void run() {

                         DeviceItem deviceItem = WAApplication.instance.currentDevice;
                         if (deviceItem != null) {
                             DeviceNewUpgradeActivity.this.deviceUdn = deviceItem.uuid;
                             DeviceNewUpgradeActivity.this.firmwareVersion = deviceItem.name;
                             if (DeviceNewUpgradeActivity.this.firmwareVersion.trim().length() == 0) {
                                 DeviceNewUpgradeActivity.this.firmwareVersion = deviceItem.ssidName;
                                 if (DeviceNewUpgradeActivity.this.firmwareVersion.trim().length() == 0) {
                                     DeviceNewUpgradeActivity.this.firmwareVersion = "UNKNOWN";
                                 }
                             }

                              // From here on, progress arrives through updateStatusListener
                              // instead of this listener.
                              FirmwareVersionNewChecker.startUpdate(deviceItem.ip, DeviceNewUpgradeActivity.this.updateStatusListener);

                         } else {
                             DeviceNewUpgradeActivity.this.showLoading(false);
                             DeviceNewUpgradeActivity.this.firmwareVersion = "";
                             String str6 = SkinResourcesUtils.resolveString("Device is offline,please connect");
                             DeviceNewUpgradeActivity.this.showWarning(str6);

                         }
                     }
                 }
            );
        }

        @Override
        public void onStart() {
            LogsUtil.logVerbose("UPGRADE-UI", "update cmd onStart");
            String str2 = SkinResourcesUtils.resolveString("upgrade preparing...");
            WAApplication.instance.showToast(DeviceNewUpgradeActivity.this, true, str2);
        }

        @Override
        public void onStatus(FirmwareStatus status, String text) {
            // status values 0 to 6 are tested in turn; any other value does nothing.
            if (status.status == 0) {
                LogsUtil.logVerbose("UPGRADE-UI", "update cmd unkown");
                return;
            }
            if (status.status == 1) {
                LogsUtil.logVerbose("DeviceUpgradeActivity", "update cmd download start");
                DeviceNewUpgradeActivity.this.showLoading(false);
                // checkedBytes = checkSize * progress / 100. For example, checkSize 2000 and
                // progress 50 give 1000.
                DeviceNewUpgradeActivity.this.checkedBytes = (long)((double)(status.checkSize * status.progress) * 1.0 / 100.0);
                String str4 = SkinResourcesUtils.resolveString("(Downloading)");
                // The download percentage counts downloaded bytes plus the checked share, over
                // totalSize, truncated. For example, downloadSize 3000, checkSize 2000, progress
                // 50 and totalSize 10000 give (3000 + 1000) / 10000 = 40%.
                DeviceNewUpgradeActivity.this.updateDownloadProgress((int)(100.0 * (1.0 * (double)((int)((double)status.downloadSize + (double)(status.checkSize * status.progress) * 1.0 / 100.0)) / (double)status.totalSize)), str4);
                return;

            }
            if (status.status == 2) {
                LogsUtil.logVerbose("UPGRADE-UI", "update cmd download failed");
                String str5 = SkinResourcesUtils.resolveString("devicelist_Download_failed");
                DeviceNewUpgradeActivity.this.showLoading(false);
                // The device is dropped from the device lists before the failure text is shown.
                DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                DeviceNewUpgradeActivity.this.showWarning(str5);
                return;

            }
            if (status.status == 3) {
                LogsUtil.logVerbose("DeviceUpgradeActivity", "update cmd write start");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str9 = SkinResourcesUtils.resolveString("(Upgrading)");
                // Bytes downloaded beyond those already counted as checked, clamped at 0.
                long s2 = status.downloadSize - DeviceNewUpgradeActivity.this.checkedBytes;
                if(s2 <= 0)
                    s2 = 0;

                // Upgrade percentage = (s2 + writeSize) * 100 / totalSize. For example,
                // downloadSize 4000, checkedBytes 1000, writeSize 2000 and totalSize 10000 give
                // (3000 + 2000) * 100 / 10000 = 50%.
                DeviceNewUpgradeActivity.this.updateUpgradeProgress((int)(100L * (s2 + status.writeSize) * 1.0 / (long)status.totalSize), str9);
                return;

            }
            if (status.status == 4) {
                LogsUtil.logVerbose("UPGRADE-UI", "update cmd write finish");
                DeviceNewUpgradeActivity.this.showLoading(false);
                return;

            }
            if (status.status == 5) {
                LogsUtil.logVerbose("UPGRADE-UI", "update cmd write failed");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str12 = SkinResourcesUtils.resolveString("upgrade failure...");
                DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                DeviceNewUpgradeActivity.this.showWarning(str12);
                return;

            }
            // Status 6 fills the upgrade bar and shows the success text in the dialog. Unlike
            // onIdle, it does not start the reboot countdown or the polling thread.
            if (status.status == 6) {
                LogsUtil.logVerbose("UPGRADE-UI", "update cmd complete");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String xx =SkinResourcesUtils.resolveString("content_Success");
                String str13 = "(" + xx + ")";
                DeviceNewUpgradeActivity.this.updateUpgradeProgress(100, str13);
                DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                DeviceNewUpgradeActivity.this.showWarning(str13);
            }
        }
        @Override
        public void onFailure(FirmwareStatus status, String text) {
            LogsUtil.logVerbose("UPGRADE-UI", "update cmd unpdateFailed");
            DeviceNewUpgradeActivity.this.showLoading(false);
            String str3 = SkinResourcesUtils.resolveString("upgrade failure...");
            DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
            DeviceNewUpgradeActivity.this.showWarning(str3);
        }
        @Override
        public void onIdle() {
            LogsUtil.logVerbose("UPGRADE-UI", "update cmd onCompleted");
            DeviceNewUpgradeActivity.this.showLoading(false);
            String str1 =SkinResourcesUtils.resolveString("content_Success");
            String str2 = "(" + str1 + ")";
            DeviceNewUpgradeActivity.this.updateUpgradeProgress(100, str2);
            DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
            // The countdown drives the reboot bar, while the thread watches for the device to
            // return with the new version. Whichever ends first stops the other.
            DeviceNewUpgradeActivity.this.timeCount.start();
            DeviceNewUpgradeActivity.this.timerThread.start();
        }

        @Override
        public void onCancel() {

            LogsUtil.logVerbose("UPGRADE-UI", "update cmd onTimeout");
            DeviceNewUpgradeActivity.this.showLoading(false);
            String str1 = SkinResourcesUtils.resolveString("request timeout...");
            DeviceNewUpgradeActivity.this.showWarning(str1);
        }

        @Override
        public void onFinish() {

            LogsUtil.logVerbose("UPGRADE-UI", "update cmd onStartFailed");
            DeviceNewUpgradeActivity.this.showLoading(false);
            String str1 = SkinResourcesUtils.resolveString("start checking failure , please keep network usable...");
            DeviceNewUpgradeActivity.this.showWarning(str1);
        }
    };
    boolean rebootTimedOut = false;
    private Button moreButton;
    /**
     * Receives the callbacks of FirmwareVersionNewChecker.startUpdate from onRetry. The callback
     * names do not match the step they drive, so each method's body says what it really does.
     */
    final FirmwareVersionNewChecker.OnUpdateStatusListener updateStatusListener =
        new FirmwareVersionNewChecker.OnUpdateStatusListener () {
            final Activity activity = DeviceNewUpgradeActivity.this;

            @Override
            public void onVerifying() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on40");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str1 = SkinResourcesUtils.resolveString("content_Success");
                String str2 = "(" + str1 + ")";
                DeviceNewUpgradeActivity.this.updateDownloadProgress(100, str2);
            }

            @Override
            public void onDownloading(){
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on20");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String s2 = SkinResourcesUtils.resolveString("This is the newest version");
                DeviceNewUpgradeActivity.this.showWarning(s2);
            }

            @Override
            public void onInstalling() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on25");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str2 = SkinResourcesUtils.resolveString("(Downloading)");
                String str4 = str2;
                // no percentage is reported here, so advance in steps of 2 up to 80
                DeviceNewUpgradeActivity.this.simulatedProgress = 2.0F + DeviceNewUpgradeActivity.this.simulatedProgress;

                // For example, after 40 calls the value is 80 and stays there. In this listener
                // the download bar reaches 100 only through onBurning or onVerifying.
                if (DeviceNewUpgradeActivity.this.simulatedProgress > 80.0F)
                    DeviceNewUpgradeActivity.this.simulatedProgress = 80.0F;


                int i1 = (int)DeviceNewUpgradeActivity.this.simulatedProgress;
                DeviceNewUpgradeActivity.this.updateDownloadProgress(i1, str4);
            }

            @Override
            public void onStartFailed() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onStartFailed");
                DeviceNewUpgradeActivity.this.showLoading(false);
                onStatusFailed();
            }

            @Override
            public void onStatusFailed() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on22");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str4 =SkinResourcesUtils.resolveString("devicelist_Download_failed");
                DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                DeviceNewUpgradeActivity.this.showWarning(str4);
            }

            @Override
            public void onPercentStart() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onPercentStart");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String xx = "(Upgrading)";
                String str4 = SkinResourcesUtils.resolveString(xx);
                DeviceNewUpgradeActivity.this.updateUpgradeProgress(0, str4);
            }

            @Override
            public void onPercentFailed() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onPercentFailed");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str4 = SkinResourcesUtils.resolveString("upgrade failure...");
                DeviceNewUpgradeActivity.this.showWarning(str4);
            }

            @Override
            public void onProgress(int status){
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onPercent");
                DeviceNewUpgradeActivity.this.showLoading(false);
                if (status == 100) {
                    String str3 = SkinResourcesUtils.resolveString("content_Success");
                    String s8 = "(" + str3 + ")";
                    int i6 = 100;
                    DeviceNewUpgradeActivity.this.updateUpgradeProgress(i6, s8);
                    DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                    DeviceNewUpgradeActivity.this.timeCount.start();
                    DeviceNewUpgradeActivity.this.timerThread.start();
                    return;
                }
                if (status == -100) {
                    String str2 = SkinResourcesUtils.resolveString("devicelist_Download_failed");
                    DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                    DeviceNewUpgradeActivity.this.showWarning(str2);
                    return;
                }
                String str1 ="(Upgrading)";

                String rr = SkinResourcesUtils.resolveString(str1);


                int h =status;
                DeviceNewUpgradeActivity.this.updateUpgradeProgress(h, rr);
            }

            @Override
            public void onFinished() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onAbortUpgrade");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String str4 = SkinResourcesUtils.resolveString("upgrade failure...");
                DeviceNewUpgradeActivity.this.showWarning(str4);
            }

            @Override
            public void onStart() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd onStart");
                onPreparing();
            }

            @Override
            public void onPreparing() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on10");
            }

            @Override
            public void onBurning() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on32");
                DeviceNewUpgradeActivity.this.showLoading(false);
                String st ="(Downloading)";
                String str2 = SkinResourcesUtils.resolveString(st);
                DeviceNewUpgradeActivity.this.updateDownloadProgress(100, str2);
            }

            @Override
            public void onRebooting() {
                LogsUtil.logVerbose("UPGRADE-UI", "update nocmd on31");
                DeviceNewUpgradeActivity.this.showLoading(false);

                String str9 = SkinResourcesUtils.resolveString("Download firmware with errors,device will restart");
                DeviceNewUpgradeActivity.this.removeDeviceAndRefresh();
                DeviceNewUpgradeActivity.this.showWarning(str9);
            }

        };
    /**
     * Resolved step line with one %s slot, set in initViews and filled with a coloured status on
     * every update.
     */
    String downloadStepTemplate = "";
    String upgradeStepTemplate = "";
    String rebootStepTemplate = "";
    /**
     * Inserted into the reboot step line on each tick; it starts empty.
     */
    String rebootStatusText = "";

    /**
     * Countdown that initViews creates with 130000 ms in total and a 1000 ms tick. Each tick
     * redraws the reboot bar, and the end reports a reboot timeout.
     */
    class TimeCount
        extends CountDownTimer {
        public TimeCount(long paramLong1, long paramLong2) {
            super(paramLong1, paramLong2);

        }

        @Override
        public void onFinish() {
            // rebootTimedOut stops further reboot-bar redraws, and clearing running ends
            // TimerThread's loop after its current sleep.
            DeviceNewUpgradeActivity.this.rebootTimedOut = true;
            DeviceNewUpgradeActivity.this.timerThread.running = false;
            String str2 = SkinResourcesUtils.resolveString("Reboot timeout");
            DeviceNewUpgradeActivity.this.showWarning(str2);
        }

        @Override
        public void onTick(long paramLong) {
            // Whole seconds left: for example, 129400 ms gives 129.
            int rr = Integer.parseInt(String.valueOf(paramLong / 1000L));
            DeviceNewUpgradeActivity.this.updateRebootProgress(rr);
        }
    }

    /**
     * Polling thread for the reboot phase. It runs until running is cleared by TimeCount.onFinish,
     * returnToAboutDevice, or a matching version report.
     */
    class TimerThread
        extends Thread {
        boolean running = true;

        TimerThread() {

        }

        @Override
        public void run() {
            super.run();
            // running is checked once per pass, so stopping can take up to one 5-second sleep.
            while (running) {

                // While the device is rebooting it may be absent. This pass then does nothing but
                // sleep.
                DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(DeviceNewUpgradeActivity.this.deviceUdn);
                if (deviceItem != null) {

                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "isSearching ... deviceItem != null");

                    Device device = DlnaPlayerData.getInstance().findDevice(deviceItem.uuid);
                    if (device != null)
                    {
                        // The query is asynchronous and the loop does not wait for it, so a slow
                        // reply can arrive after the next pass has started.
                        DlnaServiceProvider.fetchRenderingState(device, new IDlnaQueryListener() {

                                    @Override
                                    public void onError(Throwable throwable) {
                                    }

                                    @Override
                                    public void onResult(Map map) {
                                        LogsUtil.logVerbose("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                                        // The "Status" value is a JSON string. It is parsed into a
                                        // new DeviceProperty that replaces the item's old one.
                                        if (map.containsKey("Status")) {
                                            String str = map.get("Status").toString();
                                            DeviceProperty deviceProperty = DeviceProperty.fromJson(str);
                                            deviceItem.deviceProperty = deviceProperty;
                                            LogsUtil.logVerbose("FIRMWARE-UPDATE",
                                                "TimerThread    " + upgradeType + "     "+ deviceItem.ssidName
                                                + "     "+ deviceItem.deviceProperty.versionUpdate+ "     "+ deviceItem.deviceProperty.build
                                                + "         " + deviceItem.deviceProperty.mcuVersion
                                                + "          " + targetVersion
                                                + "          " + deviceItem.deviceProperty.firmware.toLowerCase().replace("wiimu.", "")
                                                + "          " + targetModel);

                                            boolean fimware = false;


                                            // The same prefix is stripped here as when targetModel
                                            // was built in initViews, so equal versions compare
                                            // equal. Types 1 to 4 test firmware, MCU version,
                                            // both, or a release build; initViews only ever sets 1
                                            // or 4.
                                            if(upgradeType==1 && deviceItem.deviceProperty.firmware.toLowerCase().replace("wiimu.", "").equals(targetModel))//固件升级
                                            {
                                                fimware = true;
                                            }


                                            if(upgradeType==2 && deviceItem.deviceProperty.mcuVersion.equals(targetVersion))//mcu升级
                                            {
                                                fimware = true;
                                            }


                                            if(upgradeType==3 && deviceItem.deviceProperty.mcuVersion.equals(targetVersion) && deviceItem.deviceProperty.firmware.toLowerCase().replace("wiimu.", "").equals(targetModel))//同时升级
                                            {
                                                fimware = true;
                                            }
                                            if(upgradeType==4 && deviceItem.deviceProperty.build.equals("release"))//backup->release
                                            {
                                                fimware = true;
                                            }


                                            // On a match: notify the menu, show success, freeze
                                            // the reboot display through rebootTimedOut, end the
                                            // loop, and cancel the countdown so its timeout
                                            // message never appears.
                                            if (fimware) {
                                                LogsUtil.logVerbose("FIRMWARE-UPDATE", "device got: " + fimware);
                                                MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();
                                                String st = SkinResourcesUtils.resolveString("devicelist_Update_successful");
                                                DeviceNewUpgradeActivity.this.showWarning(st);
                                                rebootTimedOut = true;
                                                TimerThread.this.running = false;
                                                timeCount.cancel();

                                            }
                                        }
                                    }

                                });
                    }
                }


                try {

                    // With 5 seconds between passes, the 130-second window allows about 26 polls.
                    Thread.sleep(5000L);
                } catch (InterruptedException paramAnonymousThrowable) {
                    paramAnonymousThrowable.printStackTrace();
                }
            }


        }
    }

    /**
     * Firmware version expected after the upgrade, with the prefix stripped, taken from newVersion
     * in initViews.
     */
    String targetModel = "";
    /**
     * MCU version compared for types 2 and 3; it starts empty.
     */
    String targetVersion = "";
    /**
     * 0 means none chosen, 1 means a firmware update is available, and 4 means the device runs a
     * backup build; 2 and 3 are only tested in TimerThread.
     */
    int upgradeType = 0;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.act_device_new_upgrade);


        // Serves files from firmwareDirectory on port 5000 and logs the local address. On
        // IOException only the trace is printed and httpServer stays null.
        try
        {
            if (this.httpServer == null)
            {
                this.httpServer = new NanoHTTPD(5000, new File(GlobalConstant.firmwareDirectory));
                LogsUtil.logVerbose("DeviceUpgradeActivity", NetworkJudge.getLocalIpAddress(this) + ":5000");


            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }


        // initViews runs before initTheme because the theme colours the views it looks up.
        // initViews also starts the update.
        initViews();
        initListeners();
        initTheme();
        // Registered so returnToAboutDevice can finish this activity and pop back to
        // AboutDeviceActivity.
        WAActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the CheckFirmware flag, then stops the server and drops the reference so it is
        // not stopped twice.
        CheckFirmware.stopped = false;
        if (this.httpServer != null) {
            this.httpServer.stop();
            this.httpServer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The warning dialog is built once, on the first resume. A warning sent earlier, such as
        // from initViews inside onCreate, is held until then and shown here.
        if (this.linkWarningDialog == null) {
            this.linkWarningDialog = new DlgLinkWarning(this);
            this.linkWarningDialog.setTitleText("");
            this.linkWarningDialog.setAliasText("");
            this.linkWarningDialog.setCancelVisible(false);
            this.linkWarningDialog.setConfirmVisible(true);
            this.linkWarningDialog.setConfirmText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
            // Confirm leaves the page and blocks later warnings. Cancel only closes the dialog.
            this.linkWarningDialog.setListener(new DlgLinkWarning.ILinkWarningListener() {
                         @Override
                         public void onConfirm(Dialog dialog) {

                             dialog.dismiss();
                             DeviceNewUpgradeActivity.this.warningConfirmed = true;
                             DeviceNewUpgradeActivity.this.returnToAboutDevice();
                         }

                         @Override
                         public void onCancel(Dialog dialog) {

                             DeviceNewUpgradeActivity.this.linkWarningDialog.cancel();
                             if (dialog != null) {
                                 dialog.dismiss();
                             }
                         }
                     }
                );
        }
        // The pending message is cleared before showWarning so it is shown only once.
        if (this.pendingWarning != null) {
            String msg = this.pendingWarning;
            this.pendingWarning = null;
            showWarning(msg);
        }
    }

    @Override
    public void initPageView(View paramView) {

        // Page setup is delegated to a new ContentViewImpl.
        ContentView contentView = new ContentViewImpl();
        if (contentView != null)
            contentView.initPageView(paramView);

    }

    public void initViews() {
        this.backgroundImage = ((ImageView) findViewById(R.id.vbg));
        this.headerView = findViewById(R.id.vheader);
        this.backButton = ((Button) findViewById(R.id.vback));
        this.titleText = ((TextView) findViewById(R.id.vtitle));
        this.moreButton = ((Button) findViewById(R.id.vmore));
        this.parentView = findViewById(R.id.vparentview);
        this.downloadStepText = ((TextView) findViewById(R.id.vdownload_step));
        this.upgradeStepText = ((TextView) findViewById(R.id.vupgrade_step));
        this.rebootStepText = ((TextView) findViewById(R.id.vreboat_step));
        this.downloadProgressBar = ((ProgressBar) findViewById(R.id.vprogressbar_download));
        this.upgradeProgressBar = ((ProgressBar) findViewById(R.id.vprogressbar_upgrade));
        this.rebootProgressBar = ((ProgressBar) findViewById(R.id.vprogressbar_reboat));
        this.downloadPercentText = ((TextView) findViewById(R.id.vdownload_percent));
        this.upgradePercentText = ((TextView) findViewById(R.id.vupgrade_percent));
        this.rebootTimeText = ((TextView) findViewById(R.id.vreboat_time));
        // The title is upper-cased; the back and more buttons are hidden so the header offers no
        // way out.
        this.titleText.setText(SkinResourcesUtils.resolveString("devicelist_Device_update").toUpperCase());
        this.backButton.setVisibility(View.INVISIBLE);
        this.moreButton.setVisibility(View.INVISIBLE);
        initPageView(this.parentView);
        this.downloadStepTemplate = SkinResourcesUtils.resolveString("1.Download the firmware %s");
        this.upgradeStepTemplate = SkinResourcesUtils.resolveString("2.Firmware upgrade %s");
        this.rebootStepTemplate = SkinResourcesUtils.resolveString("3.Reboot device %s");
        // Created here but started only by a success callback (onIdle or onProgress with 100).
        this.timeCount = new TimeCount(130000L, 1000L);
        this.timerThread = new TimerThread();
        // Status colour: highlight theme uses highlightTextColor, header theme uses accentColor,
        // and otherwise the red resource. The three update methods repeat this rule.
        String doNotStart = AppConfig.highlightTheme ? MixTextImg.toHexColorString(GlobalUIConfig.highlightTextColor)
                         : AppConfig.headerTheme ? MixTextImg.toHexColorString(GlobalUIConfig.accentColor)
                         : MixTextImg.toHexColorString(this.getResources().getColor(R.color.red));


        // Each step starts as "(Not started)" in a coloured font tag placed in the template's %s
        // and rendered by Html.fromHtml.
        this.downloadStepText.setText(Html.fromHtml(String.format(this.downloadStepTemplate, new Object[]{
                     "<font color=" + doNotStart + ">" + SkinResourcesUtils.resolveString("(Not started)") + "</font>"})));
        this.upgradeStepText.setText(Html.fromHtml(String.format(this.upgradeStepTemplate, new Object[]{
                     "<font color=" + doNotStart + ">" + SkinResourcesUtils.resolveString("(Not started)") + "</font>"})));
        this.rebootStepText.setText(Html.fromHtml(String.format(this.rebootStepTemplate, new Object[]{
                     "<font color=" + doNotStart + ">" + SkinResourcesUtils.resolveString("(Not started)") + "</font>"})));

        // The dialog cannot be dismissed by touch or the back key.
        this.loadingDialog = new DlgLoadingProgress(this);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setCancelable(false);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        if (deviceItem != null) {
            this.currentRelease = deviceItem.deviceProperty.release;

            // The custom port is the default, and a backup build turns it off below.
            FirmwareNewUpdater.useCustomPort = true;

            // A device with both an available update and a backup build ends with type 4, because
            // the backup check runs second.
            if (deviceItem.deviceProperty.hasVersionUpdate()) {
                this.upgradeType = 1 ;
                this.targetModel = deviceItem.deviceProperty.newVersion.toLowerCase().replace("wiimu.", "");

            }
            if (deviceItem.deviceProperty.build.equals("backup") ) {
                this.upgradeType = 4 ;
                FirmwareNewUpdater.useCustomPort = false;
            }

            LogsUtil.logVerbose("FIRMWARE-UPDATE","upgradeType = "+upgradeType);

            this.deviceUdn = deviceItem.uuid;
            this.firmwareVersion = deviceItem.name;
            if (this.firmwareVersion.trim().length() == 0) {
                this.firmwareVersion = deviceItem.ssidName;
                if (this.firmwareVersion.trim().length() == 0) {
                    this.firmwareVersion = "UNKNOWN";
                }
            }
            // The loader shows until the first callback hides it.
            showLoading(true);
            FirmwareNewUpdater.startUpdate(deviceItem.ip, this.firmwareUpdateListener);

            return;
        }

        // No current device: there is no loader or update, only the offline message, which is held
        // until onResume builds the dialog.
        showLoading(false);
        this.firmwareVersion = "";
        String str6 = SkinResourcesUtils.resolveString("Device is offline,please connect");
        showWarning(str6);


    }

    /**
     * Runs on the UI thread. A message is queued if the dialog does not exist yet, and dropped if
     * the dialog is already showing or the user has confirmed.
     */
    private void showWarning(final String msg) {
        this.runOnUiThread(
            new Runnable(){
                @Override
                public void run(){
                    if (DeviceNewUpgradeActivity.this.linkWarningDialog == null) {
                        DeviceNewUpgradeActivity.this.pendingWarning = msg;
                        return;
                    }
                    if (DeviceNewUpgradeActivity.this.linkWarningDialog != null && !DeviceNewUpgradeActivity.this.linkWarningDialog.isShowing()) {
                        if(!DeviceNewUpgradeActivity.this.warningConfirmed){
                            DeviceNewUpgradeActivity.this.linkWarningDialog.setAliasText(msg);
                            DeviceNewUpgradeActivity.this.linkWarningDialog.show();
                        }
                    }
                }
            }

        );
    }

    public void initListeners() {
    }

    public void initTheme() {
        applyThemeColors();
    }

    /**
     * There are three theme branches: header theme, highlight theme (which also colours all step
     * and percent texts), and a default with a tinted back icon and a white page.
     */
    private void applyThemeColors() {
        if (AppConfig.headerTheme) {
            if (this.headerView != null)
                this.headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);

            this.parentView.setBackgroundColor(GlobalUIConfig.contentBgColor);
        }
        else if (AppConfig.highlightTheme) {
            this.parentView.setBackgroundColor(GlobalUIConfig.pageBgColor);
            if (this.headerView != null) {
                this.headerView.setBackgroundColor(GlobalUIConfig.titleBarBgColor);
            }
            this.downloadPercentText.setTextColor(GlobalUIConfig.highlightTextColor);
            this.upgradePercentText.setTextColor(GlobalUIConfig.highlightTextColor);

            this.rebootTimeText.setTextColor(GlobalUIConfig.highlightTextColor);
            this.downloadStepText.setTextColor(GlobalUIConfig.highlightTextColor);
            this.upgradeStepText.setTextColor(GlobalUIConfig.highlightTextColor);
            this.rebootStepText.setTextColor(GlobalUIConfig.highlightTextColor);

        }
        else {
            if (this.headerView != null)
                this.headerView.setBackgroundColor(GlobalUIConfig.headerColor);

            if (this.titleText != null)
                this.titleText.setTextColor(GlobalUIConfig.titleTextColor);

            // The back icon is tinted with a state list: title colour normally, pressed colour
            // when pressed.
            Drawable localDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
            localDrawable = SkinResourcesUtils.tintDrawableWithList(localDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.titleTextColor, GlobalUIConfig.titlePressedColor));

            if ((localDrawable != null) && (this.backButton != null))
                this.backButton.setBackground(localDrawable);

            this.parentView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs on the UI thread. It clears the multicast flag and stops the countdown and polling
     * before leaving, so no reboot message or poll outlives the page.
     */
    private void returnToAboutDevice() {
        this.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    WAApplication.keepMulticastLocked = false;

                    DeviceNewUpgradeActivity.this.timeCount.cancel();
                    DeviceNewUpgradeActivity.this.timerThread.running = false;
                    WAActivityManager.getInstance().finishActivity(DeviceNewUpgradeActivity.this);
                    WAActivityManager.getInstance().popToActivity(AboutDeviceActivity.class);

                }
            }
        );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Home is consumed by returning true; every other key goes to super, which then calls
        // onKeyDown.
        if(event.getKeyCode()==KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Uses the application-wide loader rather than loadingDialog. The wait text is resolved only
     * when showing.
     */
    private void showLoading(final boolean show) {
        this.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if (!show) {
                        WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, false, null);
                        return;
                    }

                    String loadingText = SkinResourcesUtils.resolveString("devicelist_Please_wait");
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, loadingText);
                }
            }
        );
    }

    /**
     * Removes the current device by uuid from the browse registry listener and the device manager,
     * then tells the right menu. It does nothing when no device is selected.
     */
    private void removeDeviceAndRefresh() {
        DeviceItem localDeviceItem = WAApplication.instance.currentDevice;
        if (localDeviceItem != null) {
            String udn = localDeviceItem.uuid;
            WAApplication.browseRegistryListener.removeDeviceByUuid(udn);
            WAUpnpDeviceManager.getInstance().removeDevice(udn);
            MenuRightFragInstaller.getInstance().notifyDeviceRemoved();
        }
    }

    // swallows every key, so the back key cannot leave the page during the upgrade
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        return false;
    }


    /**
     * The bar only moves forward: it accepts 1 to 100 at or above its current value. For example,
     * with the bar at 40, a report of 30 is ignored but the status text is still rewritten.
     */
    private void updateDownloadProgress(final int progress, final String status )
    {
        this.handler.post(new Runnable () {
                @Override
                public void run(){

                    String content = downloadStepTemplate;
                    if (progress > 0 && downloadProgressBar.getProgress() <= progress && progress <= 100) {
                        downloadProgressBar.setProgress(progress);
                        downloadPercentText.setText(progress + "%");
                    }

                    String colorString = AppConfig.highlightTheme ? MixTextImg.toHexColorString(GlobalUIConfig.highlightTextColor)
                             : AppConfig.headerTheme ? MixTextImg.toHexColorString(GlobalUIConfig.accentColor)
                             : MixTextImg.toHexColorString(DeviceNewUpgradeActivity.this.getResources().getColor(R.color.red));
                    // Once the bar is full, the success text replaces whatever status was passed
                    // in.
                    if (downloadProgressBar.getProgress() == 100) {
                        downloadStepText.setText(Html.fromHtml(String.format(content, new Object[]{
                                    "<font color=" + colorString + ">(" + SkinResourcesUtils.resolveString("content_Success") + ")</font>"})));
                        return;
                    }
                    downloadStepText.setText(Html.fromHtml(String.format(content, new Object[]{
                                "<font color=" + colorString + ">" + status + "</font>"})));
                    return;
                }
            }
        );
    }

    /**
     * The status text is always rewritten, and the bar follows the same forward-only rule as the
     * download bar.
     */
    private void updateUpgradeProgress(final int progress, final String status)
    {
        this.handler.post(new Runnable () {
                @Override
                public void run(){

                    String colorString = AppConfig.highlightTheme ? MixTextImg.toHexColorString(GlobalUIConfig.highlightTextColor)
                             : AppConfig.headerTheme ? MixTextImg.toHexColorString(GlobalUIConfig.accentColor)
                             : MixTextImg.toHexColorString(DeviceNewUpgradeActivity.this.getResources().getColor(R.color.red));



                    String content = upgradeStepTemplate;
                    upgradeStepText.setText(Html.fromHtml(String.format(content, new Object[]{
                                "<font color=" + colorString + ">" + status + "</font>"})));

                    if (progress > 0 && upgradeProgressBar.getProgress() <= progress && progress <= 100) {

                        // An accepted upgrade value first forces the download bar to 100, so the
                        // steps never appear out of order.
                        if (downloadProgressBar.getProgress() < 100) {
                            downloadProgressBar.setProgress(100);
                            downloadPercentText.setText("100%");
                        }
                        upgradeProgressBar.setProgress(progress);
                        upgradePercentText.setText(progress + "%");
                    }
                }
            }
        );
    }

    /**
     * Ignored after rebootTimedOut is set, either by timeout or by a detected version match.
     */
    private void updateRebootProgress(final int remaining)
    {
        handler.post(new Runnable () {
                @Override
                public void run(){

                    if (!DeviceNewUpgradeActivity.this.rebootTimedOut) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE", " updateRebootStatus " + remaining);

                        String colorString = AppConfig.highlightTheme ? MixTextImg.toHexColorString(GlobalUIConfig.highlightTextColor)
                                 : AppConfig.headerTheme ? MixTextImg.toHexColorString(GlobalUIConfig.accentColor)
                                 : MixTextImg.toHexColorString(DeviceNewUpgradeActivity.this.getResources().getColor(R.color.red));

                        String content = rebootStepTemplate;

                        rebootStepText.setText(Html.fromHtml(String.format(content, new Object[]{
                                    "<font color=" + colorString + ">" + rebootStatusText + "</font>"})));
                        // Elapsed share of the 130 seconds, rounded. For example, 65 remaining
                        // gives 50, and 129 remaining gives round(0.77) = 1.
                        rebootProgressBar.setProgress(Math.round(100.0F * (float) (130 - remaining) / 130.0F));
                        // Remaining seconds followed by the resolved "S" unit.
                        rebootTimeText.setText(remaining + " " + SkinResourcesUtils.resolveString("S"));
                    }
                }
            }
        );
    }
}
