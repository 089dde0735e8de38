/*
 * Lists the sources an alarm can play from and sends the user on to the page for the chosen
 * source. The list is a fixed preset entry followed by MusicSourceUtil's alarm sources, and a tap
 * is dispatched on the item's uri string, compared without regard to case. The preset entry opens
 * the preset chooser fragment; some sources open AlarmMusicSelectActivity directly, and others are
 * first checked against the selected device with isSourceEnabled and show a firmware toast when
 * unsupported. Three sources first ask the device for their login state in an asynchronous call,
 * behind a loading indicator that a 20-second timer on handler also hides, and pass hasLogin to
 * the selection activity.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.doubanradio.DoubanLoginProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.action.rhapsody.RhapsodyLoginRequest;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.local_music.MusicSourceUtil;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.view.alarm.adapter.AlarmChooseMusicAdapter;
import com.galsaza.view.alarm.bean.ItemAlarmSource;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class FragAlarmMusicChooser extends FragTabAlarmBase implements IInitView {
    private View rootView;
    private View headerView;
    private Button backButton;
    private Button moreButton;
    private ListView musicListView;
    private AlarmChooseMusicAdapter musicAdapter;
    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated and detached from its old parent
        // before it is returned again, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_music_menu, container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        headerView = rootView.findViewById(R.id.vheader);
        // The shared header's add button is hidden, but INVISIBLE still keeps its space in the
        // layout.
        moreButton.setVisibility(View.INVISIBLE);

        titleView.setText(SkinResourcesUtils.resolveString("alarm_Music"));

        musicListView = rootView.findViewById(R.id.frg_ttmusic_listview);

        if (GlobalConstant.useCustomAlarmSources) {

        }

        // The adapter receives this list once; the list is rebuilt only when initView runs again.
        ArrayList<ItemAlarmSource> list = buildSourceList();


        musicAdapter = new AlarmChooseMusicAdapter(getActivity(), list);
        musicListView.setAdapter(musicAdapter);


        initPageView(rootView);

        rootView.findViewById(R.id.line_container).setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
    }

    /**
     * Builds the rows in display order. The preset entry always comes first, with type 1 and uri
     * PresetSongs, which the click handler matches to open the preset chooser. The remaining rows
     * come from MusicSourceUtil for the current activity.
     */
    private ArrayList<ItemAlarmSource> buildSourceList() {
        ArrayList<ItemAlarmSource> list = new ArrayList<>();
        ItemAlarmSource item = new ItemAlarmSource();
        item.setName(SkinResourcesUtils.resolveString("alarm_Preset_Content"));
        item.setUri("PresetSongs");
        item.setType(1);
        list.add(item);

        list.addAll(MusicSourceUtil.getAlarmSources(getActivity()));
        return list;
    }

    @Override
    public void bindSlots() {
        // The root consumes every touch that reaches it, so no touch is passed on from this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return true;
                                        }
                                    }
        );

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment through FragTabUtils instead of finishing the activity,
                // so the user returns to the previous page of the alarm screen.
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // The uri serves as the source key; each branch
                                                     // compares it ignoring case, and the first match
                                                     // decides the action.
                                                     String type = ((ItemAlarmSource) musicAdapter.getItem(position)).getUri();

                                                     if (type.equalsIgnoreCase("MyFavouriteQueue")) {
                                                     } else if (type.equalsIgnoreCase("PresetSongs")) {
                                                         FragAlarmPresetsChooser fragView = new FragAlarmPresetsChooser();
                                                         FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragView, true);
                                                     } else if (type.equalsIgnoreCase("TuneIn")) {
                                                         // TuneIn and Tidal open the selection activity at
                                                         // once, with no device check; the MusicSourceType
                                                         // extra tells the activity which source to show.
                                                         Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                                                                 .putExtra("MusicSourceType", "TuneIn");
                                                         startActivity(intent);
                                                     } else if (type.equalsIgnoreCase("Douban")) {
                                                         // Sources behind a device check show the firmware
                                                         // toast when the selected device's feature bits lack
                                                         // the given value; with no device selected, the
                                                         // check passes.
                                                         if (!isSourceEnabled(11, WAApplication.instance.selectedDevice)) {
                                                             showOutOfDateToast();
                                                         } else {
                                                             startDoubanLogin();
                                                         }
                                                     } else if (type.equalsIgnoreCase("iHeartRadio")) {
                                                         if (!isSourceEnabled(17, WAApplication.instance.selectedDevice)) {
                                                             showOutOfDateToast();
                                                         } else {
                                                             startIHeartLogin();
                                                         }
                                                     } else if (type.equalsIgnoreCase("Ximalaya")) {
                                                         if (!isSourceEnabled(15, WAApplication.instance.selectedDevice)) {
                                                             showOutOfDateToast();
                                                         } else {
                                                             // Ximalaya and Qingtingfm open the same activity
                                                             // directly once the device check passes, with no
                                                             // login query.
                                                             Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                                                                     .putExtra("MusicSourceType", "Ximalaya");
                                                             startActivity(intent);
                                                         }
                                                     } else if (type.equalsIgnoreCase("Qingtingfm")) {
                                                         if (!isSourceEnabled(14, WAApplication.instance.selectedDevice)) {
                                                             showOutOfDateToast();
                                                         } else {
                                                             Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                                                                     .putExtra("MusicSourceType", "Qingtingfm");
                                                             startActivity(intent);
                                                         }
                                                     } else if (type.equalsIgnoreCase("Rhapsody")) {
                                                         if (!isSourceEnabled(23, WAApplication.instance.selectedDevice)) {
                                                             showOutOfDateToast();
                                                         } else {
                                                             startRhapsodyLogin();
                                                         }
                                                     } else if (type.equalsIgnoreCase("Tidal")) {
                                                         Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                                                                 .putExtra("MusicSourceType", "Tidal");
                                                         startActivity(intent);
                                                     } else if (type.equalsIgnoreCase(IPlayQueueType.remoteLocalName)) {
                                                     }


                                                 }
                                             }
        );
    }

    /**
     * Decides from the device's reported properties whether a source value is supported. A MenuBar
     * is built from capability, plmSupport and a platform value, and
     * MenuBarConstantsImpl.hasHighFeature tests the source value against it. The platform value is
     * streamsAll, or streams when streamsAll is -1. A null device counts as supporting every
     * source, so callers go ahead without a check.
     */
    public static boolean isSourceEnabled(int sourceValue, DeviceItem device) {
        if (device != null) {
            int defaultPlatform = device.deviceProperty.streams;
            int sourceMask = device.deviceProperty.plmSupport;
            int highSourceMask = device.deviceProperty.capability;
            if (device.deviceProperty.streamsAll != -1) {
                int platForm = device.deviceProperty.streamsAll;
                MenuBar menuBar = new MenuBar(highSourceMask, sourceMask, platForm);
                return MenuBarConstantsImpl.hasHighFeature(menuBar, sourceValue);
            } else {
                MenuBar menuBar = new MenuBar(highSourceMask, sourceMask, defaultPlatform);
                return MenuBarConstantsImpl.hasHighFeature(menuBar, sourceValue);
            }
        } else {
            return true;
        }
    }

    @Override
    public void initUtils() {
    }


    /**
     * The toast uses the application context, so it does not depend on this fragment's activity,
     * and it is shown for the short duration.
     */
    public void showOutOfDateToast() {
        String notice = SkinResourcesUtils.resolveString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_");
        Toast toast = Toast.makeText(WAApplication.instance.getApplicationContext(), notice, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void startIHeartLogin() {
        // With no selected device, or one without extended info, the login ends silently.
        DeviceInfoExt deviceInfo = WAApplication.instance.selectedDevice == null ? null : WAApplication.instance.selectedDevice.deviceInfoExt;
        if (null == deviceInfo) {
            return;
        }
        // The 20-second timer hides the loading indicator if no callback arrives; either callback
        // also hides it at once, and the timer still fires afterwards.
        String title = SkinResourcesUtils.resolveString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, title);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // The query runs against the selected device, and deviceInfo, checked above, supplies the
        // uuid under which a found login is stored.
        NIHeartRadioLoginRequest.getInstance().getUserInfo(WAApplication.instance.selectedDevice, "iHeartRadio", new NIHeartRadioLoginRequest.IGetUserInfoListener() {
            @Override
            public void onUserInfo(NIHeartRadioGetUserInfoItem item) {
                boolean hasLogin = false;
                LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息成功！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Auto_Define means the device already has a user. Name, session, profile and
                // custom radio are copied into a new item and saved for the device's uuid, and
                // hasLogin becomes true. The other two replies only log and leave hasLogin false.
                if (item.msg.equals("Auto_Define")) {
                    LogsUtil.logVerbose("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + item.msg + "  customRadio: " +
                            item.customRadio + ", name: " + item.name + ", profileId: " + item.profileId);
                    String uuid = deviceInfo.getUuid();
                    NIHeartRadioGetUserInfoItem info = new NIHeartRadioGetUserInfoItem();
                    info.name = item.name;
                    info.sessionId = item.sessionId;
                    info.profileId = item.profileId;
                    info.customRadio = item.customRadio;
                    IHeartRadioSharedPreference.getInstance().saveUserInfo(info, uuid);
                    hasLogin = true;
                } else if (item.msg.equals("not login")) {
                    LogsUtil.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
                } else if (item.msg.equals("action timeout")) {
                    LogsUtil.logVerbose("IHEART_NEW", "用户登录超时！！！");
                }
                // The selection page opens for every reply that comes while the page is still
                // attached, with hasLogin telling it whether to show a login step.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class)
                        .putExtra("MusicSourceType", "iHeartRadio")
                        .putExtra("hasLogin", hasLogin));
            }

            @Override
            public void onError(Throwable error) {
                // On failure the selection page is not opened; the indicator is hidden and a
                // failure toast is shown instead.
                LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("alarm_Fail"));
            }
        });
    }

    private void startDoubanLogin() {
        String title = SkinResourcesUtils.resolveString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, title);
        // The same 20-second fallback as the other login methods keeps the indicator from staying
        // up if no callback arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // A new proxy is created for each tap and browses the selected device's Douban queue; its
        // reply decides which login details reach the selection page.
        DoubanLoginProxy proxy = new DoubanLoginProxy();
        proxy.browseDoubanQueue(WAApplication.instance.selectedDevice, new DlnaServiceProvider.IQueryDoubanQueue() {
            @Override
            public void onSuccess(SourceItemDouban sourceItemDouban) {
                boolean hasLogin = false;
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A reply that comes after the page has gone back opens nothing.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                        .putExtra("MusicSourceType", "Douban");
                // When the queue reports isMarkSearch, its mark search, name, icon and login
                // fields are passed to the selection activity with hasLogin true; otherwise only
                // the source type and hasLogin false are passed.
                if (sourceItemDouban.isMarkSearch()) {
                    hasLogin = true;
                    intent.putExtra("MarkSearch", sourceItemDouban.markSearch);
                    intent.putExtra("Name", sourceItemDouban.name);
                    intent.putExtra("Icon", sourceItemDouban.icon);
                    intent.putExtra("Login_username", sourceItemDouban.loginUsername);
                    intent.putExtra("Login_password", sourceItemDouban.loginPassword);
                }
                intent.putExtra("hasLogin", hasLogin);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Unlike iHeartRadio and Rhapsody, a Douban failure still opens the selection
                // page, just without a login, while the page is still attached.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class)
                        .putExtra("MusicSourceType", "Douban")
                        .putExtra("hasLogin", false));
            }
        });
    }

    private void startRhapsodyLogin() {
        String title = SkinResourcesUtils.resolveString("alarm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, title);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // With no selected device there is no uuid and so no provider: onError shows the failure.
        RhapsodyLoginRequest.getInstance().getUserInfo(WAApplication.instance.selectedDevice == null ? null : WAApplication.instance.selectedDevice.uuid, "Rhapsody", new RhapsodyLoginRequest.IGetUserInfoListener() {
            @Override
            public void onSuccess(RhapsodyGetUserInfoItem item) {
                boolean hasLogin = false;
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Auto_Define saves the reply under the selected device's uuid and sets hasLogin;
                // a timeout or not-login reply leaves hasLogin false, and the page still opens in
                // both cases.
                if (item.msg.equals("Auto_Define")) {
                    hasLogin = true;
                    RhapsodySharedPreference.getInstance().saveUserInfo(item, WAApplication.instance.selectedDevice.uuid, "Rhapsody");

                } else if (item.msg.equals("action timeout")) {

                } else if (item.msg.equals("not login")) {

                }
                // Nothing opens once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class)
                        .putExtra("MusicSourceType", "Rhapsody")
                        .putExtra("hasLogin", hasLogin));
            }

            @Override
            public void onError(Throwable error) {
                // A failed query opens no page; the indicator is hidden and a failure toast is
                // shown.
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("alarm_Fail"));
            }
        });
    }

    private String pendingSourceType = "";
    private String pendingSourceName = "";

    /**
     * Created together with the fragment and used only for the 20-second loading timers of the
     * three login methods.
     */
    private Handler handler = new Handler();
}
