/*
 * Main activity with three pages, indexed 0 to 2, supplied to a tab host in the superclass.
 * onCreate registers this activity with three singleton notifiers and onDestroy removes it; update
 * turns their messages into page switches or the device upgrade screen, posting UI work to
 * handler. The Back key pops the fragment back stack first, then moves to page 2, and exits only
 * on a second press within two seconds while page 2 is showing. onResume handles flags set
 * elsewhere: an Alexa close request and an idle timeout that starts a device search and a delayed
 * reset. The static flags isPaused and isFirmwareDialogShown are shared across instances.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloadService;
import com.galsaza.view.pagesdevconfig.DeviceForceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption_FraField;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements IInitView, Observer {

    /**
     * Set false in onResume and true in onPause, so other code can check whether this activity is
     * in the foreground.
     */
    public static boolean isPaused = false;
    /**
     * Once true, later firmware update messages start no further upgrade screen; no code shown
     * here sets it back to false.
     */
    public static boolean isFirmwareDialogShown = false;

    public static Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Passed to onVolumeKeyDown on every key press.
     */
    public static int keyTimeout = 10;
    /**
     * Time in milliseconds of the last Back press on page 2; reset to 0 when the app exits.
     */
    long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WAApplication.loginInProgress = true;
        applyBackground();
        WAActivityManager.getInstance().pushActivity(this);
        // Each of these singletons delivers its messages to update() below.
        AlbumMetadataUpdater.getInstance().addObserver(this);
        MenuRightFragInstaller.getInstance().addObserver(this);
        MenuSlideInstaller.getInstance().addObserver(this);


        Intent it = getIntent();
        // When opened with this extra, its text is shown as a toast and a loading dialog closes
        // one second later; otherwise the firmware download service starts if that feature is
        // enabled.
        if (it != null && it.hasExtra("FROM_GBMAIN_MUSIC")) {
            String devValue = it.getStringExtra("FROM_GBMAIN_MUSIC");
            WAApplication.instance.showToast(this, true, devValue);
            WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("content_Please_wait"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(MusicContentPagersActivity.this, false, "");
                }
            }, 1000);
        } else {
            if (GlobalConstant.appFirmwareUpdateEnabled)
                startService(new Intent(this, FirmwareDownloadService.class));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;
        LinkDeviceAddActivity.isDeviceSettingStep = false;

        ((WAApplication) getApplication()).acquireMulticastLock();

        // for amazon close field
        if (AppConfig.amazonAlexaEnabled == true) {
            // The flag is cleared after use, so one close request opens the left page only once.
            if (FragAmazonAlexaOption_FraField.closeRequested) {
                showLeftPage(true);
                FragAmazonAlexaOption_FraField.closeRequested = false;
            }
        }

        // resetDeviceState clears idleTimeoutReached only 500 ms later, inside its posted
        // runnable.
        if (WAApplication.idleTimeoutReached) {
            showRightPage(true);
            resetDeviceState();
        }

    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initVolumeController() {
        FragMenuContentCT.refreshPlayControl(this);
    }

    /**
     * The observers added in onCreate are removed here.
     */
    @Override
    protected void onDestroy() {
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        MenuRightFragInstaller.getInstance().deleteObserver(this);
        MenuSlideInstaller.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * The indices here are the page numbers that switchToPage and currentPage use in this class.
     */
    @Override
    protected int supplyTabs(List<TabInfo> pGlobalTabs) {
        pGlobalTabs.add(new TabInfo(0, "left_page", FragMenuContentLT.class));
        pGlobalTabs.add(new TabInfo(1, "middle_page", FragMenuContentCT.class));
        pGlobalTabs.add(new TabInfo(2, "right_page", FragMenuContentRT.class));

        return 2;
    }

    public void applyBackground() {

        this.rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        // Each call loads another page of pinyin entries in the background.
        loadPinyinMap();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys get the first chance; when onVolumeKeyDown consumes the event, the method
        // returns true at the end.
        boolean consumed = onVolumeKeyDown(keyCode, keyTimeout, event);

        if (!consumed) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (!FragMenuContentCT.isPanelCollapsed) {
                }

                FragmentManager fm = getSupportFragmentManager();
                // Order of Back handling: a pending back stack entry is popped first, then any
                // page other than 2 switches to page 2, and only on page 2 can Back exit.
                if (fm.getBackStackEntryCount() > 0) {

                    fm.popBackStack();
                    return false;
                } else if (this.currentPage != 2) {
                    showRightPage(false);
                    return false;

                } else {

                    // Example: a press at 10000 ms stores the time and shows the toast; a second
                    // press at 11500 ms (1500 is at most 2000) releases resources and exits, while
                    // one at 12500 ms only stores the new time and shows the toast again.
                    long k = System.currentTimeMillis();
                    if (k - lastBackPressTime <= 2000) {
                        lastBackPressTime = 0;
                        WAApplication.instance.releaseResources();
                        WAApplication.instance.exitApp();
                        return true;
                    } else {
                        lastBackPressTime = k;
                        WAApplication.instance.showToast(this, true,
                                SkinResourcesUtils.resolveString("content_Exit_application__please_press_Back_Key_again"));
                        return true;
                    }

                }

            } else {

                return false;
            }
        }

        return true;

    }

    /**
     * These methods map to the page indices from supplyTabs: left 0, center 1, right 2.
     */
    public void showLeftPage(boolean animated) {
        switchToPage(0);
    }

    public void showCenterPage(boolean animated) {
        switchToPage(1);
    }

    public void showRightPage(boolean animated) {
        switchToPage(2);
    }

    public void showMenuPageAnimated(boolean expanded) {
        FragMenuContentCT.setSlidingPanelExpanded(this, expanded);
    }

    /**
     * With no current device it goes to page 2; with one, it goes there only when the manager no
     * longer holds that device and holds no devices at all.
     */
    @Override
    protected void onDeviceLost() {
        super.onDeviceLost();

        DeviceItem item = WAApplication.instance.currentDevice;
        if (item == null) {
            showRightPage(true);
        } else {
            if (!WAUpnpDeviceManager.getInstance().containsDevice(item) && WAUpnpDeviceManager.getInstance().getDeviceCount() <= 0)
                showRightPage(true);
        }
    }

    /**
     * Pauses wifi scanning and starts a device search, then after 500 ms clears the updating
     * flags, resumes scanning, clears the cache and the idle flag, and announces a device change.
     */
    private void resetDeviceState() {
        WAApplication.wifiScanPaused = true;
        WAApplication app = (WAApplication) getApplication();
        if (app.searchTemplate != null)
            app.searchTemplate.search();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                resetUpnpDevices();
                WAApplication.wifiScanPaused = false;
                // Cleared only after resetUpnpDevices, because that method reads the cache keys.
                WAApplication.stringCache.clear();
                WAApplication.idleTimeoutReached = false;
                MenuRightFragInstaller.getInstance().notifyDeviceAdded();

            }
        }, 500);

    }

    /**
     * Treats each key of stringCache as a device id; keys with no device in the manager are
     * skipped.
     */
    private void resetUpnpDevices() {
        Iterator iterator = WAApplication.stringCache.keySet().iterator();
        while (iterator.hasNext()) {
            String s = (String) iterator.next();
            DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(s);
            if (item != null) {
                item.updating = false;
            }
        }

    }

    public void showMenu() {
        showMenuPageAnimated(true);
    }

    // Shows a load failure toast after 8 seconds unless the current source is TuneIn
    public void checkLoadTimeout() {
        // Each call starts its own Timer, and the task runs on that timer's thread, not the UI
        // thread. No toast appears when there is no current device or no track source, and the
        // "TuneIn" match is a case-sensitive substring test.
        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                DeviceItem item = WAApplication.instance.currentDevice;
                if(item != null) {
                    if(item.deviceInfoExt != null && item.deviceInfoExt.getTrackSource() != null) {
                        if(!item.deviceInfoExt.getTrackSource().contains("TuneIn")) {
                            WAApplication.instance.showToast(MusicContentPagersActivity.this, true, SkinResourcesUtils.resolveString("playview_Load_fail"), Gravity.CENTER);
                        }
                    }
                }
            }
        };
        t.schedule(task, 8000);
    }

    /**
     * Same two-step clearing as FragTabUtils.clearBackStack, but synchronized on this activity and
     * using its own fragment manager.
     */
    public synchronized void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null)
            return;

        while (fm != null && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        while (fm != null && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void loadPinyinMap() {
        new Thread() {
            @Override
            public void run() {
                // Uses the current cache size as the start of the next page: with 120 entries
                // cached the query is queryPinyinPage(120, 420), and the result is merged into the
                // shared cache.
                int len = FragNormalLocalPhoneMusicMain.pinyinCache.size();
                Map<String, String> map = LocalPinyin.queryPinyinPage(len, len+300);
                FragNormalLocalPhoneMusicMain.pinyinCache.putAll(map);
            }
        }.start();

    }

    /**
     * Observers may be notified from any thread, so page switches are posted to handler instead of
     * being run here.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        if (arg1 instanceof MessageAlbumObject) {
            MessageAlbumObject obj = (MessageAlbumObject) arg1;
            if (obj.getType() == MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST) {
                handler.post(new Runnable() {
                    public void run() {
                        switchToPage(2);
                    }
                });
            }
        } else if (arg1 instanceof MessageMenuObject
                && ((MessageMenuObject) arg1).getType() == MessageMenuType.TYPE_CLOSE_MENU) {
            handler.post(new Runnable() {
                public void run() {
                    // A close-menu message changes the page only when page 0 is current.
                    if (currentPage == 0)
                        showCenterPage(true);
                }
            });
        } else if (arg1 instanceof MessageMenuRightFragObject) {
            MessageMenuRightFragObject obj = (MessageMenuRightFragObject) arg1;
            // The action text is compared to "Update Firmware" without regard to case.
            if (obj.getType().action.equalsIgnoreCase("Update Firmware")) {
                LogsUtil.logUi("got MessageMenuRightFragType.Action_Update_Firmware");
                // Opens the upgrade screen at most once, and not after CheckFirmware.stopped is
                // set; the message data is taken as the DeviceItem to upgrade.
                if (!CheckFirmware.stopped && !isFirmwareDialogShown) {
                    isFirmwareDialogShown = true;
                    if (null != handler) {
                        DeviceItem item = (DeviceItem) obj.getData();
                        WAApplication.instance.selectedDevice = item;
                        Intent deviceUpgradeIntent = new Intent(this, DeviceForceUpgradeActivity.class);
                        deviceUpgradeIntent.putExtra("from", "music");
                        startActivity(deviceUpgradeIntent);
                    }
                }
            }
        }
    }
}
