/*
 * Lets the user create or edit one device alarm: three scrolling pickers set the time (AM/PM, hour
 * 1 to 12, minute 00 to 59), with rows for the repeat rate, the volume and the music to play.
 * onCreateView runs initView, bindSlots, initUtils and initDeviceImage in that order, and
 * initUtils ends by showing the activity's current AlarmInfo. Pressing Done fetches the device
 * properties to get its time zone. saveAlarm then builds a queue id, and sometimes a backup queue
 * XML, from the activity's AlarmContextItem. sendAlarm loads that queue if there is one, and
 * setAlarm sends the AlarmInfo through the DLNA provider. While the fragment exists it observes
 * AlbumMetadataUpdater, which refreshes the rate and music labels.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmInstance;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.bean.ItemAlarmTime;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.alarm.bean.ItemRate;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.backupqueue.BackupQueueConstants;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmSetting extends FragTabAlarmBase implements View.OnClickListener, IInitView, Observer {
    /**
     * Built on the thread that creates the fragment. It runs the loading timeouts and posts label
     * updates from network callbacks back to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Both AM/PM strings are set in initView. initUtils uses them as the picker item values, and
     * the AM/PM listener compares against amText, so initView must run first.
     */
    private String amText = null;
    private String pmText = null;
    
    private View rootView;
    
    private RelativeLayout headerLayout, pickerLayout;
    
    private PickerScrollView ampmPicker;
    
    private PickerScrollView hourPicker;
    
    private PickerScrollView minutePicker;
    
    private List<ItemPicker> ampmItems;
    
    private List<ItemPicker> hourItems;
    
    private List<ItemPicker> minuteItems;
    
    private RelativeLayout musicLayout;
    
    TextView musicLabel;
    
    private RelativeLayout rateLayout;
    
    private SeekBar volumeSeekBar;
    
    private TextView rateText;
    
    private TextView volumeText;
    
    private Button backButton;
    
    private Button doneButton;
    
    private TextView musicNameText;
    
    private ImageView deviceImage;
    
    private TextView titleView;
    
    /**
     * Holds the time being edited. The picker listeners and showAlarmInfo write into it, and
     * setAlarm converts it to UTC with the device's time zone.
     */
    private ItemAlarmTime alarmTime;
    
    /**
     * Queue XML built by saveAlarm for the chosen source. When it is null, sendAlarm calls
     * setAlarm directly and loads no queue.
     */
    String backupQueueContext = null;
    
    /**
     * The alarm's context with "clock_<digit>" removed. It is copied to
     * WAApplication.sPackageSuffix so that setAlarm's callbacks can find the queue context stored
     * under it in settingsMap.
     */
    private String queueName;
    
    /**
     * Set at the start of saveAlarm and passed to every later failure toast in sendAlarm,
     * ensureBackupQueue and setAlarm.
     */
    String failMessage;
    
    TextView rateLabel, volumeLabel;
    
    /**
     * Filled from DeviceProperty.time in the Done handler just before saveAlarm runs. It stays
     * empty until then.
     */
    private String timeZone = "";
    /**
     * Must be set through setEditMode before the view is created. initView picks the title from
     * it, and showAlarmInfo uses it to decide whether to look up preset key names.
     */
    private boolean editMode = false;
    
    public void setEditMode(boolean edit) {
        editMode = edit;
    }
    
    private boolean isEditMode() {
        return editMode;
    }
    
    /**
     * Posted by sendAlarm with a 12 second delay, so the loading indicator hides even if the
     * device never answers. Every result path of the request removes it again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(FragAlarmSetting.this.getActivity(), false, null);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, which outlives any single view. Messages can therefore
        // arrive while no view is showing, and onAlbumMessage checks rootView for that reason.
        AlbumMetadataUpdater.getInstance().addObserver(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The inflated view is kept across view recreation. On reuse it is first detached from its
        // old parent, because adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            
            if (GlobalConstant.isNewUi) {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        
        // This order matters. initView looks up the views and sets the AM/PM texts, bindSlots
        // attaches the listeners, and initUtils creates alarmTime, fills the pickers and loads the
        // alarm. On reuse all of these run again, so alarmTime and the picker selections are
        // rebuilt each time.
        initView();
        bindSlots();
        initUtils();
        initDeviceImage();
        
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    
    /**
     * 初始化view对象
     */
    @Override
    public void initView() {
        
        amText = "AM";
        pmText = "PM";
        
        musicLabel = (TextView) rootView.findViewById(R.id.textView11);
        if (musicLabel != null) {
            musicLabel.setText(SkinResourcesUtils.resolveString("alarm_Music"));
        }
        rateLabel = (TextView) rootView.findViewById(R.id.alarm_rate_text);
        if (rateLabel != null) {
            rateLabel.setText(SkinResourcesUtils.resolveString("alarm_Rate"));
        }
        volumeLabel = (TextView) rootView.findViewById(R.id.vtxt_volume);
        if (volumeLabel != null) {
            volumeLabel.setText(SkinResourcesUtils.resolveString("alarm_Volume"));
        }
        
        deviceImage = (ImageView) rootView.findViewById(R.id.vdevice_select_volimg1);
        
        ampmPicker = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview);
        ampmPicker.setClickable(false);
        hourPicker = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview1);
        minutePicker = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview2);
        
        doneButton = (Button) rootView.findViewById(R.id.vmore);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        
        backButton.setText(SkinResourcesUtils.resolveString("alarm_Cancel"));
        doneButton.setText(SkinResourcesUtils.resolveString("alarm_Done"));
        doneButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        backButton.setBackground(null);
        doneButton.setBackground(null);
        
        musicLayout = (RelativeLayout) rootView.findViewById(R.id.relative_music);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.relative_pinglu);
        volumeText = (TextView) rootView.findViewById(R.id.alarm_volume_text);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vdevice_select_volseeker1);
        
        rateText = (TextView) rootView.findViewById(R.id.choos_music_text1);
        musicNameText = (TextView) rootView.findViewById(R.id.choos_music_text);
        
        ampmPicker.setVisibility(View.VISIBLE);
        ampmPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        ampmPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        
        hourPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        
        minutePicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        
        // The title is chosen once per view creation from editMode and shown in upper case.
        if (!editMode) {
            titleView.setText(SkinResourcesUtils.resolveString("alarm_New_Clock").toUpperCase());
        } else {
            titleView.setText(SkinResourcesUtils.resolveString("alarm_Edit_clock").toUpperCase());
        }
        
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        
        pickerLayout = (RelativeLayout) rootView.findViewById(R.id.picker_rel);
        
    }
    
    /**
     * 事件绑定、处理
     */
    @Override
    public void bindSlots() {
        
        doneButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        
        // Returning true consumes every touch on the root, so touches do not pass through to
        // whatever lies under this fragment in the container.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        ampmPicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            
            @Override
            public void onItemSelected(ItemPicker item, int idx) {
                // Compares the item's text with amText. AM stores true in alarmTime.setEnabled and
                // PM stores false, and setAlarm later reads that flag through toUtcString.
                if (item.getValue().equals(amText)) {
                    alarmTime.setEnabled(true);
                } else {
                    alarmTime.setEnabled(false);
                }
            }
        });
        
        hourPicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            
            @Override
            public void onItemSelected(ItemPicker item, int idx) {
                // Pads the hour to two characters: "7" becomes "07", while "10" to "12" stay
                // unchanged.
                if (item.getValue().length() == 2)
                    alarmTime.setHour(item.getValue());
                else
                    alarmTime.setHour("0" + item.getValue());
            }
        });
        
        minutePicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            
            @Override
            public void onItemSelected(ItemPicker item, int idx) {
                // Minute values are already zero-padded ("00" to "59") by initUtils, so they are
                // stored as they are.
                alarmTime.setMinute(item.getValue());
            }
        });
        
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The percentage label updates only when the drag ends. setAlarm reads the
                // progress directly, so the label has no effect on what is sent.
                volumeText.setText(seekBar.getProgress() + "%");
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls the activity's reset() before popping this fragment, so nothing is
                // sent to the device.
                AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
                act.reset();
                FragTabUtils.popBackStack2(act);
            }
        });
        
    }
    
    @Override
    public void initUtils() {
        
        ampmItems = new ArrayList<ItemPicker>();
        hourItems = new ArrayList<ItemPicker>();
        minuteItems = new ArrayList<ItemPicker>();
        
        alarmTime = new ItemAlarmTime();
        // hourItems
        for (int i = 1; i <= 12; i++) {
            hourItems.add(new ItemPicker(String.valueOf(i)));
        }
        
        // minuteItems
        for (int i = 0; i < 60; i++) {
            // Minutes are padded so that the index equals the minute: index 5 holds "05" and index
            // 45 holds "45". showAlarmInfo selects by the minute number directly.
            if (i < 10 && i >= 0) {
                minuteItems.add(new ItemPicker("0" + i));
            } else {
                minuteItems.add(new ItemPicker("" + i));
            }
        }
        
        ampmItems.add(new ItemPicker(amText));
        ampmItems.add(new ItemPicker(pmText));
        
        ampmPicker.setData(ampmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        
        // The default selection is the middle of each list: AM/PM index 2/2=1 (PM), hour index
        // 12/2=6 ("7") and minute index 60/2=30 ("30"). showAlarmInfo replaces these when the
        // alarm's time parses.
        ampmPicker.setSelected(ampmItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);
        
        // Runs after the pickers have their data, so the indices that showAlarmInfo selects refer
        // to filled lists.
        showAlarmInfo(((AlarmSettingMainActivity) getActivity()).getAlarmInfo());
        
    }
    
    private void initDeviceImage() {
        
        Drawable iconDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_002_an);
        // The icon is wrapped and tinted with the theme color, which is used for both states of
        // the checked color list. It is assigned only when both the view and the drawable exist.
        Drawable colorDrawable = SkinResourcesUtils.wrapDrawable(iconDrawable);
        
        ColorStateList isTouch_true_bcs = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.themeColor,
                GlobalUIConfig.themeColor);
        
        colorDrawable = SkinResourcesUtils.tintDrawableWithList(colorDrawable, isTouch_true_bcs);
        
        if ((deviceImage != null) && (colorDrawable != null)) {
            deviceImage.setImageDrawable(colorDrawable);
        }
    }
    
    @Override
    public void onClick(View v) {
        AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
        
        // Done does nothing without a current device. It also does nothing if the property request
        // fails, because saveAlarm runs only from the success callback.
        if (v == doneButton) {
            
            DeviceItem devItem = WAApplication.instance.currentDevice;
            if (devItem != null) {
                // 同步一次
                DeviceSettingAction.getDevicePropertyEx(devItem, new DeviceSettingAction.IDevicePropertyRequest() {
                    @Override
                    public void onDevicePropertyLoaded(String ip, DeviceProperty property) {
                        // The device's reported time value becomes the time zone that setAlarm
                        // passes to alarmTime.toUtcString.
                        timeZone = property.time;
                        saveAlarm();
                    }
                    
                    @Override
                    public void onDevicePropertyError(Throwable error) {
                    }
                });
                
            }
            
        } else if (v == musicLayout) {
            // Both choosers open in the activity's vfrag container with back stack enabled. The
            // rate chooser starts from the rate the activity currently holds.
            FragTabUtils.addFragment(act, R.id.vfrag, new FragAlarmMusicChooser(), true);
        } else if (v == rateLayout) {
            FragAlarmRateChooser fragment = new FragAlarmRateChooser();
            fragment.setRate(act.getAlarmRate());
            FragTabUtils.addFragment(act, R.id.vfrag, fragment, true);
        }
    }
    
    /**
     * Any exception inside the try block shows the alarm_Fail toast, for example a null info or
     * context, or a time string with no minute part. The edit-mode preset lookup below runs
     * afterwards either way.
     */
    private void showAlarmInfo(AlarmInfo info) {
        try {
            AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
            
            rateText.setText(getRateText(act.getAlarmRate()));
            int volume = getAlarmVolume(info);
            volumeText.setText(volume + "%");
            
            volumeSeekBar.setProgress(volume);
            
            // Removes "clock_", one digit and an optional underscore for display:
            // "clock_1_Morning" shows as "Morning".
            musicNameText.setText(info.getContext().replaceAll("clock_\\d[_]?", ""));
            
            // Removes only "clock_" and the digit and keeps the underscore: "clock_1_Morning"
            // becomes "_Morning". That value is the key used in settingsMap and sPackageSuffix.
            queueName = info.getContext().replaceAll("clock_\\d", "");
            WAApplication.sPackageSuffix = queueName;
            LogsUtil.logUi("current queueName= " + queueName);
            // Runs asynchronously. The browsed queue context is stored in
            // WAApplication.settingsMap under queueName, where setAlarm's callbacks read it back
            // to reload it as a backup queue.
            MusicPushHelper.browseQueueContext(WAApplication.instance.currentDevice, queueName,
                    new MusicPushHelper.OnBrowseQueueListener() {
                        @Override
                        public void onQueueContext(String queueContext) {
                            WAApplication.settingsMap.put(queueName, queueContext);
                            LogsUtil.logUi("save queueName   queueContext = " + queueName + "    ");
                        }
                        
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            LogsUtil.logUi("queueName_queueContext browseQueue   onFailed  " + error.getMessage());
                        }
                    });
            
            String formattedTimezone = info.getFormattedTime();
            
            LogsUtil.logVerbose("ALARM", "locTime: " + formattedTimezone);
            
            String separator = String.valueOf(' ');
            
            // Expects a space-separated time whose second token is "H:M...". For example "day
            // 07:30" yields hour "07" and minute "30". If there is no space or colon, the pickers
            // keep their defaults.
            if (formattedTimezone != null && formattedTimezone.contains(separator) && formattedTimezone.contains(":")) {
                String[] formattedTimeList_1 = formattedTimezone.split(separator);
                String time = formattedTimeList_1[1];
                String[] formattedTimeList_2 = time.split(":");
                
                String hour = formattedTimeList_2[0];
                // Pads the hour to two characters, matching the hour picker listener. The branches
                // below may replace it.
                if (hour.length() == 2) {
                    alarmTime.setHour(hour);
                } else {
                    alarmTime.setHour("0" + hour);
                }
                
                int h = 0;
                // A non-numeric hour stays 0 and so takes the midnight (AM, "12") branch.
                if (StringUtils.isNumeric(hour)) {
                    h = Integer.parseInt(hour);
                }
                
                // Hours above 12 select PM, and the picker index is h - 13 because items "1".."12"
                // sit at indices 0..11: 14 gives index 1 ("2"). Hour 12 is PM and hour 0 is AM,
                // both at index 11 ("12").
                if (h > 12) {
                    // PM
                    ampmPicker.setSelected(1);
                    hourPicker.setSelected(h - 12 - 1);
                    alarmTime.setEnabled(false);
                    // The PM hour is stored as its 12-hour value without padding: 14 becomes "2".
                    // This overwrites the padded value set above.
                    alarmTime.setHour(h - 12 + "");
                } else if (h == 12) {
                    ampmPicker.setSelected(1);
                    // The hour "12" stored above is kept, so only the PM flag and the picker
                    // position change.
                    hourPicker.setSelected(11);
                    alarmTime.setEnabled(false);
                } else if (h == 0) {
                    hourPicker.setSelected(11);
                    ampmPicker.setSelected(0);
                    alarmTime.setEnabled(true);
                    // Midnight becomes "12" with the AM flag set, matching the hour picker's "12"
                    // item at index 11.
                    alarmTime.setHour("12");
                } else {
                    // Hours 1 to 11 map straight to index h minus 1: 7 selects index 6 ("7"). The
                    // padded hour set above is kept.
                    hourPicker.setSelected(h - 1);
                    ampmPicker.setSelected(0);
                    alarmTime.setEnabled(true);
                }
                
                String minute = formattedTimeList_2[1];
                int m = 0;
                if (StringUtils.isNumeric(minute)) {
                    m = Integer.parseInt(minute);
                }
                alarmTime.setMinute(m + "");
                // The minute index equals the minute because the items run "00" to "59". alarmTime
                // gets the unpadded number, so 5 is stored as "5".
                minutePicker.setSelected(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WAApplication.instance.showToast(null, true, SkinResourcesUtils.resolveString("alarm_Fail"));
        }
        
        if (editMode) {
            // In edit mode, a context of at most two characters, such as "3", is treated as a
            // preset key number, and its key name replaces the music label.
            if (info.getContext() != null && info.getContext().length() <= 2) {
                loadPresetKeys(info);
            }
        }
    }
    
    /**
     * 查询设备的预置键列表，并显示闹钟所用预置键的名称
     * 
     * @param info  AlarmInfo对象
     */
    private void loadPresetKeys(final AlarmInfo info) {
        // Shows loading with a 10 second fallback that hides it even if the key mapping query
        // never calls back.
        WAApplication.instance.showLoading(getActivity(), true, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragAlarmSetting.this.getActivity(), false, null);
            }
        }, 10000);
        MusicPushHelper.queryDeviceKeyMapping(WAApplication.instance.currentDevice, new MusicPushHelper.OnGetKeyMappingListener() {
            
            @Override
            public void onKeyMapping(final List<KeyItem> list) {
                WAApplication.instance.showLoading(FragAlarmSetting.this.getActivity(), false, null);
                if (handler != null) {
                    // removeCallbacksAndMessages(null) clears everything pending on this handler,
                    // including the 10 second fallback and any save timeout. The label update is
                    // then posted back to the handler's thread.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The device's preset count is capped at GlobalConstant.PRESET_MAX_NUM
                            // before the key list is fitted to it.
                            int presetNum = WAApplication.instance.currentDevice.deviceProperty.presetKey;
                            if (presetNum > GlobalConstant.PRESET_MAX_NUM) {
                                presetNum = GlobalConstant.PRESET_MAX_NUM;
                            }
                            List<KeyItem> result = DlgPresetKey.fitPresetList(list, presetNum);
                            try {
                                // Context "3" selects index 2, and "0" gives minus 1, which is
                                // clamped to 0. A non-numeric or out-of-range context throws, the
                                // exception is swallowed, and the label keeps its earlier text.
                                int index = Integer.parseInt(info.getContext()) - 1;
                                KeyItem item = result.get((index < 0 ? 0 : index));
                                String displayName = DlgPresetKey.getDisplayName(item.name);
                                musicNameText.setText(displayName);
                                
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            
            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(FragAlarmSetting.this.getActivity(), false, null);
                handler.removeCallbacksAndMessages(null);
                
            }
        });
        
    }
    
    /**
     * Volume starts at the current device's volume (0 with no device) and is replaced when the alarm's getVolume()
     * parses as an integer.
     */
    private int getAlarmVolume(AlarmInfo info) {
        int vol = 0;
        
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        
        if (currentDevice != null) {
            // Set default
            vol = currentDevice.deviceInfoExt.getVolume();
        }
        
        // Override from the settings
        try {
            String xmlVol = info.getVolume();
            vol = Integer.parseInt(xmlVol);
        } catch (Exception e) {
        }
        
        return vol;
    }
    
    /**
     * Returns the Once text when the rate is disabled and the Everyday text when every day is on.
     * Otherwise it returns a comma-joined list of names for the enabled days, taken from the
     * alarm_Rate_Weeks array.
     */
    public static String getRateText(ItemRate itemRate) {
        StringBuffer buff = new StringBuffer();
        
        if (itemRate.isDisabled()) {
            buff.append(SkinResourcesUtils.resolveString("alarm_Once"));
        } else if (itemRate.isEveryDayEnabled()) {
            buff.append(SkinResourcesUtils.resolveString("alarm_Everyday"));
        } else {
            
            String[] tempItem = SkinResourcesUtils.getStringArray("alarm_Rate_Weeks");
            
            for (int i = 0; i < tempItem.length; i++) {
                // Day index i uses array entry i+1 for i below 6, and day 6 uses entry 0. With
                // days 0 and 6 enabled the result is entry 1, a comma, then entry 0.
                if (itemRate.isDayEnabled(Integer.valueOf(i))) {
                    if (i < 6)
                        buff.append(SkinResourcesUtils.resolveString(tempItem[i + 1]) + ",");
                    else
                        buff.append(SkinResourcesUtils.resolveString(tempItem[0]) + ",");
                }
            }
            
            // Drops the trailing comma. This branch assumes at least one day is enabled, so the
            // buffer is not empty.
            buff.deleteCharAt(buff.length() - 1);
        }
        
        return buff.toString();
    }
    
    /**
     * These three are set by saveAlarm. baseQueueName is the alarm name sent to the device,
     * queueId is the context sent with it, and alarmQueueName is the name given to the backup
     * queue.
     */
    String baseQueueName = null;
    String queueId = null;
    String alarmQueueName = null;
    
    private void saveAlarm() {
        
        // Clears any timeout still pending from an earlier attempt. sendAlarm posts a new one.
        handler.removeCallbacks(runnable);
        failMessage = SkinResourcesUtils.resolveString("alarm_Set_fail");
        AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
        
        AlarmContextItem contextItem = act.getAlarmContext();
        
        baseQueueName = act.getAlarmName();
        
        // A newly chosen source gives "<alarm name>_<key>". An edit with no new choice keeps the
        // alarm's existing context. A new alarm with no choice shows a toast and sends nothing.
        if (isEditMode()) {
            if (contextItem != null) {
                queueId = baseQueueName + "_" + contextItem.getKey();
            } else {
                queueId = act.getAlarmInfo().getContext();
            }
        } else {
            if (contextItem == null) {
                String msg = SkinResourcesUtils.resolveString("alarm_Content_is_empty__please_choose_a_valid_music");
                WAApplication.instance.showToast(getActivity(), true, msg);
                return;
            } else {
                queueId = baseQueueName + "_" + contextItem.getKey();
            }
        }
        
        // Keeps the combined id even where a branch below replaces queueId, for example with the
        // preset index or the Douban key.
        alarmQueueName = queueId;
        String name = null;
        if (contextItem != null) {
            name = contextItem.getName();
        }
        
        // Each known source builds the backup queue XML it needs and then calls sendAlarm. A
        // branch whose value is not of the expected type does not call sendAlarm, and neither does
        // a name that matches no branch.
        if (name != null) {
            if (name.equals(IPlayQueueType.ttpodSearchName)) {
                String query = contextItem.getLabel();
                
                if (contextItem.getValue() != null) {
                    List songs = (List) contextItem.getValue();
                    ListInfoItem listInfoItem = new ListInfoItem(alarmQueueName, IPlayQueueType.ttpodSearchName,
                            query);
                    // The TTPOD branch builds the queue from the list of songs in the value, with
                    // the context label as the search query.
                    backupQueueContext = BackupQueueConstants.getTTPODBackupQueueContext(listInfoItem, songs);
                    sendAlarm(false);
                }
                
            } else if (name.equals("MyFavouriteQueue")) {
                // add items
                if (contextItem.getValue() instanceof AlbumInfo) {
                    AlbumInfo infoItem = (AlbumInfo) contextItem.getValue();
                    List<AlbumInfo> items = new ArrayList<AlbumInfo>();
                    items.add(infoItem);
                    ListInfoItem listInfoItem = new ListInfoItem(alarmQueueName, "MyFavouriteQueue",
                            infoItem.playUri);
                    // The favourites branch builds a one-item queue from the single AlbumInfo,
                    // using its playUri as the source address.
                    backupQueueContext = BackupQueueConstants.getOtherCustomBackupQueueContext(listInfoItem, items);
                    LogsUtil.logUi("create tBackupQueueName  tBackupQueueContext");
                    sendAlarm(false);
                }
                
            } else if (name.equals("PresetSongs")) {
                // A preset song has no queue. The context becomes the preset index, and passing
                // true makes setAlarm use the PlayKeyMap method.
                backupQueueContext = null;
                queueId = String.valueOf(contextItem.getIndex());
                sendAlarm(true);
                
            } else if (name.equals("iHeartRadio")) {
                // add items
                if (contextItem.getValue() instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo infoItem = (IHeartRadioAlbumInfo) contextItem.getValue();
                    ListInfoItem listInfoItem = new ListInfoItem(alarmQueueName,
                            "iHeartRadio", infoItem.createStationUrl);
                    // The iHeartRadio login name is loaded from the user info saved for the
                    // current device's uuid and stored in the queue item.
                    listInfoItem.loginUsername = IHeartRadioSharedPreference.getInstance().loadUserInfo(
                            WAApplication.instance.currentDevice.uuid).userName;
                    backupQueueContext = BackupQueueConstants.getBackupQueueContextForRadio(listInfoItem);
                    sendAlarm(false);
                }
                
            } else if (name.equals("TuneIn")) {
                // add items
                if (contextItem.getValue() != null && contextItem.getValue() instanceof ArrayList<?>) {
                    List items = (List) contextItem.getValue();
                    SourceItemBase source = new SourceItemBase();
                    source.name = queueId;
                    source.source = "TuneIn";
                    source.searchUrl = contextItem.getLabel();
                    source.loaded = true;
                    // TuneIn builds a source item named after queueId, with the context label as
                    // its search URL, and turns it and the items into queue XML.
                    backupQueueContext = PlayQueueXmlCreator.createQueueXml(source, items, 0);
                    sendAlarm(false);
                }
            } else if (name.equals("Qingtingfm")) {
                if (contextItem.getValue() != null && contextItem.getValue() instanceof AlarmInstance) {
                    AlarmInstance ai = (AlarmInstance) contextItem.getValue();
                    SourceItemBase source = ai.sourceItem;
                    source.name = queueId;
                    backupQueueContext = PlayQueueXmlCreator.createQueueXml(source, ai.albums, 0);
                    sendAlarm(false);
                }
            } else if (name.equals("Douban")) {
                // Douban sends its key directly as the context with the PlayQueue method, and
                // loads no backup queue.
                backupQueueContext = null;
                queueId = contextItem.getKey();
                sendAlarm(false);
                
            } else if (name.equals("Rhapsody")) {
                if (contextItem.getValue() != null && contextItem.getValue() instanceof ListInfoItem) {
                    ListInfoItem sourceItem = (ListInfoItem) contextItem.getValue();
                    // Rhapsody and Tidal reuse the ListInfoItem stored in the context. They rename
                    // it to the alarm queue name and attach the login name saved for the current
                    // device.
                    sourceItem.name = alarmQueueName;
                    sourceItem.source = "Rhapsody";
                    sourceItem.loginUsername = RhapsodySharedPreference.getInstance()
                            .loadUserInfo(WAApplication.instance.currentDevice.uuid, "Rhapsody").username;
                    backupQueueContext = BackupQueueConstants.getBackupQueueContextRhapsody(sourceItem, null);
                    sendAlarm(false);
                }
            } else if (name.equalsIgnoreCase("Tidal")) {
                if (contextItem.getValue() != null && contextItem.getValue() instanceof ListInfoItem) {
                    ListInfoItem sourceItem = (ListInfoItem) contextItem.getValue();
                    sourceItem.name = alarmQueueName;
                    sourceItem.source = "Tidal";
                    sourceItem.loginUsername = TiDalSharedPrefer.getInstance()
                            .getUserInfoById(WAApplication.instance.currentDevice.uuid).userName;
                    backupQueueContext = BackupQueueConstants.getTidalBackupQueueContext(sourceItem, null);
                    sendAlarm(false);
                }
            } else if (name.equalsIgnoreCase("Ximalaya")) {
                if (contextItem.getValue() != null && contextItem.getValue() instanceof AlarmInstance) {
                    AlarmInstance ai = (AlarmInstance) contextItem.getValue();
                    SourceItemBase source = ai.sourceItem;
                    source.name = queueId;
                    backupQueueContext = PlayQueueXmlCreator.createQueueXml(source, ai.albums, 0);
                    sendAlarm(false);
                }
            }
        } else {
            // Reached when the context has no name, including an edit with no new choice. A
            // context of at most two characters such as "4" is sent as a preset key (PlayKeyMap),
            // and a longer one such as "clock_1_Morning" is sent as a queue.
            sendAlarm(queueId != null && queueId.length() <= 2);
        }
    }
    
    private void sendAlarm(boolean isPresetKey) {
        DlnaServiceProvider provider = AlarmSettingMainActivity.getDlnaServiceProvider();
        // The 12 second timeout is posted before the request is sent. Each result path removes it,
        // and the exception path here hides the loading indicator directly.
        handler.postDelayed(runnable, 12 * 1000);
        WAApplication.instance.showLoading(getActivity(), true, null);
        try {
            // Without queue XML the alarm is set directly. Otherwise the queue is loaded on the
            // device first, and ensureBackupQueue then always sets the alarm with isTune false.
            if (backupQueueContext == null) {
                setAlarm(provider, baseQueueName, queueId, isPresetKey, failMessage);
            } else {
                
                // Load
                ensureBackupQueue(provider, backupQueueContext, baseQueueName, queueId, failMessage);
            }
            
        } catch (Exception e) {
            // A synchronous failure shows the failure toast, hides loading, leaves this screen and
            // sends alarmMainChanged, just as a successful save does.
            WAApplication.instance.showToast(getActivity(), true, failMessage);
            WAApplication.instance.showLoading(getActivity(), false, null);
            FragTabUtils.popBackStack2(getActivity());
            AlbumMetadataUpdater.getInstance().alarmMainChanged();
        }
    }
    
    private void ensureBackupQueue(final DlnaServiceProvider provider, String context, final String env,
            final String musicUs, final String failMessage) {
        // The alarm is set only after the device accepts the queue. On error this screen stays
        // open with the failure toast shown.
        provider.loadQueueItems(context, new IDlnaQueryListener() {
            @Override
            public void onResult(Map result) {
                setAlarm(provider, env, musicUs, false, failMessage);
            }
            
            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showToast(null, true, failMessage);
                handler.removeCallbacks(runnable);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
        
    }
    
    /**
     * Reloads a queue context on the device. The outcome is only logged, and the backupQueueName
     * argument is not read.
     */
    private void makeBackupQueue(DlnaServiceProvider provider, String backupQueueContext, String backupQueueName) {
        provider.loadQueueItems(backupQueueContext, new IDlnaQueryListener() {
            @Override
            public void onResult(Map result) {
                // Success
                LogsUtil.logUi("makeDlnaBackUpQueue success ");
            }
            
            @Override
            public void onError(Throwable error) {
                LogsUtil.logUi("makeDlnaBackUpQueue failure ");
            }
        });
    }
    
    private void setAlarm(final DlnaServiceProvider provider, final String env, final String musicUs, boolean isTune,
            final String failMessage) {
        AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setName(env);
        
        // method
        if (isTune) {
            // PlayKeyMap is used for preset keys, and every other alarm is sent with the PlayQueue
            // method.
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayKeyMap);
        } else {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
        }
        
        // volume
        int volumeProgress = volumeSeekBar.getProgress();
        LogsUtil.logVerbose("ALARM", "Progress: " + volumeProgress);
        // A slider left at 0 sends 50, and any other position is sent as is: 35 sends 35.
        alarmInfo.setVolume(volumeProgress == 0 ? 50 : volumeProgress);
        alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);
        alarmInfo.setContext(musicUs);
        
        ItemRate rate = act.getAlarmRate();
        // A disabled rate makes a Once trigger, and any other rate makes an EveryDay trigger. The
        // specific days go separately in setDays.
        if (rate.isDisabled()) {
            alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
        } else {
            alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
        }
        alarmInfo.setDays(rate.toSettingString());
        
        // Converts the picked local time to UTC using the device time zone fetched when Done was
        // pressed.
        String sendTime = alarmTime.toUtcString(WAApplication.instance, timeZone);
        
        LogsUtil.logVerbose("ALARM", "sendTime: " + sendTime);
        alarmInfo.setTime(sendTime);
        
        if (provider != null) {
            provider.setAlarm(alarmInfo, new IDlnaQueryListener() {
                
                @Override
                public void onResult(Map result) {
                    handler.removeCallbacks(runnable);
                    // Looks up the queue context that showAlarmInfo browsed and stored under
                    // sPackageSuffix, and reloads it on the device. The error path does the same.
                    String backupQueueContext = WAApplication.settingsMap.get(WAApplication.sPackageSuffix);
                    LogsUtil.logUi("save " + WAApplication.sPackageSuffix);
                    makeBackupQueue(provider, backupQueueContext, "");
                    
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    
                    // 成功提示
                    String message = SkinResourcesUtils.resolveString("alarm_Successfully_Set");
                    WAApplication.instance.showToast(getActivity(), true, message);
                    FragTabUtils.popBackStack2(getActivity());
                    // On success this hides loading, shows the success toast, leaves the screen
                    // and notifies AlbumMetadataUpdater through alarmMainChanged.
                    AlbumMetadataUpdater.getInstance().alarmMainChanged();
                }
                
                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    
                    String backupQueueContext = WAApplication.settingsMap.get(WAApplication.sPackageSuffix);
                    makeBackupQueue(provider, backupQueueContext, "");
                    
                    handler.removeCallbacks(runnable);
                    WAApplication.instance.showToast(getActivity(), true, failMessage);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // On error this hides loading, shows the failure toast and leaves the screen,
                    // but does not call alarmMainChanged.
                    FragTabUtils.popBackStack2(getActivity());
                }
            });
        } else {
            // With no provider nothing is sent. The timeout is cleared, the failure toast is
            // shown, and the screen stays open.
            handler.removeCallbacks(runnable);
            WAApplication.instance.showToast(getActivity(), true, failMessage);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Called by AlbumMetadataUpdater for every notification. Only MessageAlbumObject payloads
        // are handled, and all others are ignored.
        if (data instanceof MessageAlbumObject) {
            onAlbumMessage((MessageAlbumObject) data);
        }
    }
    
    private void onAlbumMessage(MessageAlbumObject object) {
        // rootView is null only before the first onCreateView. After a view is destroyed it is
        // kept, so updates still reach the retained views.
        if (rootView == null) {
            return;
        } else {
            if (object.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
                final Object data = object.getData();
                
                if (data != null) {
                    // On a rate change the label is rebuilt from the activity's rate, not from the
                    // ItemRate object in the message.
                    if (data instanceof ItemRate) {
                        if (rateText != null) {
                            AlarmSettingMainActivity act = (AlarmSettingMainActivity) getActivity();
                            rateText.setText(getRateText(act.getAlarmRate()));
                        }
                    } else if (data instanceof AlarmContextItem) {
                        // Posted to the handler so the label changes on the handler's thread. The
                        // label shows the display name of the new item's key.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlarmContextItem item = (AlarmContextItem) data;
                                musicNameText.setText(DlgPresetKey.getDisplayName(item.getKey()));
                            }
                        });
                    }
                }
            }
        }
    }
}
