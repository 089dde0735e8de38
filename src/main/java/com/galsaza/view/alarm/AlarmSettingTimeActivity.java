/*
 * Lets the user pick a time on three scrolling pickers (AM/PM, hour, minute) and sends it to the
 * selected device with DeviceSettingAction.syncTime. populateLists fills the pickers with hours
 * "1" to "12", minutes "00" to "59" and the two AM/PM labels, then preselects the current local
 * time. The select listeners copy each choice into an ItemAlarmTime, whose enabled flag stands for
 * AM. Done rebuilds a Calendar from those fields, formats it with UTCTimeUtils.formatCompact and
 * shows a loading dialog while the request runs. On success the screen closes with a toast; on
 * failure it stays open with a failure toast.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.alarm.bean.ItemAlarmTime;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.alarm.util.UTCTimeUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity for setting time.
 *
 */
public class AlarmSettingTimeActivity extends FragmentActivity {

    /**
     * These are application resources, used only to read the picker font sizes.
     */
    Resources resources;
    private PickerScrollView hourPicker;
    private PickerScrollView minutePicker;
    private PickerScrollView amPmPicker;
    private List<ItemPicker> hourList;
    private List<ItemPicker> minuteList;
    private List<ItemPicker> amPmList;
    private ItemAlarmTime alarmTime;
    private Button backButton, moreButton;
    /**
     * The AM/PM listener decides AM by comparing the picked value with amText. The list label and
     * the comparison must therefore remain the same string.
     */
    private String amText = null;
    private String pmText = null;
    private TextView titleView;

    RelativeLayout headerLayout;
    RelativeLayout pickerLayout;

    /**
     * Cancel finishes without sending anything; Done hands the current picker values to
     * saveAlarmTime.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                finish();

            } else if (v == moreButton) {
                saveAlarmTime();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_time);
        // bindViews must run first because the later steps use the pickers it finds. The listeners
        // are attached before populateLists creates alarmTime, which works because they read the
        // field only when a selection fires.
        bindViews();
        bindListeners();
        populateLists();
        initTheme();
    }

    public void bindViews() {

        resources = WAApplication.instance.getResources();
        amText = "AM";
        pmText = "PM";

        titleView = (TextView) findViewById(R.id.vtitle);

        // pickers: AM/PM, hour, minute
        amPmPicker = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        hourPicker = (PickerScrollView) findViewById(R.id.pickerscrlllview1);
        minutePicker = (PickerScrollView) findViewById(R.id.pickerscrlllview2);

        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) findViewById(R.id.picker_rel);

        // The AM/PM picker is forced visible whatever the layout's default visibility.
        amPmPicker.setVisibility(View.VISIBLE);

        // Each picker uses the larger size for its centre item and the smaller one for the rest,
        // with the same pair on all three.
        amPmPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        amPmPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        hourPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));
        minutePicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));

        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);

        titleView.setText(SkinResourcesUtils.resolveString("devicelist_Setting_Time"));
        backButton.setText(SkinResourcesUtils.resolveString("alarm_Cancel"));
        moreButton.setText(SkinResourcesUtils.resolveString("alarm_Done"));

        // Clearing the backgrounds leaves the header buttons as plain text, whose colours
        // applyTheme sets.
        backButton.setBackground(null);
        moreButton.setBackground(null);

        moreButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {

        amPmPicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onItemSelected(final ItemPicker item, int selectedIndex) {

                // AM sets enabled true and PM sets it false. saveAlarmTime maps this back to
                // Calendar.AM_PM 0 or 1.
                if (item.getValue().equals(amText)) {
                    alarmTime.setEnabled(true);
                } else {
                    alarmTime.setEnabled(false);
                }
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onItemSelected(final ItemPicker item, int selectedIndex) {

                // Hour labels have no leading zero, so "7" is stored as "07" while "12" stays as
                // it is.
                if (item.getValue().length() == 2) {
                    alarmTime.setHour(item.getValue());
                } else {
                    alarmTime.setHour("0" + item.getValue());
                }
            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onItemSelected(final ItemPicker item, int selectedIndex) {
                // Minute labels already have two digits, from populateLists, so they are stored
                // unchanged.
                alarmTime.setMinute(item.getValue());
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }


    private void populateLists() {
        amPmList = new ArrayList<>();
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        alarmTime = new ItemAlarmTime();

        // The hour at index i is i + 1; selectCurrentTime depends on this when it converts the
        // current hour into an index.
        for (int i = 1; i <= 12; i++) {
            hourList.add(new ItemPicker(String.valueOf(i)));
        }

        for (int i = 0; i < 60; i++) {
            // Minutes below ten get a leading zero, so the list runs "00" to "59" and each index
            // equals its minute value.
            if (10 > i && 0 <= i) {
                minuteList.add(new ItemPicker("0" + i));
            } else {
                minuteList.add(new ItemPicker(i + ""));
            }
        }

        amPmList.add(new ItemPicker(amText));
        amPmList.add(new ItemPicker(pmText));
        amPmPicker.setData(amPmList);
        hourPicker.setData(hourList);
        minutePicker.setData(minuteList);

        // These midpoint selections (index 1 "PM", index 6 "7", index 30 "30") are replaced
        // straight away by selectCurrentTime.
        amPmPicker.setSelected(amPmList.size() / 2);
        hourPicker.setSelected(hourList.size() / 2);
        minutePicker.setSelected(minuteList.size() / 2);

        selectCurrentTime();
    }

    private void selectCurrentTime() {

        Calendar calendar = Calendar.getInstance();

        // Calendar.HOUR is the 12-hour value 0 to 11, and AM_PM is 0 for AM and 1 for PM, which
        // matches the AM-then-PM order of amPmList.
        int hour = calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);

        //set select item
        amPmPicker.setSelected(amPm);
        // Calendar.HOUR reports 12 o'clock as 0; the hour list runs 1..12
        hourPicker.setSelected((hour == 0 ? 12 : hour) - 1);
        // The index equals the minute because minuteList starts at "00"; for example, minute 5
        // selects "05".
        minutePicker.setSelected(minutes);
    }

    private void applyTheme() {

        if (headerLayout != null) {
            headerLayout.setBackgroundColor((GlobalUIConfig.headerBackgroundColor));
        }
        if (pickerLayout != null) {
            pickerLayout.setBackgroundColor((GlobalUIConfig.contentBackgroundColor));
        }
        if (titleView != null) {
            titleView.setTextColor(GlobalUIConfig.headerTitleColor);
        }
        // Both buttons get the same normal and pressed colour pair, applied only when a state list
        // was built and both buttons were found.
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerButtonNormalColor, GlobalUIConfig.headerButtonPressedColor);
        if (colorStateList != null) {
            if (backButton != null && moreButton != null) {
                backButton.setTextColor(colorStateList);
                moreButton.setTextColor(colorStateList);
            }
        }
    }

    private void initTheme() {
        applyTheme();
    }

    private void saveAlarmTime() {

        // Non-numeric hour or minute text falls back to 0.
        int amPm = alarmTime.isEnabled() ? 0 : 1;
        int hour = StringUtils.isNumeric(alarmTime.getHour()) ? Integer.parseInt(alarmTime.getHour()) : 0;
        int minute = StringUtils.isNumeric(alarmTime.getMinute()) ? Integer.parseInt(alarmTime.getMinute()) : 0;

        Calendar c = Calendar.getInstance();
        LogsUtil.logVerbose("ALARM", "YEAR: " + c.get(Calendar.YEAR) + " MONTH: " + c.get(Calendar.MONTH));

        c.set(Calendar.AM_PM, amPm);
        // Calendar.HOUR takes 0..11, so 12 o'clock is 0
        c.set(Calendar.HOUR, hour % 12);
        c.set(Calendar.MINUTE, minute);
        // The year, date and seconds all come from the current moment, so only the AM/PM, hour and
        // minute fields reflect the user's choice.
        c.set(Calendar.SECOND, c.get(Calendar.SECOND)); // set second

        String date = UTCTimeUtils.formatCompact(c.getTime());
        LogsUtil.logVerbose("ALARM", "date: " + date);

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        String md = SkinResourcesUtils.resolveString("alarm_Setting____");
        // The loading dialog is shown before the request and hidden in both callbacks, whichever
        // way the request ends.
        WAApplication.instance.showLoading(AlarmSettingTimeActivity.this, true, md);

        DeviceSettingAction.syncTime(WAApplication.instance.selectedDevice, date, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object paramObject) {
                super.onSuccess2(paramObject);
                // A null response is sent through onError2 so that the same code hides the loading
                // dialog and shows the failure toast; the screen stays open so the user can try
                // again.
                if (null == paramObject) {
                    onError2(new Exception("error"));
                    return;
                } else {
                    WAApplication.instance.showLoading(AlarmSettingTimeActivity.this, false, null);
                    WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinResourcesUtils.resolveString("alarm_Successfully_Set"));
                    finish();
                }
            }

            @Override
            public void onError2(Exception exception) {
                super.onError2(exception);
                WAApplication.instance.showLoading(AlarmSettingTimeActivity.this, false, null);
                LogsUtil.logVerbose("ALARM", "修改失败！");
                WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinResourcesUtils.resolveString("alarm_Set_fail"));
            }
        });
    }
}
