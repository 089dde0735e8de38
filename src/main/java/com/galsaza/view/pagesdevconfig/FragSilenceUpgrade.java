/*
 * Lets the user choose a two-hour local time window for silent upgrades of the selected device,
 * then saves it. Twelve slot labels, from 00:00-02:00 to 22:00-24:00, are built; the device's
 * stored window, converted from UTC, is preselected, or the first slot if none is stored. Tapping
 * a row sets selectedTime and redraws the checkmarks. Save shows a loading view and sends deviceId
 * and selectedTime through SilenceUpgradeManager. On success, the callback records the time,
 * broadcasts UPDATE_DEVICE_PROPERTIES and closes the activity. Header colors, the back icon and
 * text sizes come from GlobalUIConfig and AppConfig.
 */
package com.galsaza.view.pagesdevconfig;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.SilenceUpgrade.SilenceSharedPreference;
import com.galsaza.utils.SilenceUpgrade.SilenceUpgradeManager;
import com.galsaza.utils.SilenceUpgrade.SilenceUpgradeUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragSilenceUpgrade extends Fragment implements IInitView {
    /**
     * Inflated only once, but initViews and bindListeners run on every onCreateView, so the slots,
     * the adapter and the selection are rebuilt each time.
     */
    private View rootView = null;
    private List<String> timeSlots;
    /**
     * Matched against slot labels by exact string equality. A value that equals no label, such as
     * "01:00-03:00", leaves no row checked.
     */
    private String selectedTime = "";
    private SilenceListAdapter adapter;
    /**
     * Holds the selected device's IP, set in onResume, which runs before the user can tap Save.
     */
    private String deviceId;
    private ListView timeList;
    //标题栏相关
    private View header;
    private Button backButton;
    private Button saveButton;
    private TextView titleView;
    private RelativeLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.silence_upgrade_settings_layout, null);
        }

        initViews();
        bindListeners();
        setupTheme();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceId = WAApplication.instance.selectedDevice.ip;
    }

    @Override
    public void initViews() {
        buildTimeSlots();
        adapter = new SilenceListAdapter(getContext(), timeSlots);
        timeList = (ListView) rootView.findViewById(R.id.time_list);
        timeList.setAdapter(adapter);
        //标题栏 控件
        header = rootView.findViewById(R.id.vheader);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        saveButton = (Button) rootView.findViewById(R.id.vmore);
        int paddings = (int) getResources().getDimension(R.dimen.width_10);
        saveButton.setPadding(paddings,paddings,paddings,paddings);
        titleView.setText(SkinResourcesUtils.resolveString("devicelist_Upgrade_Time_Selection").toUpperCase());
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        saveButton.setText(SkinResourcesUtils.resolveString("devicelist_Save"));

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });

        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the selection string changes. notifyDataSetChanged then redraws every
                // visible row, so the checkmark moves to the tapped slot.
                selectedTime = timeSlots.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setupTheme() {
        applyTheme();
    }

    public void applyTheme() {
        applyThemeColors();
        // Text sizes are overridden only when the app-wide flag is on; otherwise the layout sizes
        // stay.
        if (AppConfig.useCustomTextSize) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
        }
    }

    private void applyThemeColors() {
        timeList.setDivider(new ColorDrawable(GlobalUIConfig.dividerColor));
        timeList.setDividerHeight(1);
        //标题栏主题
        if (header != null) header.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);//标题栏背景色
        if (titleView != null) titleView.setTextColor(GlobalUIConfig.headerTextColor);//标题字体颜色
        if (contentLayout != null) contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);//内容区域背景色
        Drawable drawable = WAApplication.instance.getResources().getDrawable(
                R.drawable.select_icon_menu_back);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        // The back icon is tinted from the header text color and the divider color so it matches
        // the themed header.
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
                GlobalUIConfig.headerTextColor, GlobalUIConfig.dividerColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
        if (drawable != null && backButton != null) backButton.setBackground(drawable);
    }

    private void buildTimeSlots() {
        timeSlots = new ArrayList<>();
        // Only even hours start a slot, which gives 12 slots. The branches zero-pad both ends: i=0
        // gives "00:00-02:00", i=8 gives "08:00-10:00" because nextHour is 10, and i=22 gives
        // "22:00-24:00".
        for (int i = 0; i < 24; i++) {
            if (i % 2 == 0) {
                int nextHour = i + 2;
                String slot;
                if (nextHour < 10) {
                    slot = "0" + i + ":00" + "-" + "0" + nextHour + ":00";
                } else if (i < 10) {
                    slot = "0" + i + ":00" + "-" + nextHour + ":00";
                } else {
                    slot = i + ":00" + "-" + nextHour + ":00";
                }
                timeSlots.add(slot);
            }

        }
        // With no stored window, the first slot, "00:00-02:00", is preselected.
        if (StringUtils.isEmpty(WAApplication.instance.selectedDevice.deviceProperty.silenceOtaTime)) {
            selectedTime = timeSlots.get(0);
        } else {
            // The stored window is split on '-', and each end is converted from UTC to local time.
            // A converted end of "00:00" becomes "24:00", so a local window of 22:00 to midnight
            // matches the label "22:00-24:00".
            String[] parts = WAApplication.instance.selectedDevice.deviceProperty.silenceOtaTime.split("-");
            String startUtc = SilenceUpgradeUtil.utcToLocalTime(parts[0]);
            if (parts.length > 1) {
                String endUtc = SilenceUpgradeUtil.utcToLocalTime(parts[1]);
                if (endUtc.equals("00:00")) {
                    endUtc = "24:00";
                }
                selectedTime = startUtc + "-" + endUtc;
            } else {
                // With no '-', only the converted start is kept. It contains no '-', so it matches
                // no slot label and no row is checked.
                selectedTime = startUtc;
            }
        }
    }

    IOkHttpRequestCallback upgradeCallback = new IOkHttpRequestCallback() {
        @Override
        public void onSuccess2(Object result) {
            LogsUtil.logVerbose("MUZO-UI", "silence upgrade successful");
            //存储最后一次更新的成功时间
            SilenceSharedPreference.getInstance().saveLastSilenceUpgradeTime(selectedTime, WAApplication.instance.selectedDevice.uuid);
            //发送广播，更新UI 刷新界面
            LocalBroadcastManager.getInstance(WAApplication.instance).sendBroadcast(new Intent("UPDATE_DEVICE_PROPERTIES"));
            // The time is saved and the broadcast sent before this check, so both happen even if
            // the fragment has already been detached.
            if (getActivity() == null) {
                return;
            }
            // Shows "Successful" with a hide delayed by 1500 ms, then closes the screen.
            WAApplication.instance.showLoadingDelayedHide(getActivity(), true, "Successful", 1500L);
            getActivity().finish();
        }

        @Override
        public void onError2(Exception e) {
            LogsUtil.logVerbose("MUZO-UI", "silence upgrade failed");
            // On failure the screen stays open, so the user can pick a slot and save again.
            WAApplication.instance.showLoadingDelayedHide(getActivity(), true, "Failed", 1500L);
        }
    };

    /**
     * selectedTime is sent in its local slot-label form, as shown in the list.
     */
    private void startUpgrade() {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("devicelist_Please_wait"));
        SilenceUpgradeManager.startSilenceUpgrade(deviceId, selectedTime, upgradeCallback);
    }


    /**
     * Caches a row's views in the view tag, so recycled rows skip findViewById.
     */
    class SilenceItemViewHolder {
        public RelativeLayout rootLayout;
        public TextView timeText;
        public ImageView checkIcon;
    }

    class SilenceListAdapter extends BaseAdapter {
        private Context context;
        private List<String> items = new ArrayList<>();
        /**
         * A single holder field reused as scratch by each getView call; it is reassigned every
         * time.
         */
        private SilenceItemViewHolder holder;

        public SilenceListAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // New rows are inflated and tagged with a holder, and recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.frag_silenceupgrade_list_item, null);
                holder = new SilenceItemViewHolder();
                holder.timeText = (TextView) view.findViewById(R.id.selected_time);
                holder.checkIcon = (ImageView) view.findViewById(R.id.selected_img);
                holder.rootLayout = (RelativeLayout) view;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SilenceItemViewHolder) view.getTag();
            }

            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.global_choice_an);
            Drawable tintedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.listHighlightColor);
            holder.checkIcon.setImageDrawable(tintedDrawable);
            holder.timeText.setText(items.get(position));

            String currentItem = items.get(position);
            // The checkmark and highlight color depend only on the outer fragment's selectedTime,
            // so at most one row matches.
            if (selectedTime.equals(currentItem)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(GlobalUIConfig.listHighlightColor);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
                holder.timeText.setTextColor(GlobalUIConfig.listTextColor);
            }

            if (AppConfig.useCustomTextSize) {
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            }

            return view;
        }
    }
}
