/*
 * Shows the alarms stored on the selected device as a list and opens the setting page to add or
 * edit one. onCreateView builds or reuses the layout, then runs initView, bindSlots and initUtils
 * in that order; the last one starts a device query through queryAlarms, and the handler swaps the
 * query's result into the adapter. The fragment observes AlbumMetadataUpdater between onCreate and
 * onDestroy and queries again when an alarm-changed message arrives. Most touch and click handlers
 * close any open row before acting, and the add button allows at most four alarms, which matches
 * the four names in clockNames.
 */
package com.galsaza.view.alarm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.alarm.adapter.AlarmsListAdapter;
import com.galsaza.view.alarm.bean.ItemRate;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmLists extends FragTabAlarmBase implements IInitView, Observer {

    private View rootView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private ImageView alarmIcon;
    private TextView noAlarmTextView;
    private ListView alarmListView;
    private AlarmsListAdapter alarmsAdapter;
    private List<AlarmInfo> alarmInfos;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;

    /**
     * Shared by the adapter and by queryAlarms: list updates and the delayed hiding of the loading
     * indicator are posted through it, so they run on the thread that constructed the fragment.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the reload triggered in update only reaches
        // a fragment that has not been destroyed.
        AlbumMetadataUpdater.getInstance().addObserver(this);
    }

    /**
     * Default names for new alarms, tried in order by findUnusedClockName; there are four of them,
     * the same number as the cap the add button checks.
     */
    private String[] clockNames = new String[] {
            "clock_1",
            "clock_2",
            "clock_3",
            "clock_4"
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated; on reuse it is first detached from
        // its old parent, since a view that still has a parent cannot be returned to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.set_alarm_main, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // initView runs again on reuse, so each call starts with a fresh empty list and adapter
        // until queryAlarms fills them.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    RelativeLayout headerLayout;
    RelativeLayout alarmContainer;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.vtitle);
        noAlarmTextView = rootView.findViewById(R.id.tv_alarm_none);
        alarmListView = rootView.findViewById(R.id.listview_all_alarm);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        alarmIcon = rootView.findViewById(R.id.iv_alarm);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        // Starts empty; when the device query answers, the whole list is replaced through
        // setAlarms.
        alarmInfos = new ArrayList<>();
        alarmsAdapter = new AlarmsListAdapter(getActivity(), handler);
        alarmsAdapter.setAlarms(alarmInfos);
        alarmListView.setAdapter(alarmsAdapter);

        emptyLayout = rootView.findViewById(R.id.line_empty);

        emptyTextView = rootView.findViewById(R.id.tv_alarm_empty);
        Html.ImageGetter imgGetter = MixTextImg.createImageGetter(getActivity());
        // The tip text is HTML, and MixTextImg's getter resolves the images it refers to.
        Spanned span = Html.fromHtml(MixTextImg.getAlarmTip(), imgGetter, null);
        emptyTextView.setText(span);

        noAlarmTextView.setText(SkinResourcesUtils.resolveString("alarm_You_haven_t_set_up_any_alarms_yet"));

        titleView.setText(SkinResourcesUtils.resolveString("alarm_Alarm_Clock").toUpperCase());

        headerLayout = rootView.findViewById(R.id.vheader);
        alarmContainer = rootView.findViewById(R.id.set_alarm_linerlayout);

        // With the empty view set, the list hides itself and shows emptyLayout whenever the
        // adapter has no rows.
        alarmListView.setEmptyView(emptyLayout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab closes an open row, so the row is not still open when the tab is shown
        // again.
        if (!isVisibleToUser && alarmsAdapter != null) {
            alarmsAdapter.closeOpenItem();
        }
    }

    @Override
    public void onPause() {
        if (alarmsAdapter != null) {
            alarmsAdapter.closeOpenItem();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void bindSlots() {
        // Touches on the page background close an open row and are consumed here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        alarmsAdapter.closeOpenItem();
                        return true;
                    }
                }
        );

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmsAdapter.closeOpenItem();
                // A new alarm is allowed only while fewer than four exist; at four, the tap only
                // closes any open row.
                if (alarmsAdapter.getCount() < 4) {
                    FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                    fragAlarmSetting.setEditMode(false);

                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                    // The activity's alarm state is reset before the new alarm's starting volume
                    // and name are written to it.
                    activity.reset();
                    DeviceItem selected = WAApplication.instance.selectedDevice;
                    // The new alarm starts from the selected device's current volume, or from 50
                    // when no device is selected.
                    int volume = selected != null ? selected.deviceInfoExt.getVolume() : 50;
                    activity.getAlarmInfo().setVolume(volume);
                    activity.setAlarmName(findUnusedClockName(alarmsAdapter.getAlarms()));
                    FragTabUtils.addFragment(activity, R.id.vfrag, fragAlarmSetting, true);
                }
            }
        });

        // Returning false leaves every touch to the list, so a tap here closes an open row
        // and the list still scrolls and clicks.
        alarmListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        alarmsAdapter.closeOpenItem();
                        return false;
                    }
                }
        );

        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // A tap while a row is open only closes that row; a
                                                     // second tap opens the editor.
                                                     if (alarmsAdapter.hasOpenItem()) {
                                                         alarmsAdapter.closeOpenItem();
                                                     } else {
                                                         AlarmInfo info = alarmsAdapter.getAlarms().get(position);

                                                         AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                                                         // The setting page receives the object returned by
                                                         // copy(), not the listed one; the repeat days are
                                                         // parsed through ItemRate, and the name is taken
                                                         // from the copy.
                                                         AlarmInfo currentInfo = info.copy();
                                                         activity.setAlarmInfo(currentInfo);
                                                         ItemRate rate = new ItemRate();
                                                         rate.parseSettings(info.getDays());
                                                         activity.setAlarmRate(rate);

                                                         activity.setAlarmName(currentInfo.getName());

                                                         FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                                                         fragAlarmSetting.setEditMode(true);
                                                         FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragAlarmSetting, true);
                                                     }
                                                 }
                                             }
        );

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the host activity, which leaves the whole alarm screen rather than
                // popping a fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void initUtils() {
        applyIcons();
        // dismissLoadingDelayed hides the loading indicator shown here on every outcome of
        // queryAlarms.
        WAApplication.instance.showLoading(getActivity(), true, null);
        queryAlarms();

    }

    private void applyIcons() {
        Drawable addIcon = WAApplication.instance.getResources()
                .getDrawable(R.drawable.select_icon_mymusic_edit_add);
        addIcon = SkinResourcesUtils.wrapDrawable(addIcon);
        // The add icon is tinted with a state list made from iconNormalColor and themeColor, and
        // it is set only when both the drawable and the button exist.
        addIcon = SkinResourcesUtils.tintDrawableWithList(addIcon, SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.themeColor));
        if (addIcon != null && moreButton != null) {
            moreButton.setBackground(addIcon);
        }

        Drawable alarmIconDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        alarmIconDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, alarmIconDrawable, GlobalUIConfig.themeColor);
        if (alarmIcon != null && alarmIconDrawable != null) {
            alarmIcon.setImageDrawable(alarmIconDrawable);
        }
    }

    /**
     * Asks the device for its alarms through the activity's DLNA provider. The list is read from
     * the result map under the key AlarmContext and applied on the handler, which shows the empty
     * layout for a null or empty list. An exception while reading is printed and leaves the shown
     * list unchanged. Every branch, including a missing provider and onError, ends in
     * dismissLoadingDelayed.
     */
    private void queryAlarms() {
        DlnaServiceProvider provider = AlarmSettingMainActivity.getDlnaServiceProvider();
        if (provider != null) {
            provider.fetchAlarm(new IDlnaQueryListener() {
                @Override
                public void onResult(Map obj) {
                    try {
                        final List<AlarmInfo> alarms = (List<AlarmInfo>) obj.get("AlarmContext");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                alarmsAdapter.setAlarms(alarms);
                                if (alarms == null || alarms.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissLoadingDelayed();
                }

                @Override
                public void onError(Throwable error) {
                    dismissLoadingDelayed();
                }
            });
        } else {
            dismissLoadingDelayed();
        }
    }

    /**
     * Hides the loading indicator 500 ms later through handler instead of at once.
     */
    private void dismissLoadingDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 500);
    }

    /**
     * Returns the first name in clockNames that no alarm already uses. For alarms named clock_1
     * and clock_3, clock_1 is found and skipped, and clock_2 matches none, so clock_2 is returned.
     * If all four names are taken, the result stays clockNames[0]. Each alarm's getName() must be
     * non-null, because equals is called on it.
     */
    private String findUnusedClockName(List<AlarmInfo> alarms) {
        String result = clockNames[0];
        for (String candidate : clockNames) {
            boolean found = false;
            for (AlarmInfo alarm : alarms) {
                found = alarm.getName().equals(candidate);
                if (found) {
                    break;
                }
            }

            if (!found) {
                result = candidate;
                break;
            }
        }

        return result;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only MessageAlbumObject arguments are handled; any other notification is ignored.
        if (o instanceof MessageAlbumObject) {
            MessageAlbumObject msg = (MessageAlbumObject)o;
            handleAlbumMessage(msg);
        }
    }

    private void handleAlbumMessage(MessageAlbumObject msg) {
        MessageAlbumType type = msg.getType();
        // Only the alarm-main-changed type reloads the list; other album messages are ignored.
        if (type == MessageAlbumType.TYPE_ALARM_MAIN_CHANGED) {
            queryAlarms();
        }
    }
}
