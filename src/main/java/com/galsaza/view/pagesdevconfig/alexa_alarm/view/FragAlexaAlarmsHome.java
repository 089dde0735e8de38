/*
 * Shows the selected device's Alexa alarms as a summary row with the first alarm's time, above a
 * list of every alarm, or an empty view when there are none. Each resume, and any AlexaAlarmItem
 * posted on the EventBus, starts a chain of steps. It fetches the alert JSON over HTTP, then
 * fetches the device property, and parses the JSON into alarmItem and alarmStatusList. It then
 * queries the device's DLNA ActionQueue and finally posts message 1 to handler, which redraws the
 * list. The loading indicator shown in initView is hidden when the alert fetch fails or when the
 * property fetch finishes either way.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmsHomeAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.util.AlexaAlarmContextUtil;
import com.galsaza.view.pagesdevconfig.alexa_alarm.util.AlexaAlarmPraser;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragAlexaAlarmsHome extends FragAlexaAlarmBase {

    Button backButton, moreButton;
    TextView titleView;
    LinearLayout alarmItemInfoLayout;
    TextView alarmTimeView, alarmLabelView;

    /**
     * Replaced by the parser's result on every successful fetch; the initial empty instance is
     * only used until the first parse.
     */
    AlexaAlarmItem alarmItem = new AlexaAlarmItem();
    AlarmsHomeAdapter adapter;
    EmptyRecyclerView recyclerView;
    /**
     * applyAlarmProperty replaces this reference rather than filling it, so the adapter sees new
     * alarms only after a later setItems call hands it the new list.
     */
    List<AlarmStatusInfoItem> alarmStatusList = new ArrayList<>();
    private View emptyView;

    private TextView alarmEmptyView;
    private TextView alarmNoneView;
    private ImageView alarmIconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only on the first call; later calls return the same cached
        // rootView with its listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_alarms_page, null);

            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the EventBus subscription balanced
        // across resume and pause cycles, and every resume refetches the alarms.
        EventBus.getDefault().register(this);
        requestAlarmStatus();
    }

    /**
     * Set in initView from the application's selected device; it stays null if none was selected,
     * and every request passes it on as it is.
     */
    DeviceItem deviceItem;

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending refresh message so refreshAlarmList does not touch the views after the
        // fragment is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the alert request's outcome. Success continues the chain in requestDeviceProperty
     * with the raw body, and a result that is not an OkHttpResponseItem is dropped with nothing
     * further done.
     */
    private IOkHttpRequestCallback callback = new IOkHttpRequestCallback() {

        @Override
        public void onSuccess2(Object result) {
            super.onSuccess2(result);
            if (result != null && (result instanceof OkHttpResponseItem)) {
                OkHttpResponseItem responseItem = (OkHttpResponseItem) result;

                LogsUtil.logVerbose("DEVICE-OPRATION", "get alexa alarm response: " + responseItem.body);
                String json = responseItem.body;

                requestDeviceProperty(json);
            }
        }

        @Override
        public void onError2(Exception e) {
            super.onError2(e);
            // A failure ends the chain here, so this path must hide the loading indicator itself.
            WAApplication.instance.showLoading(getActivity(), false, null);
            LogsUtil.logVerbose("DEVICE-OPRATION", "get alexa alarm Exception: " + e.getMessage());
        }
    };

    private void requestAlarmStatus() {
        DeviceSettingAction.getAlert(deviceItem, callback);
    }

    @Override
    public void initView() {
        // When no device is selected, no views are looked up, and bindSlots then binds nothing.
        if (WAApplication.instance.selectedDevice != null) {

            deviceItem = WAApplication.instance.selectedDevice;

            alarmItemInfoLayout = (LinearLayout) rootView.findViewById(R.id.alarm_item_info_layout);
            alarmLabelView = (TextView) rootView.findViewById(R.id.id_alarm_label);
            alarmTimeView = (TextView) rootView.findViewById(R.id.id_alarm_time);
            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            backButton = (Button) rootView.findViewById(R.id.vback);
            moreButton = (Button) rootView.findViewById(R.id.vmore);
            emptyView = rootView.findViewById(R.id.id_empty_view);
            alarmIconView = (ImageView) rootView.findViewById(R.id.iv_alarm);
            alarmNoneView = (TextView) rootView.findViewById(R.id.tv_alarm_none);
            alarmEmptyView = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
            // Html.fromHtml with the image getter renders the tip with inline images; the view
            // starts hidden.
            alarmEmptyView.setText(Html.fromHtml(MixTextImg.getAlarmTip(), MixTextImg.createImageGetter(getActivity()), null));
            alarmEmptyView.setVisibility(View.GONE);
            alarmNoneView.setText(SkinResourcesUtils.resolveString("alarm_You_haven_t_set_up_any_alarms_yet"));

            titleView.setText(SkinResourcesUtils.resolveString("devicelist_Alarm_Clock").toUpperCase());
            alarmLabelView.setText("Time");
            // The summary row stays hidden until showAlarmInfo finds at least one alarm.
            alarmItemInfoLayout.setVisibility(View.GONE);

            initPageView(rootView);
            moreButton.setVisibility(View.VISIBLE);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            adapter = new AlarmsHomeAdapter(getActivity());
            moreButton.setVisibility(View.GONE);
            // The adapter gets the current, still empty list; a later refresh hands it the parsed
            // one.
            adapter.setItems(alarmStatusList);

            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);

            // The EmptyRecyclerView shows emptyView while the adapter has no items.
            recyclerView.setEmptyView(emptyView);
            // Shown once per view creation; it is hidden by the callback's error path or by either
            // device-property callback.
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
        }
    }

    @Override
    public void bindSlots() {
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmSourceList();
            }
        });
        // Item clicks are accepted but do nothing.
        adapter.setOnItemClickListener(new AlarmsHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
            }
        });
    }

    private void openAlarmSourceList() {
        FragAlarmSourceList listFrg = new FragAlarmSourceList();
        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, listFrg, true);
    }

    @Override
    public void initUtils() {
        applySkinIcons();
    }

    /**
     * Tints the add button with a state list built from GlobalUIConfig.u and r, and the alarm icon
     * with r alone; the null checks skip views that initView left unset.
     */
    private void applySkinIcons() {
        Drawable editIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        editIcon = SkinResourcesUtils.wrapDrawable(editIcon);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.u, GlobalUIConfig.r);
        Drawable drawable = SkinResourcesUtils.tintDrawableWithList(editIcon, csl);
        if (drawable != null && moreButton != null) {
            moreButton.setBackground(drawable);
        }
        Drawable cloudDrawable = WAApplication.resources.getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        cloudDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, cloudDrawable, GlobalUIConfig.r);
        if (alarmIconView != null && cloudDrawable != null) {
            alarmIconView.setImageDrawable(cloudDrawable);
        }
    }

    private void applyAlarmProperty(String json, DeviceProperty deviceProperty) {
        // Both the item and the list reference are replaced, and the queue browse then decides
        // when the screen redraws.
        alarmItem = AlexaAlarmPraser.parseAlarm(json);
        alarmStatusList = alarmItem.getAlarms();
        browseActionQueue();
    }

    private void requestDeviceProperty(String json) {
        // Parsing waits until the device property request answers. Both outcomes hide the loading
        // indicator, but an error stops the chain and the list is not refreshed.
        DeviceSettingAction.getDeviceProperty(deviceItem, null, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String ip, DeviceProperty deviceProperty) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                applyAlarmProperty(json, deviceProperty);
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the fragment; message 1 is the only code acted on, letting DLNA callbacks trigger view
     * updates there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshAlarmList();
                    break;

                default:
                    break;
            }
        }
    };

    private void updateAlarmNames() {
        // With no alarms there is nothing to label, and the adapter keeps whatever list it already
        // has.
        if (alarmStatusList == null || alarmStatusList.size() <= 0) {
            return;
        }

        if (null != alarmItem) {
            alarmItem.setToneId(6);
        }

        int count = alarmStatusList.size();
        // Every alarm gets the same label: the shared Spotify item's name when it has one,
        // otherwise an empty string. With two alarms and a name of "Morning", both rows show
        // "Morning".
        for (int i = 0; i < count; i++) {
            AlarmStatusInfoItem item = alarmStatusList.get(i);
            if (null != AlexaAlarmContextUtil.spotifyItem && !StringUtils.isEmpty(AlexaAlarmContextUtil.spotifyItem.name)) {
                item.setLabel(AlexaAlarmContextUtil.spotifyItem.name);
            } else {
                item.setLabel("");
            }
        }

        // Passing the list again is needed because alarmStatusList was reassigned after the
        // adapter first received it.
        adapter.setItems(alarmStatusList);
        adapter.notifyDataSetChanged();
    }

    private void refreshAlarmList() {
        // adapter is null when initView skipped setup, and alarmItemInfoLayout would be null as
        // well, so this guard also protects the lines below.
        if (adapter == null) {
            return;
        }
        // An empty list hides the summary row, and the adapter then shows emptyView.
        if (alarmStatusList == null || alarmStatusList.size() == 0) {
            alarmItemInfoLayout.setVisibility(View.GONE);
            adapter.setItems(alarmStatusList);
            adapter.notifyDataSetChanged();
        } else {
            // Only the first alarm feeds the summary row; the whole list reaches the adapter
            // through updateAlarmNames.
            AlarmStatusInfoItem item = alarmStatusList.get(0);
            showAlarmInfo(item);
            updateAlarmNames();
        }
    }

    private void showAlarmInfo(AlarmStatusInfoItem item) {
        if (item != null) {
            alarmItemInfoLayout.setVisibility(View.VISIBLE);
            String localTime = item.getLocalTime();
            // Falls back to the raw time when no local time is present; for example, a local time
            // of "" and a time of "07:30" displays "07:30".
            if (StringUtils.isEmpty(localTime)) {
                localTime = item.getTime();
            }
            alarmTimeView.setText(localTime);
        }
    }

    /**
     * The list refresh happens only if a DLNA provider exists for the device. Otherwise the parsed
     * alarms are never shown.
     */
    private void browseActionQueue() {
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
        if (provider != null) {
            provider.loadQueue("ActionQueue", new IDlnaQueryListener() {
                @Override
                public void onResult(Map queueContext) {
                    // QueueContext is only logged, and both outcomes post message 1, so the list
                    // refreshes even when the queue query fails.
                    if (queueContext != null && queueContext.containsKey("QueueContext")) {
                        LogsUtil.logVerbose("MUZO-UI", "browse presstype queue: " + queueContext.get("QueueContext"));
                    }
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError(Throwable error) {
                    LogsUtil.logVerbose("MUZO-UI", "alexa alarm browse queue exception: " + error.getMessage());
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlarmEventMessage(AlexaAlarmItem alarmItem) {
        requestAlarmStatus();
    }
}
