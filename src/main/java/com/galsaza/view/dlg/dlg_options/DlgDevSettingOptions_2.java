/*
 * Builds and shows a bottom popup of per-device setting options and sends each tapped option to
 * the matching settings screen. The outer class reads option entries from a skin string array,
 * parses each colon-separated entry into an item, and adjusts the item's state by its key and by
 * global flags. Callers can change states through the public setters before showOptions hands the
 * list to the nested popup. The popup drops hidden entries, adds a device-name header and a back
 * footer, and turns list positions into item indexes for the click callback. It also reads and
 * sets the device shutdown timer and runs a local countdown, while the Bluetooth option chains a
 * status query, an optional server start and a history fetch before opening its screen.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.alarm.AlarmDowntimeThread;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.AlarmSettingTimeActivity;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModelImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the option items for one device and the popup that shows them. Items are built once in the
 * constructor and their states are then changed in place by the setters.
 */
public class DlgDevSettingOptions_2
{

    /**
     * Static, so every instance shares it. Each constructor call replaces it, and all the open
     * methods and Bluetooth callbacks start activities from whichever context was set last.
     * Loading and toast calls cast it to Activity, so it must be one.
     */
    private static Context context = null;

    /**
     * Created after loadOptions, so the item list already exists when the popup is first filled.
     */
    public DlgOptions optionsPopup = null;
    /**
     * Holds every parsed item, hidden ones (state 3) included. Filtering happens only when the
     * list is handed to the popup, so a setter can later reveal a hidden item.
     */
    private List<DlgPopupOptionsItemBase> items = new ArrayList<>();
    private String[] optionKeys;
    /**
     * Bound to the looper of the thread that builds this object. The Bluetooth status failure path
     * posts its UI work through it.
     */
    private Handler handler = new Handler();
    private DeviceItem deviceItem;
    /**
     * Set to true only when the rename screen is opened with the global rename-from-option flag
     * on. Nothing in this class sets it back to false.
     */
    public boolean fromOption = false;


    /**
     * deviceItem is assigned before loadOptions because hasBluetoothMenu, called from there, reads
     * the device properties.
     */
    public DlgDevSettingOptions_2(Context context, DeviceItem item)
    {
        this.context = context;
        this.deviceItem = item;
        loadOptions();
        optionsPopup = new DlgOptions(this.context);
    }

    /**
     * Picks the option array for the active theme and parses each entry, skipping entries that
     * yield null. When the device reports the needed feature, it then appends a Bluetooth entry.
     */
    private void loadOptions()
    {
        if (AppConfig.altTheme)
        {
            optionKeys = SkinResourcesUtils.getStringArray("devicemanage_devicehome_setting_zolo");
        }
        else
        {
            optionKeys = SkinResourcesUtils.getStringArray("devicemanage_devicehome_setting");
        }

        // With no entries the method returns before the Bluetooth check, so the popup shows only
        // its header and back footer.
        if (optionKeys == null || optionKeys.length == 0)
            return;

        int n = optionKeys.length;
        for (int i = 0; i < n; i++)
        {
            DlgPopupOptionsItemBase item = parseOptionItem(optionKeys[i]);
            if (item != null)
                items.add(item);
        }

        // The Bluetooth entry is built directly rather than parsed, so applyItemType never changes
        // it. It always lands after the configured entries and starts enabled (state 1).
        if (hasBluetoothMenu())
        {
            DlgPopupOptionsItemBase item = new DlgPopupOptionsItemBase();
            item.title = SkinResourcesUtils.resolveString("devicelist_Bluetooth_Setting");
            item.textColorType = 1;
            item.iconName = "devicemanage_devicehome_010";
            item.key = "bluetooth_speakers_setting";
            items.add(item);
        }
    }

    /**
     * Splits an entry on ':' and maps fields by position: 0 icon name, 1 title resource key
     * (resolved to text), 2 numeric state, 3 action key. Fields after the fourth are ignored. For
     * example, "a:b:1:rename" gives icon "a", the text for "b", state 1 and key "rename".
     */
    private DlgPopupOptionsItemBase parseOptionItem(String s)
    {
        // Empty entries produce no item, and loadOptions skips them.
        if (StringUtils.isEmpty(s))
            return null;

        // entry format: key:title:state:action
        String[] subAry = s.split(":");
        // String.split drops trailing empty fields, so "x::" yields a single element and leaves
        // title, state and key unset.
        if (subAry == null || subAry.length == 0)
            return null;

        DlgPopupOptionsItemBase item = new DlgPopupOptionsItemBase();
        int n = subAry.length;
        for (int i = 0; i < n; i++)
        {
            String sItem = subAry[i];
            if (i == 0)
            {
                item.iconName = sItem;
            }
            else if (1 == i)
            {
                item.title = SkinResourcesUtils.resolveString(sItem);
            }
            else if (2 == i)
            {
                // A non-numeric third field throws NumberFormatException, which escapes the
                // constructor. The parsed number is only a starting value, because applyItemType
                // may overwrite it.
                item.textColorType = Integer.parseInt(sItem);
            }
            else if (3 == i)
            {
                item.key = sItem;
            }
        }

        // The key must be set here, because applyItemType calls equals on it. Each entry therefore
        // needs its fourth field.
        return applyItemType(item);
    }

    /**
     * Forces the starting state for known keys, whatever the array says. Keys not listed keep
     * their parsed state. The checks are independent, but the keys are all distinct, so at most
     * one applies. Several keys start hidden (3) and appear only when a setter enables them later,
     * such as alarm_clock, amazon_alexa_settings and eq_setting.
     */
    private DlgPopupOptionsItemBase applyItemType(DlgPopupOptionsItemBase item)
    {

        if (item.key.equals("rename"))
        {
        }

        if (item.key.equals("setting_color"))
        {
            item.textColorType = 3;
        }

        if (item.key.equals("speaker_info"))
        {
            item.textColorType = 1;
        }


        // The preset entry is hidden or enabled only by the global flag.
        if (item.key.equals("preset_content"))
        {
            if (GlobalConstant.hidePresetContent)
            {
                item.textColorType = 3;
            }
            else
            {
                item.textColorType = 1;
            }
        }

        if (item.key.equals("alarm_clock"))
        {
            item.textColorType = 3;
        }

        if (item.key.equals("setting_time"))
        {
            item.textColorType = 3;
        }

        if (item.key.equals("light_control"))
        {
            item.textColorType = 3;
        }

        if (item.key.equals("sleep_timer"))
        {
            item.textColorType = 1;
        }

        if (item.key.equals("send_us_feedback"))
        {
            item.textColorType = 3;
        }

        // Starts shown but disabled. The click handler returns early for state 2, and this key
        // opens its screen only in state 1.
        if (item.key.equals("bass_treble"))
        {
            item.textColorType = 2;
        }

        if (item.key.equals("wifi_strength"))
        {
            item.textColorType = 1;
        }
        if (item.key.equals("amazon_alexa_settings"))
        {
            item.textColorType = 3;
        }
        if (item.key.equals("eq_setting"))
        {
            item.textColorType = 3;
        }

        // The two test entries are visible only when their global switches are on.
        if (item.key.equals("device_reboot_test"))
        {
            if (GlobalConstant.enableRebootTest)
            {
                item.textColorType = 1;
            }
            else
            {
                item.textColorType = 3;
            }
        }
        if (item.key.equals("device_onoffline_test"))
        {
            if (GlobalConstant.enableOnOfflineTest)
            {
                item.textColorType = 1;
            }
            else
            {
                item.textColorType = 3;
            }
        }
        return item;
    }

    /**
     * The first flag decides whether the entry is available at all, and the second whether it is
     * tappable. States change in place, and the popup sees them only on the next showOptions,
     * because setItems builds a new filtered list each time.
     */
    public void setEqSettingEnabled(boolean able, boolean enable)
    {
        setItemState("eq_setting", able, enable);
    }

    public void setAlexaEnabled(boolean able, boolean enable)
    {
        setItemState("amazon_alexa_settings", able, enable);
    }

    /**
     * With global alarm support off, the entry stays hidden whatever the caller passes.
     */
    public void setAlarmEnabled(boolean able, boolean enable)
    {
        setItemState("alarm_clock", GlobalConstant.supportAlarm && able, enable);
    }

    /**
     * With the global hide flag set, the entry is hidden no matter what the caller passes.
     */
    public void setSleepTimerEnabled(boolean able, boolean enable)
    {
        setItemState("sleep_timer", GlobalConstant.hideSleepTimer ? false : able, enable);
    }

    public void showOptions(View parent)
    {
        showOptionsPopup(parent);
    }

    /**
     * Pushes the current items to the popup (which drops hidden ones), shows it at the bottom
     * centre, and installs a fresh click listener. The listener from an earlier call is replaced.
     */
    protected void showOptionsPopup(View parent)
    {
        optionsPopup.setItems(items);
        optionsPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        optionsPopup.setOnItemClickListener(new DlgOptions.onItemClickListener()
        {
            @Override
            public void onItemClick3(int pos, List<DlgPopupOptionsItemBase> items)
            {
                // pos already has the header offset removed, and items is the popup's filtered
                // list, so the index matches what the user saw.
                DlgPopupOptionsItemBase item = items.get(pos);
                // Taps on disabled entries do nothing, and the popup stays open.
                if (item.textColorType == 2)
                    return;

                switch (item.key)
                {
                    case "rename":
                        openAliasSetting();
                        break;
                    case "setting_color":
                        openColorSetting();
                        break;
                    case "speaker_info":
                        openAboutDevice();
                        break;
                    case "preset_content":
                        openPresetContent();
                        break;
                    case "alarm_clock":
                        openAlarmClock();
                        break;
                    case "setting_time":
                        openAlarmSetting();
                        break;
                    // light_control and send_us_feedback start nothing; they fall through to
                    // closing the popup.
                    case "light_control":
                        break;
                    case "wifi_strength":
                        openWifiStrength();
                        break;
                    case "sleep_timer":
                        openSleepTimer();
                        break;
                    case "send_us_feedback":
                        break;
                    case "bass_treble":
                        if (item.textColorType == 1)
                            openBassTreble();
                        break;
                    case "bluetooth_speakers_setting":
                        // the popup stays open until the Bluetooth history has loaded
                        openBluetoothSpeakers();
                        return;
                    case "amazon_alexa_settings":
                        openAlexaSettings();
                        break;
                    case "eq_setting":
                        openEqualizer();
                        break;
                    case "device_reboot_test":
                        openRebootTest();
                        break;
                    case "device_onoffline_test":
                        openOnOffTest();
                        break;
                    default:
                        break;
                }
                // Every branch except Bluetooth closes the popup right after starting its screen.
                dismissPopup();
            }
        });
    }

    /**
     * Guards against dismissing a popup that is not showing.
     */
    private void dismissPopup()
    {
        if (optionsPopup != null && optionsPopup.isShowing())
            optionsPopup.dismiss();
    }

    // state: 1 = enabled, 2 = shown but disabled, 3 = hidden
    private void setItemState(String action, boolean available, boolean enabled)
    {
        // Scans for the first item whose key matches and changes only that item. No match means no
        // change. Not available wins over enabled. For example, setAlarmEnabled(true, false) with
        // alarm support on gives state 2, and with support off gives state 3.
        if (items != null && items.size() > 0)
        {
            int n = items.size();
            for (int i = 0; i < n; i++)
            {
                DlgPopupOptionsItemBase item = items.get(i);
                if (item.key.equals(action))
                {
                    if (!available)
                    {
                        item.textColorType = 3;
                    }
                    else if (enabled)
                        item.textColorType = 1;
                    else
                        item.textColorType = 2;
                    return;
                }
            }
        }
    }

    /**
     * Builds a MenuBar from the device's capability and stream values and asks whether extra
     * feature 17 is set. The device and its property object must be non-null.
     */
    private boolean hasBluetoothMenu()
    {
        int lan = deviceItem.deviceProperty.capability;
        int multiroom_ver = deviceItem.deviceProperty.streams;
        MenuBar menuBar = new MenuBar(lan, multiroom_ver);
        return MenuBarConstantsImpl.hasExtraFeature(menuBar, 17);
    }

    private void openAlarmClock()
    {
        Intent intent = new Intent(context, AlarmSettingMainActivity.class);
        context.startActivity(intent);
    }

    private void openAlarmSetting()
    {
        Intent intent = new Intent(context, AlarmSettingTimeActivity.class);
        context.startActivity(intent);
    }

    /**
     * With the global flag on, the alias screen receives a "fromOption" extra set to true.
     * Otherwise it is started with no extras.
     */
    private void openAliasSetting()
    {
        if (GlobalConstant.renameFromOption)
        {
            fromOption = true;
            Intent intent = new Intent(context, AliasSettingActivity.class);
            intent.putExtra("fromOption", fromOption);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, AliasSettingActivity.class);
            context.startActivity(intent);
        }
    }

    private void openColorSetting()
    {
        Intent intent = new Intent(context, ChangeColorActivity.class);
        context.startActivity(intent);
    }

    private void openAboutDevice()
    {
        Intent intent = new Intent(context, AboutDeviceActivity.class);
        context.startActivity(intent);
    }

    private void openPresetContent()
    {
        Intent intent = new Intent(context, DeviceContentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a loading indicator and queries the device's Bluetooth status. A stopped or failed
     * server is started first, then the history is fetched in both cases. Every failure hides the
     * loading indicator and shows the same toast. The popup stays open until openBtHistory gets a
     * result.
     */
    public void openBluetoothSpeakers()
    {
        if (deviceItem == null)
        {
            LogsUtil.logVerbose(StringConUtil.logTag, "device item = null");
            WAApplication.instance.showToast((Activity) context, true,
                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
        }
        else
        {
            BTDeviceModel btDeviceModel = new BTDeviceModelImpl();
            WAApplication.instance.showLoading((Activity) context, true,
                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status"));
            btDeviceModel.getBtStatus(deviceItem, (BTDeviceItem) null, new IOnBTCallbackListener()
            {
                @Override
                public void onSuccess(Object obj)
                {
                    // A null result is handled the same way as a failed request.
                    if (obj == null)
                    {
                        LogsUtil.logVerbose(StringConUtil.logTag, "get bt status obj = null");
                        WAApplication.instance.showLoading((Activity) context, false, null);
                        WAApplication.instance.showToast((Activity) context, true,
                                SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                    }
                    else
                    {
                        if (!(obj instanceof BTStatus))
                        {
                            LogsUtil.logVerbose(StringConUtil.logTag, "!(obj instanceof BTStatus)");
                            WAApplication.instance.showLoading((Activity) context, false, null);
                            WAApplication.instance.showToast((Activity) context, true,
                                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                        }
                        else
                        {
                            BTStatus btStatus = (BTStatus) obj;
                            // These three status codes mean the server is not running, so it must
                            // be started before the history can be read.
                            if (BTDeviceUtils.BT_Status.BT_START_FAILED.getCode() == btStatus.startStatus
                                    || BTDeviceUtils.BT_Status.BT_STOP.getCode() == btStatus.startStatus
                                    || BTDeviceUtils.BT_Status.BT_SERVER_FAIL.getCode() == btStatus.startStatus)
                            {
                                startBtServer();
                            }
                            else
                            {
                                // The loading indicator is left on here. openBtHistory hides it
                                // when its own request ends.
                                WAApplication.instance.showToast((Activity) context, true,
                                        SkinResourcesUtils.resolveString("devicelist_Bluetooth_Service_Start"));
                                openBtHistory();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Object obj, final Exception e)
                {
                    // The failure path posts through the handler to the thread that built this
                    // object. The success path calls the UI directly on whatever thread delivers
                    // the callback.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_status onFailure");
                            WAApplication.instance.showLoading((Activity) context, false, null);
                            WAApplication.instance.showToast((Activity) context, true,
                                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                        }
                    });
                }
            });
        }
    }


    /**
     * Asks the device to start its Bluetooth server with a status object whose mode is set to 8
     * and whose other fields keep their defaults. On success it goes on to the history fetch with
     * the loading indicator still shown.
     */
    private void startBtServer()
    {
        BTDeviceModel btDeviceModel = new BTDeviceModelImpl();
        if (deviceItem == null)
        {
            WAApplication.instance.showLoading((Activity) context, false, null);
            LogsUtil.logVerbose(StringConUtil.logTag, "startBTServer deviceitem = null");
            WAApplication.instance.showToast((Activity) context, true,
                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
        }
        else
        {
            BTStatus bts = new BTStatus();
            bts.mode = 8;

            btDeviceModel.startBtServer(deviceItem, bts, new IOnBTCallbackListener()
            {
                @Override
                public void onSuccess(Object obj)
                {
                    LogsUtil.logVerbose(StringConUtil.logTag, "startBTServer start_bt_server onSuccess");
                    openBtHistory();
                }

                @Override
                public void onFailure(Object obj, Exception e)
                {
                    LogsUtil.logVerbose(StringConUtil.logTag, "startBTServer start_bt_server onFailure");
                    WAApplication.instance.showLoading((Activity) context, false, null);
                    WAApplication.instance.showToast((Activity) context, true,
                            SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                }
            });


        }
    }


    /**
     * Fetches the list of known Bluetooth devices and opens the Bluetooth settings screen with a
     * flag telling whether the list is non-empty, plus the list itself. This is the only path in
     * this class that closes the popup after the Bluetooth tap.
     */
    private void openBtHistory()
    {
        BTDeviceModel btDeviceModel = new BTDeviceModelImpl();
        if (deviceItem == null)
        {
            WAApplication.instance.showLoading((Activity) context, false, null);
            LogsUtil.logVerbose(StringConUtil.logTag, "getBTHistory deviceitem = null");
            WAApplication.instance.showToast((Activity) context, true,
                    SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
        }
        else
        {
            btDeviceModel.getBtHistory(deviceItem, (BTDeviceItem) null, new IOnBTCallbackListener()
            {
                @Override
                public void onSuccess(Object obj)
                {
                    // The loading indicator is hidden before either branch, so it never outlives
                    // the history request.
                    WAApplication.instance.showLoading((Activity) context, false, null);
                    if (obj == null)
                    {
                        LogsUtil.logVerbose(StringConUtil.logTag, "getBTHistory get_bt_history onSuccess obj == null");
                        WAApplication.instance.showToast((Activity) context, true,
                                SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                    }
                    else
                    {
                        optionsPopup.dismiss();
                        List list = (List) obj;
                        boolean hasList = false;
                        // An empty list still opens the screen, with the flag false.
                        if (list != null && list.size() > 0)
                            hasList = true;

                        Intent intent = new Intent(context, BTSpeakersSettingActivity.class);
                        intent.putExtra("bt history", hasList);
                        intent.putExtra("bt history array", (Serializable) list);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Object obj, Exception e)
                {
                    WAApplication.instance.showLoading((Activity) context, false, null);
                    LogsUtil.logVerbose(StringConUtil.logTag, "getBTHistory get_bt_history onFailure");
                    WAApplication.instance.showToast((Activity) context, true,
                            SkinResourcesUtils.resolveString("devicelist_Getting_Bluetooth_status_failed"));
                }
            });
        }
    }

    private void openWifiStrength()
    {
        Intent intent = new Intent(context, WiFiStrengthActivity.class);
        context.startActivity(intent);
    }

    private void openBassTreble()
    {
        Intent intent = new Intent(context, BassTrebleActivity.class);
        context.startActivity(intent);
    }

    private void openSleepTimer()
    {
        Intent intent = new Intent(context, ShutdownDeviceActivity.class);
        context.startActivity(intent);

    }

    /**
     * Passes the device IP and project to the Alexa screen. Nothing happens when no device is set.
     */
    private void openAlexaSettings()
    {
        DeviceItem selDevice = deviceItem;
        if (selDevice != null)
        {
            Intent intent = new Intent(context, AlexaSettingsActivity.class);
            intent.putExtra("ip", selDevice.ip);
            intent.putExtra("project", selDevice.deviceProperty.project);
            context.startActivity(intent);
        }
    }

    /**
     * ContainerActivity picks the fragment to show from the FRAGMENT_TAG extra. The reboot and
     * on/off test methods and the equalizer method differ only in that tag.
     */
    private void openRebootTest()
    {
        DeviceItem selDevice = deviceItem;
        if (selDevice != null)
        {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "device_reboot_unit_test");
            context.startActivity(intent);
        }
    }

    private void openOnOffTest()
    {
        DeviceItem selDevice = deviceItem;
        if (selDevice != null)
        {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "device_onoff_unit_test");
            context.startActivity(intent);
        }
    }

    private void openEqualizer()
    {
        DeviceItem selDevice = deviceItem;
        if (selDevice != null)
        {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "equalizer_setting");
            context.startActivity(intent);
        }
    }

    // Device management main option dialog

    public static class DlgOptions extends PopupWindow implements ISkinUpdateWisound, Observer
    {
        /**
         * Loading and toast calls cast this context to Activity, so the popup must be built from
         * one.
         */
        private Context context = null;
        private View contentView = null;
        private ListView listView = null;
        private View cancelView = null;
        private View deviceNameView = null;

        /**
         * Bound to the looper of the thread that builds the popup. Every view update coming from
         * device callbacks and the countdown is posted through it.
         */
        protected Handler handler = new Handler();
        /**
         * Holds at most one local countdown. Any earlier one is cancelled before a new one is
         * created.
         */
        private TimeCount timeCount = null;

        /**
         * The content view must be set and initViews must run before setupListeners, which uses
         * the list view created there. Size, focus, background and animation are applied
         * afterwards, and the alternate theme replaces the white background.
         */
        public DlgOptions(Context context)
        {
            super(context);

            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);
            this.setContentView(contentView);

            initViews();
            setupListeners();

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touches outside the popup do not close it. Being focusable, it takes key input while
            // shown.
            this.setOutsideTouchable(false);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            this.setAnimationStyle(R.style.dlg_favorite_anim_style);

            if (AppConfig.altTheme)
            {
                this.setBackgroundDrawable(new ColorDrawable(GlobalUIConfig.dialogBackgroundColor));
            }
        }

        /**
         * Each time the popup opens, it queries the device's shutdown timer again so the countdown
         * matches the device.
         */
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y)
        {
            super.showAtLocation(parent, gravity, x, y);
            refreshShutdownTimer();
        }


        /**
         * Stops the downtime thread, if one is set, before closing the window.
         */
        @Override
        public void dismiss()
        {
            cancelCountdown();
            super.dismiss();
        }

        /**
         * Uses the application's selected device, not the outer class's device item. It runs only
         * when low feature flag 22 is set and the device is not a pending slave. It fetches the
         * remaining seconds, shows them in the adapter's shutdown row and starts a local countdown
         * from that value. For example, "125" shows "02:05" and counts down one second at a time.
         */
        private void refreshShutdownTimer()
        {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;

            if (deviceItem != null)
            {
                int lan = deviceItem.deviceProperty.streams;
                int multiroom_ver = deviceItem.deviceProperty.capability;
                int api_ver = deviceItem.deviceProperty.plmSupport;
                MenuBar menuBar = new MenuBar(multiroom_ver, api_ver, lan);

                if (MenuBarConstantsImpl.hasLowFeatureFlag(menuBar, 22) && !deviceItem.pendingSlave.equals("slave"))
                {
                    // The loading indicator is hidden in both callbacks, so it lasts only as long
                    // as the request.
                    WAApplication.instance.showLoading((Activity) context, true,
                            SkinResourcesUtils.resolveString("devicelist_Please_wait"));

                    DeviceSettingAction.getShutdown(deviceItem, new DeviceSettingAction.IDeviceShutdownCallback()
                    {
                        @Override
                        public void onShutdownSuccess(final String result)
                        {
                            WAApplication.instance.showLoading((Activity) context, false, null);

                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        DlgDevSettingOption_2_Adapter adapter = getAdapter();
                                        if (adapter != null)
                                        {
                                            final int remaining;
                                            try
                                            {
                                                // A reply that is not a whole number leaves the
                                                // shutdown row as it was and starts no countdown.
                                                remaining = Integer.parseInt(result.toString());
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                return;
                                            }

                                            final TextView view = adapter.getShutdownTextView();
                                            final Switch shutdownSwitch = adapter.getShutdownSwitch();
                                            final AlarmRangeBar shutdownRangeBar = adapter.getShutdownRangeBar();

                                            // This runnable is queued behind the current one, so
                                            // the countdown below has already been started when
                                            // the text, switch and range bar are updated.
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (view != null)
                                                    {
                                                        // A remaining time of zero or less means no timer is
                                                        // set. The text is cleared and any running countdown
                                                        // is dropped.
                                                        if (remaining <= 0)
                                                        {
                                                            view.setText("");
                                                            if (timeCount != null)
                                                            {
                                                                timeCount.cancel();
                                                                timeCount = null;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            // With a timer running, the bar thumb is reset to
                                                            // index 0 and the switch is turned on, so the row
                                                            // shows the remaining time rather than a preset
                                                            // choice.
                                                            if (shutdownRangeBar != null)
                                                                shutdownRangeBar.setThumbIndices(0);
                                                            view.setText(formatTime((long) remaining));
                                                            if (shutdownSwitch != null)
                                                                shutdownSwitch.setChecked(true);
                                                        }
                                                    }
                                                }
                                            });

                                            if (timeCount != null)
                                            {
                                                timeCount.cancel();
                                                timeCount = null;
                                            }
                                            // Converts seconds to milliseconds with one-second
                                            // ticks. For example, 90 seconds gives a 90000 ms
                                            // countdown, ticking 90 times down to "00:00".
                                            timeCount = new TimeCount(remaining * 1000, 1000);
                                            timeCount.start();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onShutdownError(Throwable error)
                        {
                            WAApplication.instance.showLoading((Activity) context, false, null);
                        }
                    });
                }
            }
        }


        /**
         * cancelCountdown cancels this thread when the popup is dismissed.
         */
        AlarmDowntimeThread downtimeThread;
        /**
         * Writes the tick text into the shutdown row on the handler's thread. A tick of "00:00"
         * clears the row rather than showing zero.
         */
        AlarmDowntimeThread.OnAlarmDowntime cdtListener = new AlarmDowntimeThread.OnAlarmDowntime()
        {
            @Override
            public void onTick(long millisUntilFinished, String s, long fulltime)
            {
                DlgDevSettingOption_2_Adapter adapter = getAdapter();
                if (adapter != null)
                {
                    final String text = s;
                    final TextView view = adapter.getShutdownTextView();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (view != null)
                            {
                                if (text.equals("00:00"))
                                    view.setText("");
                                else
                                    view.setText(text);
                            }
                        }
                    });

                }

            }
        };

        /**
         * Converts the chosen minutes to seconds and sends them to the selected device as its
         * shutdown timer. On success it updates the shutdown row and restarts the local countdown;
         * on error it shows a toast. For example, 30 minutes sends 1800 and shows "30:00", and 90
         * minutes sends 5400 and shows "01:30:00".
         */
        private void setShutdownTimer(final int minutes)
        {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null)
            {
                WAApplication.instance.showLoading((Activity) context, true,
                        SkinResourcesUtils.resolveString("devicelist_Please_wait"));

                if (handler != null)
                {

                    // Hides the loading indicator after 15 seconds even if the device never
                    // answers. The callbacks below may hide it sooner.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            WAApplication.instance.showLoading((Activity) context, false, null);
                        }
                    }, 15000);


                    final int seconds = minutes * 60;
                    DeviceSettingAction.setShutdown(deviceItem, seconds, new DeviceSettingAction.IDeviceShutdownCallback()
                    {
                        @Override
                        public void onShutdownSuccess(String result)
                        {
                            // The "ok" check is case-insensitive and affects only logging. The
                            // view is updated the same way whatever the reply says.
                            if (result.toLowerCase().contains("ok"))
                            {
                                LogsUtil.logUi("set timer makeDeviceShutdownAt = " + seconds);
                            }

                            if (handler == null)
                            {
                                WAApplication.instance.showLoading((Activity) context, false, null);
                            }
                            else
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        WAApplication.instance.showLoading((Activity) context, false, null);

                                        DlgDevSettingOption_2_Adapter adapter = getAdapter();
                                        if (adapter != null)
                                        {
                                            final TextView view = adapter.getShutdownTextView();
                                            final Switch shutdownSwitch = adapter.getShutdownSwitch();
                                            final AlarmRangeBar shutdownRangeBar = adapter.getShutdownRangeBar();

                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (view != null)
                                                    {
                                                        // Zero seconds clears the timer. The text is
                                                        // emptied, the countdown stops, the thumb is reset,
                                                        // and the early return skips starting a new
                                                        // countdown.
                                                        if (seconds <= 0)
                                                        {
                                                            view.setText("");
                                                            if (timeCount != null)
                                                            {
                                                                timeCount.cancel();
                                                                timeCount = null;
                                                            }
                                                            if (shutdownRangeBar != null)
                                                                shutdownRangeBar.setThumbIndices(0);
                                                            return;
                                                        }
                                                        else
                                                        {
                                                            if (shutdownSwitch != null)
                                                                shutdownSwitch.setChecked(true);
                                                            view.setText(formatTime((long) seconds));
                                                        }
                                                    }
                                                    if (timeCount != null)
                                                    {
                                                        timeCount.cancel();
                                                        timeCount = null;
                                                    }
                                                    // Starts the local countdown from the seconds just
                                                    // sent, since the device reply carries no remaining
                                                    // time.
                                                    timeCount = new TimeCount(seconds * 1000, 1000);
                                                    timeCount.start();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onShutdownError(Throwable error)
                        {
                            // On failure only the loading indicator and a toast change. The
                            // shutdown row keeps its previous state.
                            LogsUtil.logUi("set timer makeDeviceShutdownAt failure = " + seconds);
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        WAApplication.instance.showLoading((Activity) context, false, null);
                                        String str = SkinResourcesUtils.resolveString("devicelist_Set_fail");
                                        WAApplication.instance.showToast((Activity) context, true, str);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        /**
         * 取消倒计时
         */
        private void cancelCountdown()
        {
            // Does nothing when no downtime thread has been set.
            if (downtimeThread != null)
            {
                downtimeThread.cancel();
            }
        }

        /**
         * Builds the list with a device-name header and a back footer around the options adapter.
         * The header and footer are added before setAdapter, so the list wraps the adapter in a
         * HeaderViewListAdapter, which getAdapter unwraps.
         */
        private void initViews()
        {
            listView = (ListView) contentView.findViewById(R.id.vlist);
            cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
            titleView = (TextView) cancelView.findViewById(R.id.vtitle);
            titleView.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("devicelist_BACK")));
            titleView.setEnabled(false);
            titleView.setTextColor(context.getResources().getColor(R.color.black));

            deviceNameView = LayoutInflater.from(context).inflate(R.layout.item_devicename_layout, null);
            TextView name = (TextView) deviceNameView.findViewById(R.id.vname);
            // The device name is read once here, at construction, and is not refreshed when the
            // popup is shown again.
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null)
            {
                name.setText(deviceItem.name);
            }
            else
            {
                name.setText("");
            }

            if (AppConfig.customTheme)
            {
                name.setTextColor(GlobalUIConfig.themeTextColor);
                titleView.setTextColor(GlobalUIConfig.themeTextColor);
            }
            else if (AppConfig.altTheme)
            {
                titleView.setText(SkinResourcesUtils.resolveString("devicelist_BACK").toUpperCase());
                titleView.setTextColor(GlobalUIConfig.footerTextColor);

                name.setTextColor(GlobalUIConfig.headerTextColor);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            }

            // The header is added as not selectable, so taps on it do not reach the item listener.
            // The footer uses the default, so its taps do and are recognised by view identity.
            listView.addHeaderView(deviceNameView, null, false);
            listView.addFooterView(cancelView);

            listView.setAdapter(buildAdapter());
        }

        /**
         * Footer taps close the popup. Other positions have the header count subtracted to get an
         * index into the adapter's items. With one header, position 1 becomes item 0, and the
         * header itself (position 0) gives -1 and is ignored.
         */
        private void setupListeners()
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    DlgDevSettingOption_2_Adapter adapter = getAdapter();
                    if (adapter != null)
                    {
                        if (view == cancelView)
                        {
                            dismiss();
                        }
                        else
                        {
                            // Without a listener, only the back footer reacts to taps.
                            if (itemClickListener != null)
                            {
                                int offset = listView.getHeaderViewsCount();
                                if (position - offset >= 0)
                                    itemClickListener.onItemClick3(position - offset, adapter.getItems());
                            }
                        }
                    }
                }
            });
        }

        /**
         * Copies into a new list only the items whose state is not 3. For example, [rename 1,
         * alarm 3, info 1] becomes [rename, info], so click indexes refer to this filtered list,
         * not the caller's full one.
         */
        public void setItems(List<DlgPopupOptionsItemBase> items)
        {
            List<DlgPopupOptionsItemBase> items2 = new ArrayList<>();
            for (DlgPopupOptionsItemBase item : items)
            {
                if (item.textColorType != 3)
                    items2.add(item);
            }

            updateAdapter(items2);
        }

        /**
         * Creates the options adapter, attaches both shutdown listeners and gives it the labels
         * for the shutdown range bar. The shutdown array needs at least six entries, because its
         * first entry is skipped and the next five are copied.
         */
        private DlgDevSettingOption_2_Adapter buildAdapter()
        {
            DlgDevSettingOption_2_Adapter adapter = new DlgDevSettingOption_2_Adapter(context, listView);
            adapter.setOnRangeBarChangeListener(rangeBarListener);
            adapter.setOnShutDownCheckBoxClickListener(checkBoxListener);

            HashMap<Integer, String> barList = new HashMap<>();
            String[] barTexts = SkinResourcesUtils.getStringArray("devicemanage_devicehome_shutdown");
            String[] barTexts1 = new String[barTexts.length - 1];
            System.arraycopy(barTexts, 1, barTexts1, 0, 5);

            int n = barTexts1.length;
            for (int i = 0; i < n; i++)
            {
                // Each label is keyed by its bar index starting at 0 and is the resolved text
                // followed by the resolved minutes suffix.
                barList.put(i, SkinResourcesUtils.resolveString(barTexts1[i])
                        + SkinResourcesUtils.resolveString("devicelist_Min"));
            }
            adapter.setBarTexts(barList);

            return adapter;
        }

        /**
         * Only the final selection sends a timer. Changes while dragging are ignored.
         */
        AlarmRangeBar.OnRangeBarChangeListener rangeBarListener = new AlarmRangeBar.OnRangeBarChangeListener()
        {
            @Override
            public void onIndexChanging(AlarmRangeBar rangeBar, int index)
            {
            }

            @Override
            public void onIndexSelected(AlarmRangeBar rangeBar, int index)
            {
                // Reads the label for the chosen bar index. For example, a label "30 Min" becomes
                // "30" below, which sets a 30-minute timer (1800 seconds).
                String text = getAdapter().getBarTexts().get(index);

                // keep only the digits of the label, e.g. the minutes
                String numberText = "";
                for (int k = 0; k < text.length(); k++)
                {
                    char c = text.charAt(k);
                    if ((c >= '0') && (c <= '9'))
                    {
                        numberText += String.valueOf(c);
                    }
                }

                // Digits in the suffix are kept as well. A label with no digits leaves an empty
                // string, and Integer.parseInt throws NumberFormatException on it.
                setShutdownTimer(Integer.parseInt(numberText));
            }
        };

        /**
         * The adapter reports a minute value directly, so no label parsing is needed on this path.
         */
        OnShutDownCheckBoxClickLitener checkBoxListener = new OnShutDownCheckBoxClickLitener()
        {

            @Override
            public void onShutdownTimeSelected(int item)
            {

                setShutdownTimer(item);
            }

        };

        /**
         * A local countdown that mirrors the device timer and redraws the shutdown row every
         * second. onFinish clears the row.
         */
        class TimeCount extends CountDownTimer
        {
            public TimeCount(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish()
            {
                showRemainingTime(0);
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Truncates to whole seconds. For example, 124600 ms left shows as 124 seconds,
                // "02:04".
                int remaining = (int) (millisUntilFinished / 1000);
                showRemainingTime(remaining);
            }
        }


        /**
         * Unwraps the HeaderViewListAdapter that the list creates because of the header and
         * footer. Returns null only when the list view has not been created yet.
         */
        private DlgDevSettingOption_2_Adapter getAdapter()
        {
            DlgDevSettingOption_2_Adapter adapter = null;
            if (listView != null)
            {
                if (listView.getAdapter() instanceof HeaderViewListAdapter)
                {
                    adapter = (DlgDevSettingOption_2_Adapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                }
                else
                {
                    adapter = (DlgDevSettingOption_2_Adapter) listView.getAdapter();
                }
            }

            return adapter;
        }

        /**
         * Replaces the adapter's items and redraws the list. Does nothing while no adapter exists.
         */
        private void updateAdapter(List<DlgPopupOptionsItemBase> items)
        {
            DlgDevSettingOption_2_Adapter adapter = getAdapter();
            if (adapter != null)
            {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }


        public void onSkinChanged()
        {

        }

        /**
         * Reacts only to skin installer messages; any other data passed by the observable is
         * ignored.
         */
        @Override
        public void update(Observable observable, Object data)
        {
            if (data instanceof SkinInstaller.SkinMessageObject)
            {
                onSkinChanged();
            }
        }

        /**
         * The back label inside the footer. Its text and colour depend on the active theme.
         */
        TextView titleView;

        /**
         * Receives an index into the filtered item list plus that list, so the caller never has to
         * deal with header offsets.
         */
        public interface onItemClickListener
        {
            public void onItemClick3(int position, List<DlgPopupOptionsItemBase> items);
        }

        private onItemClickListener itemClickListener = null;

        public void setOnItemClickListener(onItemClickListener listener)
        {
            itemClickListener = listener;
        }


        /**
         * Formats the text on the calling thread and posts the view update to the handler's
         * thread. Zero or less clears the row rather than showing "00:00".
         */
        private void showRemainingTime(final int remaining)
        {
            if (handler != null)
            {

                final String text = formatTime((long) remaining);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DlgDevSettingOption_2_Adapter adapter = getAdapter();
                        if (adapter != null)
                        {
                            final TextView view = adapter.getShutdownTextView();
                            if (view != null)
                            {
                                if (remaining <= 0)
                                    view.setText("");
                                else
                                    view.setText(text);
                            }
                        }
                    }
                });
            }
        }


        /**
         * Takes a count of seconds and returns mm:ss, or hh:mm:ss once there is at least one hour,
         * with each field padded to two digits. For example, 0 gives "00:00", 125 gives "02:05",
         * 3725 gives "01:02:05", and 36000 gives "10:00:00".
         */
        private String formatTime(long mss)
        {
            long hours = mss / 3600;
            long minutes = (mss % 3600) / 60;
            long seconds = mss % 60;

            String str = "";
            if (hours > 0)
            {
                str += (hours < 10) ? ("0" + hours + ":") : (hours + ":");
                str += (minutes < 10) ? ("0" + minutes + ":") : (minutes + ":");
                str += (seconds < 10) ? ("0" + seconds) : (seconds + "");
            }
            else
            {
                str += (minutes < 10) ? ("0" + minutes + ":") : (minutes + ":");
                str += (seconds < 10) ? ("0" + seconds) : (seconds + "");
            }

            return str;
        }
    }

    /**
     * Lets the adapter hand a chosen shutdown time, in minutes, to the popup, which sends it to
     * the device.
     */
    public interface OnShutDownCheckBoxClickLitener
    {
        void onShutdownTimeSelected(int minutes);
    }
}
