/*
 * Shows the Bluetooth devices remembered by the selected speaker and lets the user connect,
 * disconnect, forget or expand each one. While the page is resumed, a self-repeating message 100
 * on messageHandler asks the presenter for the history every 5 seconds; onPause, or leaving the
 * page, sets paused so the loop stops. Adapter taps record selectedPosition and pendingAction and
 * then call the presenter. When refreshDevices later posts a plain message, the handler applies
 * pendingAction to the local list and redraws. Presenter results arrive through BTDeviceView,
 * while EventBus messages, registered only between onResume and onPause, update link state or
 * close the page when the speaker drops.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTDevicePresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTDevicePresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTDeviceView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragBTDevicesInfo extends FragBTTransmitterBase implements IInitView, BTDeviceView {

    /**
     * 头部widget
     */
    private TextView titleText;
    private Button backButton;
    private Button moreButton;

    /*contentView*/
    private TextView headerText;
    private TextView subHeaderText;
    private ListView deviceList;
    private BTDevicesInfoAdapter devicesAdapter;
    private TextView pairNewDeviceText;

    /*dataBase*/
    private BTDeviceItem selectedDevice;
    private List<BTDeviceItem> devices = new ArrayList<>();
    private int selectedPosition = 0;
    /**
     * Holds one of "More", "forget", "Disconnect" or "index item", telling the next refresh
     * message what to apply at selectedPosition; the spelling and case must match the handler
     * exactly.
     */
    private String pendingAction = "";
    private BTDevicePresenter presenter;
    /**
     * uuid of the speaker being configured, compared against offline events.
     */
    private String currentDeviceId = "";
    private DeviceItem deviceItem;
    /**
     * Gates the polling loop: true before onResume, after onPause, and once the user leaves by
     * back or by pairing.
     */
    private boolean paused = true;  //UI显示状态

    /*more*/
    private TextView footerText;
    private RelativeLayout popupLayout;
    private ImageView closeIcon;

    /**
     * Messages whose what is 100 are poll ticks; every other message, such as the what-0 message
     * from refreshDevices, applies pendingAction at selectedPosition and redraws.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 100) {
                // Dropping the tick while paused ends the loop; onResume sends a fresh one.
                if (paused) {
                    return;
                }
                requestStatusPolling();
                return;
            }
            if (pendingAction.equals("More")) {
                // Expands the tapped row and collapses the others.
                toggleMoreMenu(selectedPosition);
            } else if (pendingAction.equals("forget")) {
                // The bounds check keeps the removal from throwing when selectedPosition is past
                // the end.
                if (devices != null && selectedPosition < devices.size()) {
                    devices.remove(selectedPosition);
                }
            } else if (pendingAction.equals("Disconnect")) {
                BTDeviceItem item = devices.get(selectedPosition);
                item.connected = false;
                item.deviceType = 0;
                devices.set(selectedPosition, item);
            } else if (pendingAction.equals("index item")) {
                BTDeviceItem item = devices.get(selectedPosition);
                // Marks the tapped device as the active link (type 1) in the local list.
                item.deviceType = 1;
                devices.set(selectedPosition, item);
            }
            devicesAdapter.setDevices(devices);
            devicesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Keeps at most one row expanded: the row at position flips and every other row closes. For
     * example, with rows [open, closed] and position 1 the result is [closed, open]; tapping 1
     * again gives [closed, closed].
     */
    private void toggleMoreMenu(int position) {
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            BTDeviceItem item = devices.get(i);
            if (i == position) {
                item.connected = !item.connected;
            } else {
                item.connected = false;
            }
            devices.set(i, item);
        }
    }

    /**
     * Replaces the list by reference; it is shown on the next onResume or refresh.
     */
    public void setDevices(List<BTDeviceItem> list) {
        this.devices = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the speaker chosen elsewhere in the app; its uuid is kept for the offline checks.
        deviceItem = WAApplication.instance.selectedDevice;
        currentDeviceId = deviceItem.uuid;
        presenter = new BTDevicePresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a returning fragment reuses it and the three
        // setup calls run once. They run in this order because bindSlots needs the views and
        // adapter that initView creates.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bt_devices_info, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters here so the register call in onResume always comes after a matching
        // unregister.
        EventBus.getDefault().unregister(this);
        paused = true;
    }

    @Override
    public void onDestroy() {
        presenter.stopPairStatus();
        super.onDestroy();
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        deviceList = (ListView) rootView.findViewById(R.id.vlist);
        headerText = (TextView) rootView.findViewById(R.id.tv_1);
        subHeaderText = (TextView) rootView.findViewById(R.id.tv_2);
        pairNewDeviceText = (TextView) rootView.findViewById(R.id.tv_pair_dev);
        popupLayout = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        footerText = (TextView) rootView.findViewById(R.id.tv_3);
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);

        moreButton.setVisibility(View.INVISIBLE);
        titleText.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
        titleText.setTextSize(18);
        titleText.setText(SkinResourcesUtils.resolveString("devicelist_Bluetooth_Setting"));

        headerText.setText(SkinResourcesUtils.resolveString("devicelist_Bluetooth_Devices"));
        subHeaderText.setText(SkinResourcesUtils.resolveString("devicelist_Select_a_previously_paired_device_"));

        pairNewDeviceText.setText(SkinResourcesUtils.resolveString("devicelist_Pair_a_New_Device"));
        footerText.setText(SkinResourcesUtils.resolveString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
        closeIcon.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);

        //增加空白尾部
        ViewStub emptyView = new ViewStub(getActivity());
        // Added before setAdapter, which older Android releases require for footer views.
        deviceList.addFooterView(emptyView);

        // Uses the application context, so the rows hold no reference to the activity.
        devicesAdapter = new BTDevicesInfoAdapter(getActivity().getApplicationContext());
        deviceList.setAdapter(devicesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        paused = false;
        // Redraws the list kept from before the pause, then starts the poll loop at once with a
        // tick.
        if (devices != null) {
            devicesAdapter.setDevices(devices);
        }
        messageHandler.sendEmptyMessage(100);
    }


    /**
     * Fetches the history now and schedules the next tick 5000 ms later; the paused checks here
     * and in the handler both break the chain.
     */
    private void requestStatusPolling() {
        if (!paused) {
            presenter.getBTHistory(deviceItem,null);
            messageHandler.sendEmptyMessageDelayed(100, 5000);
        }
    }


    /**
     * 按键监听
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = true; //退出界面
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        pairNewDeviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = true;//退出页面
                // Opens the pairing screen in the frmlayout_bt container; paused was set first, so
                // polling stops while that screen covers this page.
                FragNewAvailableSpeaker fragment = new FragNewAvailableSpeaker();
                WeakReference<FragNewAvailableSpeaker> weakFragment = new WeakReference<>(fragment);
                FragTabUtils.addFragment(getActivity(), R.id.frmlayout_bt, (Fragment) weakFragment.get(), false);
                System.gc();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });

        devicesAdapter.setOnItemClickListener(new BTDevicesInfoAdapter.IOnItemClickImpl() {
            @Override
            public void onItemClick(int position) {
                selectedPosition = position;
                pendingAction = "index item";
                selectedDevice = devices.get(position);
                if (selectedDevice.deviceType != 1) {
                    presenter.connectA2dpSink(deviceItem, selectedDevice);
                }
            }

            @Override
            public void onMoreClick(int position) {
                selectedPosition = position;
                pendingAction = "More";
                // More needs no device call, so the refresh is posted at once.
                refreshDevices();
            }

            @Override
            public void onForgetClick(int position) {
                selectedPosition = position;
                pendingAction = "forget";
                selectedDevice = devices.get(position);
                // The item stays in the list until the next refresh applies "forget".
                presenter.deleteBTHistory(deviceItem, selectedDevice);
            }

            @Override
            public void onDisconnectClick(int position) {
                selectedPosition = position;
                pendingAction = "Disconnect";
                selectedDevice = devices.get(position);
                presenter.disconnectA2dpSink(deviceItem, selectedDevice);
            }
        });
    }

    @Override
    public void initUtils() {

    }


    /*Presenter UI Update*/

    @Override
    public void updateDevices(Object obj) {
        // Ignores anything that is not a List; element types are not checked, so callers must pass
        // BTDeviceItem lists.
        if (obj == null || !(obj instanceof List<?>)) return;
        List<BTDeviceItem> list = (List<BTDeviceItem>) obj;
        if (devices == null)
            devices = new ArrayList<>();
        if (list != null) {
            // The first result is copied whole; later ones are merged by address so rows keep
            // their places across polls.
            if (devices.size() <= 0) {
                devices.addAll(list);
            } else {
                mergeDevices(list);
            }
        }
        devicesAdapter.setDevices(devices);
    }

    /**
     * Matches by Bluetooth address. A match replaces the stored item in place, which drops its
     * local expanded state; a new address is appended, and entries with an empty address are
     * skipped. For example, stored [A, B] merged with [B', C] gives [A, B', C]. Devices missing
     * from the new list are never removed here.
     */
    private void mergeDevices(List<BTDeviceItem> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            boolean found = false;
            BTDeviceItem dev1 = list.get(i);
            if (!StringUtils.isEmpty(dev1.address)) {
                for (int j = 0; j < devices.size(); j++) {
                    BTDeviceItem dev2 = devices.get(j);
                    if (!StringUtils.isEmpty(dev2.address)) {
                        if (dev1.address.equals(dev2.address)) {
                            devices.set(j, dev1);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    devices.add(dev1);
                }
            }
        }
    }

    @Override
    public void showError(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            // Only the "pairing failed" message produces a toast; other messages are ignored.
            if (msg.equals("pairing failed")) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Pairing_Failed"));
            }
        }
    }

    @Override
    public void refreshDevices() {
        // A freshly obtained message has what 0, so the handler treats it as a refresh, not a poll
        // tick.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }
    @Override
    public void showPairing() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Pairing_On"));
    }

    @Override
    public void showStartConnection() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Start_connection"));
    }

    @Override
    public void showDisconnecting() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Disconnecting"));
    }

    @Override
    public void hideProgress() {
        // Passing false with no text closes the loading dialog that the show methods opened.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showErrorView() {
        // Shows the connection-failure popup whose text initView set; closeIcon hides it again.
        if (popupLayout != null) {
            popupLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hidePopup() {
        if (popupLayout != null) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the page when the offline uuid matches the speaker being configured, as judged by
     * isSameUuid. If no speaker or id was recorded, any offline event with a uuid closes the page.
     */
    private void handleDeviceOffline(DeviceStatusEventMessage event) {
        String uuid = event.getUuid();

        if (StringUtils.isEmpty(uuid)) {
            return;
        }

        if (deviceItem != null && !StringUtils.isEmpty(currentDeviceId)) {
            if (WAUpnpDeviceManager.getInstance().isSameUuid(uuid, currentDeviceId)) {
                if (getActivity() != null) {
                    LogsUtil.logVerbose("BLUETOOTH", "当前操作的设备掉线");
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * 更新设备连接状态
     */
    private void updateDeviceStatus(String address, int status) {
        // Skips the work while the list is empty or before the adapter exists.
        if (devices == null || devices.size() <= 0 || devicesAdapter == null) {
            return;
        }
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            BTDeviceItem dev2 = devices.get(i);
            if (!StringUtils.isEmpty(dev2.address)) {
                if (dev2.address.equals(address)) {
                    // Only BT_STATUS_OK (2) marks the link active and dismisses the progress
                    // dialog; any other code, such as 1 or -1, resets the device to type 0. Only
                    // the first address match is updated.
                    if (status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                        //连接成功
                        dev2.deviceType = 1;
                        hideProgress();
                    } else {
                        dev2.deviceType = 0;
                    }
                    devices.set(i, dev2);
                    break;
                }
            }
        }
        devicesAdapter.setDevices(devices);
    }

    /*EventMessage处理事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage message) {
        // Delivered on the main thread, so the list and adapter can be changed directly.
        LogsUtil.logVerbose("BLUETOOTH", "历史页面连接变化时回调响应: " + message.toString());
        updateDeviceStatus(message.getAddress(), message.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage event) {
        LogsUtil.logVerbose("BLUETOOTH", "历史页面设备掉线回调响应: " + event.toString() + ", 当前操作设备数据: " + currentDeviceId);
        // Only events with status 1 reach the offline handling; other statuses are ignored.
        if (event.getStatus() == 1) {
            handleDeviceOffline(event);
        }
    }
}
