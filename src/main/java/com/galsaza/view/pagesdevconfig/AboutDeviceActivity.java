/*
 * Shows an information and settings list for the device held in
 * WAApplication.instance.selectedDevice and sends the user's edits back to that device. onCreate
 * builds the views and labels, then refreshDeviceInfo loads a DeviceProperty, through the router
 * for a slave, and buildSettingItems turns it into header and value rows for AboutDeviceAdapter.
 * Each row carries a position code, and itemNames and the click and switch handlers use the same
 * codes. Taps and switches open dialogs for the hotspot password, hidden SSID, language, firmware
 * upgrade, factory restore and silence upgrade window; these call DeviceSettingAction and similar
 * helpers and then refresh the list, open another screen or close this one through
 * exitWithAnimation. A 30-second android.os.CountDownTimer guards a password change, and a nested
 * Timer subclass polls the device after a restore or SSID change before closing.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.ggmm.GGMMAutoPlayAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.adapter.AboutDeviceAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.ReplaceXML_URL;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.SilenceUpgrade.SilenceSharedPreference;
import com.galsaza.utils.SilenceUpgrade.SilenceUpgradeManager;
import com.galsaza.utils.SilenceUpgrade.SilenceUpgradeUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.Util;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgActionSheet;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgDeviceLanguageSetting;
import com.galsaza.view.pagesdevcenter.ChooseLanguageActivity;
import com.galsaza.view.dlg.DlgDevicePwdSettingFullScreen;
import com.galsaza.view.dlg.DlgInputPwd;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModelImpl;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AboutDeviceActivity extends Activity implements ISkinUpdateWisound, IInitView {
    public Context context;
    public Activity activity;
    RelativeLayout contentLayout;
    View headerView;

    Button backButton = null;
    Button moreButton;
    TextView titleView = null;

    ListView listView = null;
    AboutDeviceAdapter adapter = null;
    /**
     * Created on the thread that builds the activity, so the delayed runnables posted to it run on
     * the UI thread; they close the screen 3 seconds after a language change or an empty-password
     * change.
     */
    Handler handler = new Handler();
    /**
     * One dialog instance shared by every old-style restore confirmation; confirmRestore replaces
     * its texts and listener on each call.
     */
    DlgLinkWarning linkWarningDialog;

    private List<DeviceSettingItem> deviceSettingItems;
    private DeviceProperty deviceProperty;
    private DlgDevicePwdSettingFullScreen pwdSettingDialog;

    private int clickedCount = 0;
    private boolean isLoading = false;
    LocalWifiPwd localWifiPwd;
    DlgLoadingProgress loadingProgress;

    /**
     * Set by buildSettingItems from whether the device reports a non-empty silenceOtaTime; it
     * decides the automatic-upgrade switch state and whether the upgrade-time row is added.
     */
    private boolean hasSilenceUpgrade;
    /**
     * True only after the latest property request succeeded. Row taps are ignored while it is
     * false, so a failed refresh disables taps until a later load succeeds, even though the old
     * rows stay on screen.
     */
    private boolean hasProperty = false;


    /**
     * Row labels keyed by position code; filled once in initViews before the first list build, and
     * read by buildSettingItems for each row's value.
     */
    HashMap<Byte, String> itemNames = new HashMap<>();

    /**
     * Application Resources set in initViews; applyTheme and showLanguageSheet read colours from
     * it, so both need initViews to have run.
     */
    private Resources resources = null;

    /**
     * Local-time bounds of the silence upgrade window taken from the last loaded silenceOtaTime.
     * They are kept across refreshes, and setSilenceUpgrade saves them when the switch is turned
     * off.
     */
    private String silenceStartTime = "";
    private String silenceEndTime = "";
    private String otherInfo = "";

    /**
     * Read by AboutDeviceActivityDialogListener, which dismisses it when it is showing.
     */
    MessageDialog messageDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.act_about_device);

        // initViews must come first. It creates the adapter and views that bindListeners and the
        // theming in initData use, fills itemNames and starts the first property request, whose
        // result arrives later on the UI thread.
        this.initViews();
        this.bindListeners();
        this.initData();
        // Pushed here and removed again by exitWithAnimation through finishActivity.
        WAActivityManager.getInstance().pushActivity(this);

        // Any component can force a reload by broadcasting UPDATE_DEVICE_PROPERTIES locally;
        // onDestroy undoes this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps each row position code to its display label, and buildSettingItems looks labels up by
     * the same byte keys. A new row therefore needs a key here and a matching position value.
     * Codes 1, 4, 5 and 12 get fixed English labels; the rest come from the skin's string
     * resources.
     */
    private void fillItemNames(Map<Byte, String> hm) {
        String autoUpgrade = SkinResourcesUtils.resolveString("devicelist_Automatic_Upgrade");
        String upgradeTime = SkinResourcesUtils.resolveString("devicelist_Upgrade_Time_Selection");
        String speakerName = SkinResourcesUtils.resolveString("devicelist_Speaker_Name");
        String firmwareVersion = SkinResourcesUtils.resolveString("devicelist_Firmware_Version");
        String hardwareVersion = SkinResourcesUtils.resolveString("devicelist_Hardware_Version");
        String ip = SkinResourcesUtils.resolveString("devicelist_Ethernet_IP");
        String audioPromptsLanguage = SkinResourcesUtils.resolveString("devicelist_Audio_Prompts_Language");
        String wifiPassword = SkinResourcesUtils.resolveString("devicelist_Wi_Fi_password");
        String addPasswordProtection = SkinResourcesUtils.resolveString("devicelist_Add_Password_Protection");
        String restoreFactorySettings = SkinResourcesUtils.resolveString("devicelist_Restore_Factory_Settings");
        String wiFiStatus = SkinResourcesUtils.resolveString("devicelist_Wi_Fi_Status");
        String personalHotspot = SkinResourcesUtils.resolveString("devicelist_Personal_Hotspot");
        String needhiddenSSID = SkinResourcesUtils.resolveString("devicelist_Need_Hide_SSID");
        SkinResourcesUtils.resolveString("devicelist_ZipCode");
        String releaseDate = SkinResourcesUtils.resolveString("devicelist_Build_Date");
        String wifiStrength = SkinResourcesUtils.resolveString("devicelist_Wi_Fi_Strength");
        String autoPlay = SkinResourcesUtils.resolveString("devicelist_Networked_automatic_playback");

        hm.put((byte) 0, speakerName);
        hm.put((byte) 13, wifiStrength);
        hm.put((byte) 3, firmwareVersion);
        hm.put((byte) 2, hardwareVersion);
        hm.put((byte) 6, ip);
        hm.put((byte) 9, audioPromptsLanguage);
        hm.put((byte) 5, "IP");
        hm.put((byte) 10, wifiPassword);
        hm.put((byte) 21, addPasswordProtection);
        hm.put((byte) 11, restoreFactorySettings);
        hm.put((byte) 8, wiFiStatus);
        hm.put((byte) 1, "SSID");
        hm.put((byte) 15, personalHotspot);
        hm.put((byte) 14, needhiddenSSID);
        hm.put((byte) 4, "UUID");
        hm.put((byte) 7, releaseDate);
        hm.put((byte) 12, "MAC");
        hm.put((byte) 18, autoPlay);

        // Keys 19 and 20 exist only when silence upgrade is supported, the same flag under which
        // buildSettingItems adds those rows.
        if (GlobalConstant.supportSilenceUpgrade) {
            hm.put((byte) 19, autoUpgrade);
            hm.put((byte) 20, upgradeTime);
        }
    }

    /**
     * Starts an asynchronous property load behind a loading indicator that times out after 30
     * seconds. Both callbacks hide the indicator, and only success rebuilds the list.
     */
    private void refreshDeviceInfo() {
        DeviceItem curDevice = WAApplication.instance.selectedDevice;
        WAApplication.instance.showLoadingWithTimeout(this, 30 * 1000L, null);
        // A device whose pendingSlave equals "slave" is queried through its router, with itself
        // passed as the second argument. Any other device, including a null one, is queried
        // directly.
        if (curDevice != null && !StringUtils.isEmpty(curDevice.pendingSlave) && curDevice.pendingSlave.equals("slave")) {
            DeviceItem routerDevice = WAUpnpDeviceManager.getInstance().getDevice(curDevice.router);
            requestDeviceProperty(routerDevice, curDevice);
        } else {
            requestDeviceProperty(curDevice, null);
        }
    }

    /**
     * The success callback stores the property in this activity and on the selected device, sets
     * hasProperty and rebuilds the rows; the error callback clears hasProperty and only hides the
     * loading indicator.
     */
    private void requestDeviceProperty(DeviceItem curDevice, DeviceItem masterDevice) {
        DeviceSettingAction.getDeviceProperty(curDevice, masterDevice, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String msg, final DeviceProperty p) {
                // Moves to the UI thread because the result writes fields that the click handlers
                // read and feeds the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasProperty = true;
                        deviceProperty = p;
                        // Has to run before buildSettingItems, which reads the selected device's
                        // own deviceProperty (psk, languageFlags, isBackup) as well as its
                        // parameter.
                        WAApplication.instance.selectedDevice.deviceProperty = p;
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);

                        if (GlobalConstant.disableWifiPasswordClick) {
                            buildSettingItems(deviceProperty);
                        } else {
                            buildSettingItems(deviceProperty);
                        }
                    }
                });
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                // The previous rows stay visible, but hasProperty now blocks taps on them.
                hasProperty = false;
                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
            }
        });
    }

    /**
     * Maps a dBm reading to 0..100 with integer maths. -50 and above gives 100, -80..-51 rises
     * from 24, -90..-81 rises from 0, and anything lower gives 0. For example, -65 gives
     * 15*26/10+24 = 63, -80 gives 24 and -85 gives 5*26/10 = 13. A non-numeric string throws
     * NumberFormatException, which the catch in buildSettingItems handles.
     */
    private int rssiToPercent(String srcRssi) {
        int rssi = Integer.parseInt(srcRssi);
        int wifiSignal = 0;
        if (rssi >= -50)
            wifiSignal = 100;
        else if (rssi >= -80)
            wifiSignal = (rssi + 80) * 26 / 10 + 24;
        else if (rssi >= -90)
            wifiSignal = (rssi + 90) * 26 / 10;
        return wifiSignal;
    }

    /**
     * Rebuilds the whole row list from a property and hands it to the adapter. Rows sit under
     * header rows with position -1: upgrade, Wi-Fi status, hotspot and other information. Every
     * other row's position is both its itemNames key and the code the tap and switch handlers
     * switch on; value holds the label and defaultValue the shown setting. Many rows are left out
     * or hidden when the selected device is a slave.
     */
    private void buildSettingItems(DeviceProperty deviceProperty) {
        try {

            // A null property leaves the adapter's current rows untouched.
            if (deviceProperty == null) {
                return;
            }

            String wifiStatus = SkinResourcesUtils.resolveString("devicelist_Wi_Fi_Status");
            String personalHotspot = SkinResourcesUtils.resolveString("devicelist_Hotspot_Status");
            // This local otherInfo shadows the field of the same name: the header below uses this
            // local, while row 17 reads the field through this.otherInfo.
            String otherInfo = SkinResourcesUtils.resolveString("devicelist_Other_Information");

            deviceSettingItems = new ArrayList<>();

            DeviceItem device = WAApplication.instance.selectedDevice;
            String taskName;
            DeviceSettingItem headerModel;

            //Firmware upgrade
            if (GlobalConstant.supportSilenceUpgrade && !device.pendingSlave.equals("slave")) {
                if (!StringUtils.isEmpty(deviceProperty.silenceOtaTime)) {
                    hasSilenceUpgrade = true;
                } else {
                    hasSilenceUpgrade = false;
                }

                taskName = SkinResourcesUtils.resolveString("devicelist_Upgrade");
                headerModel = new DeviceSettingItem();
                headerModel.position = -1;
                headerModel.value = taskName;
                headerModel.visible = true;
                headerModel.selected = true;
                deviceSettingItems.add(headerModel);

                DeviceSettingItem itemAutoUpgrade = new DeviceSettingItem();
                itemAutoUpgrade.position = 19;
                itemAutoUpgrade.viewType = 0;
                itemAutoUpgrade.visible = true;
                // The automatic-upgrade switch state travels in defaultValue: "1" when the device
                // reports a silence OTA window, otherwise "0".
                if (hasSilenceUpgrade) {
                    itemAutoUpgrade.defaultValue = "1";
                } else {
                    itemAutoUpgrade.defaultValue = "0";
                }
                itemAutoUpgrade.value = itemNames.get((byte) 19);
                deviceSettingItems.add(itemAutoUpgrade);

                if (hasSilenceUpgrade) {
                    // silenceOtaTime is split on "-", and each part present is converted from UTC
                    // to local time. An end that converts to "00:00" is shown as "24:00", so a
                    // window from "22:00" to "00:00" reads "22:00-24:00". Without a "-", only the
                    // start time is shown.
                    String[] times = deviceProperty.silenceOtaTime.split("-");
                    silenceStartTime = SilenceUpgradeUtil.utcToLocalTime(times[0]);
                    if (times.length > 1) {
                        silenceEndTime = SilenceUpgradeUtil.utcToLocalTime(times[1]);
                        if (silenceEndTime.equals("00:00")) {
                            silenceEndTime = "24:00";
                        }
                    }

                    DeviceSettingItem itemSilenceUpgrade = new DeviceSettingItem();
                    itemSilenceUpgrade.position = 20;
                    if (times.length > 1) {
                        itemSilenceUpgrade.defaultValue = silenceStartTime + "-" + silenceEndTime;
                    } else {
                        itemSilenceUpgrade.defaultValue = silenceStartTime;
                    }
                    itemSilenceUpgrade.value = itemNames.get((byte) 20);
                    itemSilenceUpgrade.selected = true;
                    itemSilenceUpgrade.visible = true;
                    itemSilenceUpgrade.viewType = 1;
                    deviceSettingItems.add(itemSilenceUpgrade);
                }
            }


            //wifi information
            taskName = wifiStatus;
            headerModel = new DeviceSettingItem();
            headerModel.position = -1;
            headerModel.value = taskName;
            headerModel.visible = true;
            headerModel.selected = true;
            deviceSettingItems.add(headerModel);

            if (deviceProperty.extendedSsid != null) {
                DeviceSettingItem itemModel = new DeviceSettingItem();
                itemModel.position = 8;
                // The default is extendedSsid (decoded from hex by DeviceProperty). A slave shows
                // its router's SSID name instead, when the router is known.
                itemModel.defaultValue = deviceProperty.extendedSsid;

                if (device != null && device.pendingSlave.equals("slave")) {
                    DeviceItem routerItem = WAUpnpDeviceManager.getInstance().getDevice(device.router);
                    if (routerItem != null) {
                        itemModel.defaultValue = routerItem.ssidName;
                    }
                }

                itemModel.value = itemNames.get((byte) 8);
                itemModel.selected = true;
                itemModel.visible = true;
                deviceSettingItems.add(itemModel);
            }

            // The signal row is added with visible set to false; its value is the rssiToPercent
            // result plus "%", for example "63%".
            if (deviceProperty.rssi != null && !StringUtils.isEmpty(deviceProperty.rssi)) {
                DeviceSettingItem itemRssi = new DeviceSettingItem();
                itemRssi.position = 13;
                itemRssi.value = itemNames.get((byte) 13);
                itemRssi.selected = true;
                itemRssi.visible = false;
                itemRssi.defaultValue = rssiToPercent(deviceProperty.rssi) + "%";
                deviceSettingItems.add(itemRssi);
            }

            // The IP row (code 5) takes its address from the DeviceItem rather than from the
            // loaded property.
            if (device.ip != null) {
                DeviceSettingItem itemModel = new DeviceSettingItem();
                itemModel.position = 5;
                itemModel.defaultValue = device.ip;
                itemModel.value = itemNames.get((byte) 5);
                itemModel.selected = true;
                itemModel.visible = true;
                deviceSettingItems.add(itemModel);
            }

            if (deviceProperty.macAddress != null && deviceProperty.macAddress.length() > 0) {
                DeviceSettingItem macItem = new DeviceSettingItem();
                macItem.position = 12;
                macItem.defaultValue = deviceProperty.macAddress;
                macItem.value = itemNames.get((byte) 12);
                macItem.selected = true;
                macItem.visible = true;
                deviceSettingItems.add(macItem);
            }


            //personal hotspot
            headerModel = new DeviceSettingItem();
            headerModel.position = -1;
            headerModel.value = personalHotspot;
            headerModel.visible = true;
            headerModel.selected = true;
            deviceSettingItems.add(headerModel);

            // The SSID row (code 1) shows the device's ssidName. For a slave it is still added,
            // with visible false. Otherwise viewType 1 is used when ssidEditable is set. A tap on
            // this row reaches showAliasEditor, which does nothing unless ssidEditable is set.
            if (deviceProperty.ssid != null) {
                DeviceSettingItem itemModel = new DeviceSettingItem();
                itemModel.selected = true;
                // The slave test here uses endsWith, so any pendingSlave ending in "slave" counts,
                // unlike the equals checks elsewhere in this method.
                if (device.pendingSlave.endsWith("slave")) {
                    itemModel.viewType = 0;
                    itemModel.visible = false;
                } else {
                    if (GlobalConstant.ssidEditable) {
                        itemModel.viewType = 1;
                    } else {
                        itemModel.viewType = 0;
                    }
                    itemModel.visible = true;
                }

                itemModel.position = 1;
                itemModel.defaultValue = device.ssidName;
                itemModel.value = itemNames.get((byte) 1);
                deviceSettingItems.add(itemModel);
            }

            // At most one hotspot row is added. It is the personal-hotspot row (code 15) when the
            // device reports an ssidStrategy, otherwise the hide-SSID row (code 14) when
            // hiddenSsid is present. For a slave neither is added, because the add call sits only
            // in the non-slave branch.
            if (!TextUtils.isEmpty(deviceProperty.ssidStrategy)) {
                DeviceSettingItem itemModel = new DeviceSettingItem();
                itemModel.selected = true;
                if (device.pendingSlave.endsWith("slave")) {
                    itemModel.viewType = 0;
                    itemModel.visible = false;
                } else {
                    itemModel.defaultValue = deviceProperty.ssidStrategy;
                    itemModel.viewType = 0;
                    itemModel.visible = true;
                    itemModel.position = 15;
                    itemModel.value = itemNames.get((byte) 15);
                    deviceSettingItems.add(itemModel);
                }
            } else if (deviceProperty.hiddenSsid != null) {
                DeviceSettingItem itemModel = new DeviceSettingItem();
                itemModel.selected = true;
                if (device.pendingSlave.endsWith("slave")) {
                    itemModel.viewType = 0;
                    itemModel.visible = false;
                } else {
                    if (WAApplication.instance.selectedDevice != null) {
                        itemModel.defaultValue = deviceProperty.hiddenSsid;
                    }
                    itemModel.viewType = 0;
                    itemModel.visible = true;
                    itemModel.position = 14;
                    itemModel.value = itemNames.get((byte) 14);
                    deviceSettingItems.add(itemModel);
                }
            }

            // For a non-slave with a secureMode, the password row depends on the hotspot style.
            // With an ssidStrategy it is row 10, carrying the current psk as defaultValue, the
            // trimmed secureMode as unit, and the SSID and strategy as title and subtitle; the
            // row's switch and tap later pass defaultValue and unit to showPasswordDialog. Without
            // one it is the protection switch row 21, whose value is the raw secureMode.
            if (!device.pendingSlave.equals("slave") && deviceProperty.secureMode != null) {
                if (!TextUtils.isEmpty(deviceProperty.ssidStrategy)) {
                    String tmp = deviceProperty.secureMode.trim();
                    DeviceSettingItem itemModel = new DeviceSettingItem();
                    itemModel.unit = tmp;
                    if (tmp.equals("0")) {
                    }
                    itemModel.value = itemNames.get((byte) 10);
                    itemModel.defaultValue = WAApplication.instance.selectedDevice.deviceProperty.psk;
                    itemModel.viewType = 1;
                    itemModel.position = 10;
                    itemModel.title = WAApplication.instance.selectedDevice.deviceProperty.ssid;
                    itemModel.subtitle = WAApplication.instance.selectedDevice.deviceProperty.ssidStrategy;
                    itemModel.selected = true;
                    itemModel.visible = true;
                    deviceSettingItems.add(itemModel);
                } else {
                    DeviceSettingItem passwordItem = new DeviceSettingItem();
                    passwordItem.value = itemNames.get((byte) 21);
                    passwordItem.position = 21;
                    passwordItem.defaultValue = deviceProperty.secureMode;
                    passwordItem.visible = true;
                    deviceSettingItems.add(passwordItem);
                }
            }

            //other information
            taskName = otherInfo;
            headerModel = new DeviceSettingItem();
            headerModel.position = -1;
            headerModel.value = taskName;
            headerModel.visible = true;
            headerModel.selected = true;
            deviceSettingItems.add(headerModel);

            // The name row (code 0) falls back to the property's ssid when the device name is
            // blank. The name is trimmed only for that test, so the shown value keeps any
            // surrounding spaces.
            if (device.name.trim().length() == 0) {
                DeviceSettingItem aliasItem = new DeviceSettingItem();
                aliasItem.position = 0;
                aliasItem.defaultValue = deviceProperty.ssid;
                aliasItem.value = itemNames.get((byte) 0);
                aliasItem.selected = true;
                aliasItem.visible = true;
                deviceSettingItems.add(aliasItem);
            } else {
                DeviceSettingItem aliasItem = new DeviceSettingItem();
                aliasItem.position = 0;
                aliasItem.defaultValue = device.name;
                aliasItem.value = itemNames.get((byte) 0);
                aliasItem.selected = true;
                aliasItem.visible = true;
                deviceSettingItems.add(aliasItem);
            }

            // The firmware value joins the normalized firmware name and the MCU version with a
            // dot. For example, a normalized "X" with mcuVersion "12" gives "X.12", and an empty
            // MCU version gives just "X". viewType 2 marks the two cases in which a tap on this
            // row shows an upgrade dialog: a device in backup mode or firmware state 1.
            if (deviceProperty.firmware != null) {
                String firmware = FirmwareNameUtils.normalize(deviceProperty.firmware);
                String mcuVersion = deviceProperty.mcuVersion;

                DeviceSettingItem firmwareItem = new DeviceSettingItem();

                if (device.deviceInfoExt.getFirmwareVersion() == 1 || device.deviceProperty.isBackup()) {
                    firmwareItem.viewType = 2;
                } else {
                    firmwareItem.viewType = 0;
                }
                firmwareItem.position = 3;
                firmwareItem.defaultValue = firmware + (StringUtils.isEmpty(mcuVersion) ? "" : "." + mcuVersion);
                firmwareItem.value = itemNames.get((byte) 3);
                firmwareItem.selected = true;
                firmwareItem.visible = true;
                deviceSettingItems.add(firmwareItem);
            }

            if (deviceProperty.release != null) {
                DeviceSettingItem releaseItem = new DeviceSettingItem();
                releaseItem.position = 7;
                releaseItem.defaultValue = deviceProperty.release;
                releaseItem.value = itemNames.get((byte) 7);
                releaseItem.selected = true;
                releaseItem.visible = true;
                deviceSettingItems.add(releaseItem);
            }

            if (deviceProperty.uuid != null) {
                DeviceSettingItem uuidItem = new DeviceSettingItem();
                uuidItem.position = 4;
                uuidItem.defaultValue = deviceProperty.uuid;
                uuidItem.value = itemNames.get((byte) 4);
                uuidItem.selected = true;
                uuidItem.visible = true;
                deviceSettingItems.add(uuidItem);
            }

            // The language row is for non-slaves only. With zero or one language flag set, the
            // value comes from getLanguageText; with several flags it is the language string
            // uppercased. When the sheet picker is used and at most one flag is set, viewType
            // becomes 0, which matches showLanguageSheet opening nothing in that case.
            // hideLanguageItem keeps the row out of the list entirely.
            if (!device.pendingSlave.equals("slave") && deviceProperty.language != null) {
                DeviceSettingItem languageItem = new DeviceSettingItem();
                languageItem.position = 9;

                if (isSingleBitFlag(device.deviceProperty.languageFlags)) {
                    languageItem.defaultValue = getLanguageText(device);
                } else {
                    languageItem.defaultValue = deviceProperty.language.toUpperCase();
                }

                LogsUtil.logVerbose("DEVICE-OPRATION", "\u5f53\u524d\u97f3\u7bb1\u8bed\u8a00\uff1a" + languageItem.defaultValue);

                languageItem.value = itemNames.get((byte) 9);
                languageItem.viewType = 1;

                if (GlobalConstant.useLanguageSheet && isSingleBitFlag(device.deviceProperty.languageFlags)) {
                    languageItem.viewType = 0;
                }

                if (GlobalConstant.hideLanguageItem) {
                    languageItem.selected = false;
                } else {
                    languageItem.selected = true;
                }

                if (languageItem.selected) {
                    languageItem.visible = true;
                    deviceSettingItems.add(languageItem);
                }
            }

            if(!device.pendingSlave.equals("slave") && deviceProperty.extraInfo != null) {
                DeviceSettingItem audioItem = new DeviceSettingItem();
                audioItem.position = 17;
                audioItem.defaultValue = this.otherInfo;
                audioItem.value = itemNames.get((byte) 17);
                audioItem.selected = true;
                audioItem.visible = true;
                audioItem.viewType = 1;
            }

            // The factory-restore row (code 11) uses the same condition as the password rows, a
            // non-slave with a secureMode, and shows an empty value.
            if (!device.pendingSlave.equals("slave") && deviceProperty.secureMode != null) {
                DeviceSettingItem restoreItem = new DeviceSettingItem();
                restoreItem.position = 11;
                restoreItem.defaultValue = "";
                restoreItem.viewType = 1;
                restoreItem.value = itemNames.get((byte) 11);
                restoreItem.selected = true;
                restoreItem.visible = true;
                deviceSettingItems.add(restoreItem);
            }
            // setItems replaces the adapter's list, so each successful build redraws the full set
            // of rows.
            adapter.setItems(deviceSettingItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and builds the adapter, then starts the first data load. fillItemNames must
     * run before refreshDeviceInfo so the labels exist when the rows are built.
     */
    public void initViews() {
        this.resources = WAApplication.instance.getResources();

        linkWarningDialog = new DlgLinkWarning(this);
        contentLayout = (RelativeLayout) this.findViewById(R.id.vcontent);
        headerView = this.findViewById(R.id.vheader);
        backButton = (Button) this.findViewById(R.id.vback);
        moreButton = (Button) this.findViewById(R.id.vmore);
        titleView = (TextView) this.findViewById(R.id.vtitle);
        listView = (ListView) this.findViewById(R.id.vlist);
        // INVISIBLE hides the more button but keeps its space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
        initHeaderExtras();

        titleView.setText(SkinResourcesUtils.resolveString("devicelist_Speaker_Info").toUpperCase());
        // The adapter is given the application context, not this activity.
        adapter = new AboutDeviceAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        // The progress dialog can be closed neither by the back key nor by a tap outside it.
        loadingProgress = new DlgLoadingProgress(this);
        loadingProgress.setCanceledOnTouchOutside(false);
        loadingProgress.setCancelable(false);

        fillItemNames(itemNames);
        refreshDeviceInfo();
    }

    private void initHeaderExtras() {
    }

    /**
     * Wires the back button, the adapter's switch callbacks and the row taps; it relies on the
     * adapter and views that initViews created.
     */
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutDeviceActivity.this.finish();
                // 0 means no enter animation for the screen behind; this screen slides out to the
                // right.
                AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        // For row 10 the switch opens the full-screen password dialog with the row's psk and unit.
        // For row 21, turning it on asks for a new password and turning it off sends an empty one.
        adapter.setPwdChangeListener(new AboutDeviceAdapter.PwdChangeListener() {
            @Override
            public void onPwdChanged(Switch swi, boolean isChecked, final DeviceSettingItem model) {

                if (model.position == 10) {
                    showPasswordDialog(model.defaultValue, model.unit);
                }
                else if (model.position == 21) {
                    if (isChecked) {
                        showPasswordInput(model);
                    } else {
                        clearPassword();
                    }
                }
            }
        });
        // Toggle for the two hotspot rows. Row 14 flips hiddenSsid between "0" and "1", and any
        // value other than "0" becomes "0". Row 15 turns ssidStrategy "0" into "2" and any other
        // value into "0", so "2" becomes "0". Any other row resends the current hiddenSsid.
        adapter.setHiddenSsidChangeListener(new AboutDeviceAdapter.OnHiddenSSIDChangeListener() {
            @Override
            public void onHiddenSsidChanged(Switch swi, boolean isChecked, DeviceSettingItem model) {
                DeviceItem device = WAApplication.instance.selectedDevice;
                String isHide;

                if (model.position == 14) {
                    if (device.deviceProperty.hiddenSsid.equals("0")) {
                        isHide = "1";
                    } else {
                        isHide = "0";
                    }
                } else if (model.position == 15) {

                    if (device.deviceProperty.ssidStrategy.equals("0")) {
                        isHide = "2";
                    } else {
                        isHide = "0";
                    }
                } else {
                    isHide = device.deviceProperty.hiddenSsid;
                }

                // The new value is sent at once, except in the new UI style when the device has no
                // psk; in that case nothing is sent here.
                if (!AppConfig.newUiStyle || !StringUtils.isEmpty(WAApplication.instance.selectedDevice.deviceProperty.psk)) {
                    setHotspot(isHide, false);
                    String tipString = isHide.equals("0") ? SkinResourcesUtils.resolveString("devicelist_The_speaker_s_SSID_is_not_hidden") : SkinResourcesUtils.resolveString("devicelist_The_speaker_s_SSID_is_hidden");
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, tipString);
                }

                if (model.position == 14) {

                } else if (model.position == 15) {
                    // Making the personal hotspot visible (new value "0" for row 15) while the
                    // device has no psk opens the password dialog. In the new UI style, that
                    // dialog's success, error and timeout paths then call setHotspot("0", true),
                    // which applies the change and closes the screen.
                    if (isHide.equalsIgnoreCase("0")) {
                        if (device.deviceProperty.psk.isEmpty()) {
                            showPasswordDialog(model.defaultValue, model.unit);
                        }
                    }
                }
            }
        });

        // Unchecking cancels the silence upgrade window; checking starts one or asks for one, as
        // handled by setSilenceUpgrade.
        adapter.setSilenceUpgradeChangeListener(new AboutDeviceAdapter.OnSilenceUpgradeChangeListener() {
            @Override
            public void onSilenceUpgradeChanged(CheckBox swi, boolean isChecked, DeviceSettingItem model) {
                setSilenceUpgrade(isChecked);
            }
        });

        // Sends the auto-play setting as "1" or "0" to the selected device's IP with no callback,
        // and does nothing when no device is selected.
        adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DeviceItem device = WAApplication.instance.selectedDevice;
                if (device != null) {
                    String playStatus = isChecked ? "1" : "0";
                    GGMMAutoPlayAction.setAutoPlay(device.ip, playStatus, null);
                }
            }
        });

        // Row taps do nothing until a property load has succeeded. The index i counts header rows
        // too, so it maps straight into adapter.getItems(); headers have position -1 and match no
        // case.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (hasProperty) {
                    DeviceSettingItem model = adapter.getItems().get(i);

                    switch (model.position) {
                        case 10:
                            // With disableWifiPasswordClick set, tapping the row does nothing, and
                            // the password can only be changed through the row's switch callback.
                            if(!GlobalConstant.disableWifiPasswordClick) {
                                showPasswordDialog(model.defaultValue, model.unit);
                            }
                            break;
                        case 1:
                            showAliasEditor(model);
                            break;
                        case 9:
                            showLanguageDialog(model.defaultValue.toString());
                            break;
                        // The backup check uses a fresh DeviceItem looked up by UUID in the UPnP
                        // manager. If that device is missing or not in backup mode, the normal
                        // update flow runs on the selected device instead.
                        case 3: {
                            DeviceItem cd = WAApplication.instance.selectedDevice;
                            DeviceItem cd2 = WAUpnpDeviceManager.getInstance().getDevice(cd.uuid);
                            boolean isStarted = checkFirmwareUpgrade(cd2);
                            if (!isStarted) {
                                startFirmwareUpdate(cd);
                            }
                            break;
                        }
                        case 11:
                            confirmRestore();
                            break;
                        case 17:
                            initListExtras();
                            break;
                        case 20:
                            openSilenceUpgradeFragment();
                            break;
                    }
                }
            }
        });
    }

    private void initListExtras() {
    }

    /**
     * Sends the hide-SSID or hotspot value to the device and reloads properties on either outcome.
     * With isBreakdown true, the screen also closes, but only after a successful reply.
     */
    void setHotspot(String isHide, final boolean isBreakdown) {
        LogsUtil.logVerbose("APP-UI", "\u8bbe\u7f6e\u70ed\u70b9\uff1a" + isHide);
        Util.setHideSsid(WAApplication.instance.selectedDevice.ip, isHide, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                refreshDeviceInfo();
                if (isBreakdown) {
                    exitWithAnimation();
                }
            }

            @Override
            public void onError2(Exception e) {
                refreshDeviceInfo();
            }
        });
    }

    /**
     * Returns true when it has taken over the tap by showing a backup-mode dialog. It returns
     * false for a null device or one not in backup mode, so the caller can fall back to
     * startFirmwareUpdate. Both dialog styles end in the same BackupmodeController query; the new
     * style runs it from onCancel, the old style from onConfirm.
     */
    public boolean checkFirmwareUpgrade(DeviceItem deviceItem) {
        boolean isStarted = true;
        if (deviceItem != null && deviceItem.deviceProperty.isBackup()) {

            getResources();
            if (AppConfig.newUiStyle) {
                final DeviceItem cd = deviceItem;
                final DlgLinkWarningNew linkWarning = new DlgLinkWarningNew(this);
                linkWarning.hideContentLayout();
                linkWarning.setAliasText(SkinResourcesUtils.resolveString("hint_build_backup_internet_one"));
                linkWarning.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Update"), SkinResourcesUtils.resolveString("devicelist_Not_now"));

                linkWarning.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                    @Override
                    public void onConfirm(Dialog dlg) {
                        dlg.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dlg) {
                        dlg.dismiss();
                        BackupmodeController.startQuery(AboutDeviceActivity.this, cd, new IBackupmodeListener() {
                            @Override
                            public void onResult(boolean isIn) {
                                // The device becomes the selected one in both cases. In backup
                                // mode, firmware checks are stopped, the update URL is replaced
                                // for this device and the upgrade screen opens. Otherwise the AP
                                // connection screen opens with FLAG_ACTIVITY_CLEAR_TOP.
                                if (cd != null) {
                                    if (isIn) {
                                        WAApplication.instance.selectedDevice = cd;
                                        CheckFirmware.stopped = true;
                                        ReplaceXML_URL.replaceUrl(cd);
                                        AboutDeviceActivity.this.startActivity(
                                                new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                                    } else {
                                        WAApplication.instance.selectedDevice = cd;
                                        Intent intent = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });

                    }
                });

                linkWarning.show();
            } else {
                final DeviceItem cd = deviceItem;
                final DlgLinkWarning dialog = new DlgLinkWarning(this);
                clickedCount = 0;
                dialog.setAliasText(SkinResourcesUtils.resolveString("devicelist_Firmware_occurs_error__please_upgrade"));
                dialog.setCancelVisible(true);
                dialog.setConfirmVisible(true);
                dialog.setListener(new DlgLinkWarning.ILinkWarningListener() {
                    @Override
                    public void onConfirm(Dialog dlg) {
                        dlg.dismiss();

                        BackupmodeController.startQuery(AboutDeviceActivity.this, cd, new IBackupmodeListener() {
                            @Override
                            public void onResult(boolean isIn) {
                                // The outcome is handled the same way as in the new-style dialog
                                // above.
                                if (cd != null) {
                                    if (isIn) {
                                        WAApplication.instance.selectedDevice = cd;
                                        CheckFirmware.stopped = true;
                                        ReplaceXML_URL.replaceUrl(cd);
                                        AboutDeviceActivity.this.startActivity(
                                                new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                                    } else {
                                        WAApplication.instance.selectedDevice = cd;
                                        Intent intent = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onCancel(Dialog dlg) {
                        dlg.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            isStarted = false;
        }
        return isStarted;
    }

    /**
     * Runs after initViews because applyTheme recolours views created there.
     */
    public void initData() {
        localWifiPwd = new LocalWifiPwd(this);
        SysVolumeHelper.useMusicVolumeStream(this);
        applyTheme();
    }

    /**
     * Applies the base skin colours to the header, title and content, and tints the back icon with
     * a colour list built from titleTextColor and iconHighlightColor. Every view is null-checked
     * before use.
     */
    private void applySkinColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }

        if (titleView != null) {
            titleView.setTextColor(GlobalUIConfig.titleTextColor);
        }

        if (contentLayout != null) {
            contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        }

        Drawable src = WAApplication.instance.getResources()
                .getDrawable(R.drawable.select_icon_menu_back);
        src = SkinResourcesUtils.wrapDrawable(src);
        ColorStateList iconColor = SkinResourcesUtils.createColorStateList(GlobalUIConfig.titleTextColor, GlobalUIConfig.iconHighlightColor);
        Drawable tinted = SkinResourcesUtils.tintDrawableWithList(src, iconColor);

        if (tinted != null && backButton != null) {
            backButton.setBackground(tinted);
        }
    }

    /**
     * Applies the base skin colours first, then one override set: the custom theme colours, or
     * else the new-UI look with a thin divider and a larger title. The new-UI branch uses
     * listView, titleView and resources without null checks, so it needs initViews to have run.
     */
    public void applyTheme() {
        applySkinColors();
        if (AppConfig.customTheme) {
            if (headerView != null) {
                headerView.setBackgroundColor(GlobalUIConfig.customHeaderBackgroundColor);
            }

            if (contentLayout != null) {
                contentLayout.setBackgroundColor(GlobalUIConfig.customContentBackgroundColor);
            }
        } else if (AppConfig.newUiStyle) {
            listView.setDivider(new ColorDrawable(resources.getColor(R.color.color_10ffffff)));
            listView.setDividerHeight(2);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));

            if (headerView != null) {
                headerView.setBackgroundColor(GlobalUIConfig.newStyleHeaderBackgroundColor);
            }

            if (contentLayout != null) {
                contentLayout.setBackgroundColor(GlobalUIConfig.newStyleContentBackgroundColor);
            }
        }
    }

    /**
     * true restarts the 30-second timeout from its full length. false cancels it and drops the
     * reference; the field is not reassigned anywhere, so after that both calls do nothing for the
     * rest of this activity's life.
     */
    private void setCountdownEnabled(boolean e) {
        if (countDownTimer != null) {
            if (e) {
                this.countDownTimer.cancel();
                this.countDownTimer.start();
            } else {
                this.countDownTimer.cancel();
                this.countDownTimer = null;
            }
        }
    }

    /**
     * Fully qualified because CountDownTimer inside this class names the nested Timer subclass
     * below. It runs for 30 seconds with 1-second ticks that do nothing; only onFinish matters,
     * and it fires only after setCountdownEnabled(true) has started it.
     */
    private android.os.CountDownTimer countDownTimer = new android.os.CountDownTimer(30 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        // Timeout for a password change. It hides loading and closes the password dialog, then
        // either reapplies the visible hotspot and closes the screen (new UI style) or closes the
        // screen at once.
        public void onFinish() {
            LogsUtil.logVerbose("APP-UI", "---AboutDeviceActivity doSetDevicePassword timeout");
            WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
            pwdSettingDialog.dismiss();
            if (AppConfig.newUiStyle) {
                setHotspot("0", true);
            } else {
                exitWithAnimation();
            }
        }
    };


    /**
     * Opens a full-screen dialog for the hotspot password. The SSID is captured now and used as
     * the key for the locally saved password. A valid password is saved locally, the 30-second
     * timeout starts and the password is sent. The reply, an error or the timeout each end by
     * closing the screen, in the new UI style through setHotspot("0", true).
     */
    void showPasswordDialog(String value, String type) {
        final String ssid = WAApplication.instance.selectedDevice.ssidName;

        pwdSettingDialog = new DlgDevicePwdSettingFullScreen(this);
        pwdSettingDialog.setOnPwdSubmitListener(new DlgDevicePwdSettingFullScreen.OnPwdSubmitListener() {
            @Override
            public void onConfirm(final Dialog dialog, final String wpapsk) {
                LogsUtil.logVerbose("APP-UI", "---AboutDeviceActivity doSetDevicePassword onSubmitWPAPSK");
                // InputerChecker decides validity; an invalid entry only shows the password-length
                // message and leaves the dialog open.
                if (InputerChecker.isValidPassword(wpapsk)) {
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Setting____"));
                    localWifiPwd.savePassword(ssid, wpapsk);
                    setCountdownEnabled(true);
                    DeviceSettingAction.setNetworkWithCallback(WAApplication.instance.selectedDevice, wpapsk,new IOkHttpRequestCallback() {
                        @Override
                        public void onSuccess2(Object o) {
                            super.onSuccess2(o);
                            LogsUtil.logVerbose("APP-UI", "---AboutDeviceActivity doSetDevicePassword onSuccess");
                            WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                            dialog.dismiss();
                            adapter.notifyDataSetChanged();
                            // After a successful change, the phone's saved Wi-Fi entry for the
                            // device's SSID is removed.
                            deleteWifiConfig();
                            if (AppConfig.newUiStyle) {
                                setHotspot("0", true);
                            } else {
                                exitWithAnimation();
                            }
                        }

                        @Override
                        public void onError2(Exception e) {
                            LogsUtil.logVerbose("APP-UI", "---AboutDeviceActivity doSetDevicePassword onFailure:" + e.toString());
                            WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                            dialog.dismiss();
                            if (AppConfig.newUiStyle) {
                                setHotspot("0", true);
                            } else {
                                exitWithAnimation();
                            }
                        }
                    });
                } else {
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Password_length_needs_to_be_at_least_8"));
                }
            }

            @Override
            public void onEmptyPassword(Dialog dialog) {
                if (AppConfig.newUiStyle) {
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, SkinResourcesUtils.resolveString("adddevice_Please_enter_the_password"));
                } else {
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Setting____"));
                    localWifiPwd.savePassword(ssid, "");
                    DeviceSettingAction.setNetwork(WAApplication.instance.selectedDevice, "");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                            exitWithAnimation();
                        }
                    }, 3 * 1000);
                    dialog.dismiss();
                }
            }

            @Override
            public void onBack(Dialog dialog) {
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        pwdSettingDialog.show();
        // The dialog window is stretched to the full display width and height after show().
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = pwdSettingDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        pwdSettingDialog.getWindow().setAttributes(lp);

    }

    WifiAdmin wifiAdmin = null;

    /**
     * Removes the phone's saved network named after the selected device's ssidName, creating the
     * WifiAdmin with the application context on first use.
     */
    private void deleteWifiConfig() {
        if (wifiAdmin == null) {
            wifiAdmin = new WifiAdmin(WAApplication.instance);
        }
        LogsUtil.logVerbose("APP-UI", "AboutDev Activity delete wConfig");
        wifiAdmin.removeNetwork(WAApplication.instance.selectedDevice.ssidName);
    }

    /**
     * When deviceInfoExt reports firmware state 1, a dialog offers the device's newVersion; any
     * other state only triggers DeviceSettingAction.startCheck. Both dialog choices mark
     * deviceProperty dirty. The upgrade choice also replaces the update URL, opens
     * DeviceUpgradeActivity and finishes this screen; it is onCancel in the new style and
     * onConfirm in the old one.
     */
    void startFirmwareUpdate(final DeviceItem device) {
        if (device.deviceInfoExt.getFirmwareVersion() == 1) {

            if (AppConfig.newUiStyle) {
                String mcuVersion = device.deviceProperty.mcuVersion;
                String newMcuVersion = device.deviceProperty.mcuVersionNew;

                // The MCU suffix is the new MCU version when it is set and not "0", else the
                // current MCU version under the same test, else nothing. For example,
                // mcuVersionNew "0" with mcuVersion "12" appends ".12" after the normalized
                // newVersion.
                if (!StringUtils.isEmpty(newMcuVersion) && !newMcuVersion.equals("0")) {

                } else {

                    if (!StringUtils.isEmpty(mcuVersion)&&!mcuVersion.equals("0")) {
                        newMcuVersion = mcuVersion;
                    } else {
                        newMcuVersion = "";
                    }
                }

                final DlgLinkWarningNew dialog = new DlgLinkWarningNew(this);
                dialog.hideContentLayout();
                dialog.setAliasText(SkinResourcesUtils.resolveString("devicelist_Find_new_version") + "\n" + FirmwareNameUtils.normalize(WAApplication.instance.selectedDevice.deviceProperty.newVersion) + (!StringUtils.isEmpty(newMcuVersion) ? "." : "") + newMcuVersion);
                dialog.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Update"), SkinResourcesUtils.resolveString("devicelist_Not_now"));
                dialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                    @Override
                    public void onConfirm(Dialog dlg) {
                        dlg.dismiss();
                        WAApplication.instance.selectedDevice.deviceProperty.setDirty(true);
                    }

                    @Override
                    public void onCancel(Dialog dlg) {
                        dlg.dismiss();
                        WAApplication.instance.selectedDevice.deviceProperty.setDirty(true);
                        ReplaceXML_URL.replaceUrl(device);
                        startActivity(
                                new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                        AboutDeviceActivity.this.finish();
                        AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                    }
                });

                dialog.show();
            } else {
                final DlgLinkWarning dlg = new DlgLinkWarning(this);

                dlg.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Not_now"),
                        SkinResourcesUtils.resolveString("devicelist_Upgrade"));
                dlg.setAliasText(SkinResourcesUtils.resolveString("devicelist_Find_new_version") + " "
                        + FirmwareNameUtils.normalize(WAApplication.instance.selectedDevice.deviceProperty.newVersion));
                clickedCount = 0;
                dlg.setListener(new DlgLinkWarning.ILinkWarningListener() {

                    @Override
                    public void onConfirm(Dialog arg0) {
                        dlg.dismiss();
                        WAApplication.instance.selectedDevice.deviceProperty.setDirty(true);
                        ReplaceXML_URL.replaceUrl(device);
                        startActivity(
                                new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                        AboutDeviceActivity.this.finish();
                        AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                    }

                    @Override
                    public void onCancel(Dialog arg0) {
                        dlg.dismiss();
                        WAApplication.instance.selectedDevice.deviceProperty.setDirty(true);
                    }
                });
                dlg.show();
            }
        } else {
            DeviceSettingAction.startCheck(WAApplication.instance.selectedDevice);
        }
    }

    /**
     * Chooses one of three pickers: the action sheet when useLanguageSheet is set, the language
     * screen when the device reports language flags, and otherwise the DlgDeviceLanguageSetting
     * dialog preset to lan.
     */
    void showLanguageDialog(String lan) {
        if (GlobalConstant.useLanguageSheet) {
            showLanguageSheet(lan);
        } else if (WAApplication.instance.selectedDevice != null && WAApplication.instance.selectedDevice.deviceProperty.languageFlags != 0) {
            // The language screen lists the languages the device's flags report; without flags
            // the two-language dialog below is shown.
            ChooseLanguageActivity.currentDevice = WAApplication.instance.selectedDevice.deviceProperty;
            startActivity(new Intent(this, ChooseLanguageActivity.class));
        } else {
            DlgDeviceLanguageSetting dlg = new DlgDeviceLanguageSetting(this);
            dlg.setLanguage(lan);
            dlg.setTitleText(SkinResourcesUtils.resolveString("devicelist_Choose_Language"));
            dlg.setOnLanSubmitListener(new DlgDeviceLanguageSetting.IOnLanSubmitListener() {
                @Override
                public void onCancel(Dialog arg0) {
                    arg0.dismiss();
                }

                @Override
                public void onConfirm(Dialog arg0, String lan) {
                    DeviceSettingAction.setLanguage(WAApplication.instance.selectedDevice, lan);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                            exitWithAnimation();
                        }
                    }, 3 * 1000);
                    arg0.dismiss();

                }
            });
            dlg.show();
        }
    }

    /**
     * Builds an action sheet with one entry for each language the flags report, always in the same
     * order. It returns without showing anything when no device is selected. Picking the language
     * already current (curLan) does nothing; any other entry calls switchLanguage with that
     * entry's code.
     */
    private void showLanguageSheet(final String curLan) {
        DeviceItem cur = WAApplication.instance.selectedDevice;
        if (cur == null) {
            return;
        }

        // The sheet is built before the flag checks below, so an early return simply discards it.
        DlgActionSheet sheet = new DlgActionSheet(this).build().setCancelable(true).setCanceledOnTouchOutside(true);

        String title = AppConfig.newUiStyle
                ? SkinResourcesUtils.resolveString("devicelist_Choose_Language") : SkinResourcesUtils.resolveString("devicelist_Change_the_device_language");
        sheet.setTitle(title);
        sheet.setCancelText(SkinResourcesUtils.resolveString("devicelist_Cancel"));

        int flags = cur.deviceProperty.languageFlags;

        // If we don't have the flags for some reason, don't do anything
        if (flags == 0) {
            return;
        }

        // If the device supports only one language, don't allow
        // the user to select a different one.
        if (isSingleBitFlag(flags)) {
            return;
        }

        // Entries use the theme colour with a custom theme, otherwise the blue text colour
        // resource.
        int color = resources.getColor(R.color.blue_txt_normal);
        if (AppConfig.customTheme) {
            color = GlobalUIConfig.themeColor;
        }

        // MenuBar wraps the language flags, and hasMainFeature with 1, 2, 3, 5, 6, 7 and 8 decides
        // which entries appear.
        MenuBar bar = new MenuBar(flags);
        if (MenuBarConstantsImpl.hasMainFeature(bar, 1)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_Chinese"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("zh_cn")) {
                        switchLanguage("zh_cn");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 2)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_English"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("en_us")) {
                        switchLanguage("en_us");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 3)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_German"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("Ger_de")) {
                        switchLanguage("Ger_de");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 5)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_Spanish"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("spanish")) {
                        switchLanguage("spanish");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 6)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_French"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("french")) {
                        switchLanguage("french");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 7)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_Portuguese"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("portuguese")) {
                        switchLanguage("portuguese");
                    }
                }
            });
        }

        if (MenuBarConstantsImpl.hasMainFeature(bar, 8)) {
            sheet.addItem(SkinResourcesUtils.resolveString("content_Italian"), color, new DlgActionSheet.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int whichButton) {
                    if (curLan == null || !curLan.equals("italian")) {
                        switchLanguage("italian");
                    }
                }
            });
        }

        sheet.show();
    }

    // A value of 0 is treated as a single flag as well.
    private boolean isSingleBitFlag(int value) {
        if (value == 0)
            return true;

        // Compares against each power of two from 1 up to 1<<14. So 4 is true, 6 (two bits) is
        // false, and 1<<15 or anything larger is false.
        for (int i = 0; i < 15; i++) {
            if (value == (1 << i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows loading, sends the language for the selected device and closes the screen after a
     * fixed 3-second wait, whatever the device replies. With no selected device, nothing happens.
     */
    private void switchLanguage(String lan) {
        if (WAApplication.instance.selectedDevice != null) {
            WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString(""));
            DeviceSettingAction.setLanguage(WAApplication.instance.selectedDevice, lan);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                    exitWithAnimation();
                }
            }, 3 * 1000);
        }
    }

    /**
     * The new UI style uses a fresh DlgLinkWarningNew. Otherwise the shared linkWarningDialog is
     * reused, with its texts and listener reset on each call. Only the confirm callback restores.
     */
    void confirmRestore() {
        if(AppConfig.newUiStyle){
            showRestoreDialogNew();
            return;
        }
        linkWarningDialog.setAliasText(SkinResourcesUtils.resolveString("devicelist_Restore_Factory_Settings"));
        linkWarningDialog.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Cancel"), SkinResourcesUtils.resolveString("devicelist_Confirm"));
        linkWarningDialog.setListener(new DlgLinkWarning.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog arg0) {
                arg0.dismiss();
                restoreFactory();
            }

            @Override
            public void onCancel(Dialog arg0) {
                arg0.dismiss();
            }
        });

        linkWarningDialog.show();
    }

    private void showRestoreDialogNew() {
        final DlgLinkWarningNew warningNew = new DlgLinkWarningNew(this);
        warningNew.hideContentLayout();
        warningNew.setAliasText(SkinResourcesUtils.resolveString("devicelist_Restore_Factory_Settings"));
        warningNew.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Cancel"), SkinResourcesUtils.resolveString("content_Confirm"));
        warningNew.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog arg0) {
                // Here the restore request starts before the dialog is dismissed.
                restoreFactory();
                arg0.dismiss();
            }

            @Override
            public void onCancel(Dialog arg0) {
                arg0.dismiss();
            }
        });
        warningNew.show();
    }

    /**
     * Builds a MenuBar from both capability words of the selected device and checks extra feature
     * 17.
     */
    private boolean hasBtTransmitter() {
        int capability = WAApplication.instance.selectedDevice.deviceProperty.capability;
        int capability1 = WAApplication.instance.selectedDevice.deviceProperty.capability1;
        MenuBar bar = new MenuBar(capability, capability1);
        return MenuBarConstantsImpl.hasExtraFeature(bar, 17);
    }

    /* package */final void restoreFactory() {
        // Package-visible so AboutDeviceActivityDialogListener can call it. When the device has a
        // Bluetooth transmitter, its discovery result is cleared and its server stopped first;
        // then a factory reset is requested under a rebooting message. On success the phone's
        // Wi-Fi entry for the device is removed and the polling timer closes the screen about 6
        // seconds later. On failure loading is hidden and the screen stays.
        final String uuid = WAApplication.instance.selectedDevice.uuid;
        DeviceItem cur = WAApplication.instance.selectedDevice;
        if (cur != null) {
            // If Bluetooth Transmitter is available, stop server first.
            if (hasBtTransmitter()) {
                BTDeviceModel btModel = new BTDeviceModelImpl();
                BTStatus status = new BTStatus();
                status.mode = 8;
                btModel.clearBtDiscoveryResult(cur, null, null);
                btModel.stopBtServer(cur, status, null);
            }

            WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("devicelist_Rebooting____"));
            DeviceSettingAction.restoreToDefault(cur,new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object o) {
                    super.onSuccess2(o);
                    deleteWifiConfig();
                    // Each restore starts its own polling timer, which ends by calling
                    // exitWithAnimation.
                    new CountDownTimer(uuid).startPolling();
                }

                @Override
                public void onError2(Exception e) {
                    super.onError2(e);
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                }
            });
        }
    }

    /**
     * Edits the device SSID, and only when ssidEditable is set; an empty entry is rejected with a
     * toast. The trimmed value is sent. Success polls the device and closes the screen after about
     * 6 seconds, while failure closes it at once.
     */
    void showAliasEditor(DeviceSettingItem model) {
        if (GlobalConstant.ssidEditable) {
            DlgAliasEditor aliasEditor = new DlgAliasEditor(this);
            aliasEditor.setTitle(SkinResourcesUtils.resolveString("devicelist_Device_SSID"));
            aliasEditor.setCancelText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
            aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
            aliasEditor.setHint("");
            aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {
                @Override
                public void onAliasConfirmed(Dialog dlg, String alias) {
                    if (StringUtils.isEmpty(alias)) {
                        WAApplication.instance.showToast(AboutDeviceActivity.this, true,
                                SkinResourcesUtils.resolveString("adddevice_Content_is_empty"));
                    } else {
                        DeviceItem curDevice = WAApplication.instance.selectedDevice;
                        final String uuid = curDevice.uuid;
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, true, null);
                        DeviceSettingAction.setSsid(curDevice, alias.trim(), new IOkHttpRequestCallback() {
                            @Override
                            public void onSuccess2(Object o) {
                                super.onSuccess2(o);
                                new CountDownTimer(uuid).startPolling();
                            }

                            @Override
                            public void onError2(Exception e) {
                                super.onError2(e);
                                exitWithAnimation();
                            }
                        });
                    }
                }
            });
            aliasEditor.show();
        }
    }

    /**
     * The common way out. It stops the password timeout for good, hides loading, removes this
     * activity from the WAActivityManager stack it joined in onCreate and finishes with a left
     * slide.
     */
    private void exitWithAnimation() {
        setCountdownEnabled(false);
        WAApplication.instance.showLoading(this, false, null);
        WAActivityManager.getInstance().finishActivity(this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Returns the device's language string, uppercased when the flags hold at most one bit and
     * MenuBar reports one of main features 1, 2, 3, 5, 6, 7 or 8; otherwise the string is returned
     * unchanged. A null item gives null.
     */
    private String getLanguageText(DeviceItem item) {
        if (item == null)
            return null;

        String language = item.deviceProperty.language;
        if (isSingleBitFlag(item.deviceProperty.languageFlags)) {
            MenuBar bar = new MenuBar(item.deviceProperty.languageFlags);
            if (MenuBarConstantsImpl.hasMainFeature(bar, 1)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 2)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 3)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 5)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 6)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 7)) {
                language = language.toUpperCase();
            } else if (MenuBarConstantsImpl.hasMainFeature(bar, 8)) {
                language = language.toUpperCase();
            }
        }
        return language;
    }

    /**
     * Turns the protection row on ahead of time by setting its value to "1"; cancelling or an
     * invalid password sets it back to "0" and redraws the list. A valid password is sent to the
     * device and confirmed with a toast, with no reload. The dialog's controls are styled after
     * show(), and neither back nor an outside tap cancels the dialog.
     */
    private void showPasswordInput(DeviceSettingItem model) {
        model.defaultValue = "1";
        final DeviceSettingItem curModel = model;
        final DlgInputPwd pwdDialog = new DlgInputPwd(this, R.style.CustomDialog);
        pwdDialog.show();
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.setTitleText(SkinResourcesUtils.resolveString("devicelist_Add_Password_Protection"));
        pwdDialog.setCancelText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("devicelist_Cancel")));
        pwdDialog.setConfirmText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("devicelist_Confirm")));
        pwdDialog.setListener(new DlgInputPwd.DlgPwdInputListener() {
            @Override
            public void onCancel() {
                LogsUtil.logVerbose("SettingPwd", "onCancel");
                curModel.defaultValue = "0";
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConfirm(String pwd) {
                LogsUtil.logVerbose("SettingPwd", "onConfirm");
                if (InputerChecker.isValidPassword(pwd)) {
                    DeviceSettingAction.setNetwork(WAApplication.instance.selectedDevice, pwd);
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_The_password_has_reset"));
                } else {
                    curModel.defaultValue = "0";
                    adapter.notifyDataSetChanged();
                }
            }
        });

        pwdDialog.showPwdToggle.setVisibility(View.GONE);
        pwdDialog.confirmButton.getPaint().setFakeBoldText(false);
        pwdDialog.cancelButton.setTextColor(GlobalUIConfig.themeColor);
        pwdDialog.confirmButton.setTextColor(GlobalUIConfig.themeColor);
    }

    /**
     * Sends an empty password to the selected device without a callback and confirms with a toast;
     * the list is not reloaded.
     */
    private void clearPassword() {
        DeviceSettingAction.setNetwork(WAApplication.instance.selectedDevice, "");
        WAApplication.instance.showToast(this, true, SkinResourcesUtils.resolveString("devicelist_The_password_has_closed"));
    }

    /**
     * Turning the switch off saves the current window under the device UUID as start-end, for
     * example "22:00-24:00", so turning it back on can reuse it. It then cancels the silence
     * upgrade and reloads properties whether or not the call succeeds. Turning it on goes to
     * startSilenceUpgrade.
     */
    private void setSilenceUpgrade(boolean silenceUpgrade) {

        if (!silenceUpgrade) {
            SilenceSharedPreference.getInstance().saveLastSilenceUpgradeTime(
                    silenceStartTime + "-" + silenceEndTime, WAApplication.instance.selectedDevice.uuid);

            DeviceItem cd = WAApplication.instance.selectedDevice;

            SilenceUpgradeManager.cancelSilenceUpgrade(cd.ip, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object o) {
                    refreshDeviceInfo();
                    LogsUtil.logVerbose("APP-UI", "cancel silence upgrade successful");
                }

                @Override
                public void onError2(Exception e) {
                    refreshDeviceInfo();
                    LogsUtil.logVerbose("APP-UI", "cancel silence upgrade failde");
                }
            });
        } else {
            startSilenceUpgrade();
        }
    }

    /**
     * Reuses the last window saved for this UUID. With none saved, or when the device rejects the
     * window, the window picker screen opens instead. Success reloads properties so the switch and
     * time row match the device.
     */
    private void startSilenceUpgrade() {

        DeviceItem cd = WAApplication.instance.selectedDevice;

        String silenceUpgradeTime = SilenceSharedPreference.getInstance().getLastSilenceUpgradeTime(cd.uuid);
        if (StringUtils.isEmpty(silenceUpgradeTime)) {
            openSilenceUpgradeFragment();
        } else {

            SilenceUpgradeManager.startSilenceUpgrade(cd.ip, silenceUpgradeTime, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object o) {
                    LogsUtil.logVerbose("APP-UI", "silence upgrade successful");
                    refreshDeviceInfo();
                }

                @Override
                public void onError2(Exception e) {
                    LogsUtil.logVerbose("APP-UI", "silence upgrade failed");
                    openSilenceUpgradeFragment();
                }
            });
        }
    }

    /**
     * Also reached by tapping the upgrade-time row (code 20); it opens ContainerActivity with
     * FRAGMENT_TAG set to the silence upgrade tag.
     */
    private void openSilenceUpgradeFragment() {
        Intent intent = new Intent(AboutDeviceActivity.this, ContainerActivity.class)
                .putExtra("FRAGMENT_TAG", "silence_upgrade_fragment");

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the password timeout before teardown, so onFinish cannot act on a destroyed
        // screen, and unregisters the properties receiver.
        setCountdownEnabled(false);
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * A java.util.Timer that polls the device after a restore or SSID change and then closes the
     * screen. The task runs at once and then every 3 seconds on the Timer's own thread. Ticks 1
     * and 2 ask the registry listener to update the device found by UUID. Tick 3, about 6 seconds
     * in, stops the task, hides loading and calls exitWithAnimation.
     */
    private final class CountDownTimer extends Timer {
        String deviceId;

        public CountDownTimer(String uuid) {
            super();
            deviceId = uuid;
        }

        AtomicInteger tickCount = new AtomicInteger(0);
        final int maxTicks = 3;

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int ticks = tickCount.addAndGet(1);
                    if (ticks >= maxTicks) {
                        // Inside the TimerTask, cancel() resolves to the task's own method, which
                        // stops further runs of this task.
                        cancel();
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        exitWithAnimation();
                    } else {
                        WAApplication.instance.browseRegistryListener.updateDlnaDevice(WAUpnpDeviceManager.getInstance().getDevice(deviceId));
                    }
                }
            }, 0, 3 * 1000);
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it. Each
     * UPDATE_DEVICE_PROPERTIES broadcast reloads the properties, which also shows the 30-second
     * loading indicator again.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_DEVICE_PROPERTIES")) {
                if (listView != null) {
                    refreshDeviceInfo();
                }
            }
        }
    };
}
