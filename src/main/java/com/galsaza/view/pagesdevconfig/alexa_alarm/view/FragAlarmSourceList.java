/*
 * Shows the list of alarm audio sources and routes a tap to the next page. initView fills the two
 * fixed entries (type 1 and type 2) before handing the list to the adapter, and bindSlots then
 * wires the back button and row taps. Type 1 opens FragAlarmSpotify directly. Type 2 first asks
 * the selected device for its user login state, and the listener posts a message so the handler
 * opens FragAlarmiHeartMain with or without its header. Pending messages are dropped on pause, so
 * no page change fires afterwards.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmSourceListAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmSourceList extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    TextView titleView;
    Button backButton;
    Button moreButton;

    AlarmSourceListAdapter adapter;

    private List<AlarmSourceTypeItem> sourceTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused while rootView is kept, so the list is not refilled
        // when the fragment comes back from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarms_source_list, null);
            initView();
            // bindSlots must follow initView because it attaches the click listener to the adapter
            // created there.
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing all callbacks and messages keeps a queued showIHeart from replacing fragments
        // after the page has paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);

        titleView.setText("AUDIO");
        initPageView(rootView);

        // Fills sourceTypes before the adapter receives it, so the first layout already has both
        // rows.
        loadSourceTypes();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new AlarmSourceListAdapter(getActivity());
        adapter.setItems(sourceTypes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FragTabUtils.popBackStack2(getActivity());
                }
            }
        });

        adapter.setOnItemClickListener(new AlarmSourceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the order of loadSourceTypes: row 0 is type 1 and row 1 is type
                // 2; any other type value does nothing.
                AlarmSourceTypeItem item = sourceTypes.get(position);
                if (item.getType() == 1) {
                    FragAlarmSpotify spotify = new FragAlarmSpotify();
                    // The chosen item must be set before the fragment is shown, since its initView
                    // reads the item's name and type.
                    spotify.setSourceType(item);
                    FragTabUtils.replaceFragment(getActivity(), R.id
                            .vfrag, spotify, true);
                } else if (item.getType() == 2) {
                    loginIHeartRadio();
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void loadSourceTypes() {
        AlarmSourceTypeItem item = null;
        item = new AlarmSourceTypeItem();
        item.setName("Spotify");
        item.setType(1);
        sourceTypes.add(item);
        item = new AlarmSourceTypeItem();
        item.setName("iHeartradio");
        item.setType(2);
        sourceTypes.add(item);
    }

    public void loginIHeartRadio() {
        // With no selected device nothing happens: no loading dialog and no request.
        if (WAApplication.instance.selectedDevice != null) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString(
                    "content_Please_wait"));
            NIHeartRadioLoginRequest.getInstance().getUserInfo(WAApplication.instance.selectedDevice, "iHeartRadio", userInfoListener);
        }
    }

    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * built this fragment. Message 1 means a user is logged in on the device; message 2 means not
     * logged in or timed out.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showIHeart(true);
                    break;
                case 2:
                    showIHeart(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void showIHeart(boolean isLogin) {
        FragAlarmiHeartMain frag = new FragAlarmiHeartMain();
        // A logged-in state shows the header of FragAlarmiHeartMain; otherwise the header is
        // hidden.
        frag.setHeaderVisible(isLogin);
        FragTabUtils.replaceFragment(getActivity(), R.id
                .vfrag, frag, true);
    }

    NIHeartRadioLoginRequest.IGetUserInfoListener userInfoListener = new NIHeartRadioLoginRequest.IGetUserInfoListener() {

        @Override
        public void onUserInfo(NIHeartRadioGetUserInfoItem userInfoItem) {
            // The loading dialog is hidden for every reply, but only the three known msg values
            // lead to a page change; any other value leaves the user on this list.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (userInfoItem.msg.equals("Auto_Define")) {
                LogsUtil.logVerbose("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfoItem.msg + "  customRadio: " + userInfoItem
                        .customRadio + ", name: " + userInfoItem.name + ", profileId: " + userInfoItem.profileId);

                String selectedDeviceUUID = WAApplication.instance.selectedDevice.deviceInfoExt.getUuid();
                // A fresh item copies only the name, session id, profile id and custom radio
                // fields, and is saved keyed by the selected device's UUID.
                NIHeartRadioGetUserInfoItem saveItem = new NIHeartRadioGetUserInfoItem();
                saveItem.name = userInfoItem.name;
                saveItem.sessionId = userInfoItem.sessionId;
                saveItem.profileId = userInfoItem.profileId;
                saveItem.customRadio = userInfoItem.customRadio;
                IHeartRadioSharedPreference.getInstance().saveUserInfo(saveItem, selectedDeviceUUID);
                handler.sendEmptyMessage(1);
            } else if (userInfoItem.msg.equals("not login")) {
                LogsUtil.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
                handler.sendEmptyMessage(2);
            } else if (userInfoItem.msg.equals("action timeout")) {
                LogsUtil.logVerbose("IHEART_NEW", "用户登录超时！！！");
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(Throwable error) {
            LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息失败: " + error.getMessage());
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("iheart_radio_loadfail"));
        }
    };
}
