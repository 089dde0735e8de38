/*
 * Fragment that lists the Bluetooth speakers found for the device selected in the application and
 * lets the user pick one. onCreate takes that device from WAApplication and builds a presenter
 * with this fragment as its view. initView then asks the presenter to delete the device's history
 * and to connect, and the presenter reports back through the BTAvailableSpeakerView callbacks.
 * Discovery results replace the speakers list and reach NewAvailableSpeakerAdapter through a
 * Handler message. While resumed, the fragment listens on EventBus: a successful pair status for
 * the chosen speaker opens FragBTDevicesInfo, and an offline status for the current device
 * finishes the activity.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.NewAvailableSpeakerPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.NewAvailableSpeakerPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTAvailableSpeakerView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragNewAvailableSpeaker extends FragBTTransmitterBase implements IInitView, BTAvailableSpeakerView {

    private Button backButton;
    private TextView titleView;
    private Button cancelButton;

    private ListView speakerList;

    private TextView headerView;
    private ImageView loadingView;
    private TextView searchingView;

    private RelativeLayout layoutTip;
    private TextView tipView;
    private ImageView imgClose;
    private TextView errorView;

    private Animation animSpin;
    private DeviceItem deviceItem; // 当前操作的智能设备


    private NewAvailableSpeakerAdapter speakerAdapter;

    private NewAvailableSpeakerPresenter presenter;

    private List<BTDeviceItem> speakers = new ArrayList<BTDeviceItem>();

    private BTDeviceItem selectedSpeaker; // 用户选中要连接的Speaker

    private String deviceName = ""; // 当前设备的uuid

    private boolean selectionMode = false; // 是否是选择模式

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so the
     * adapter refresh below runs there whatever thread called onDiscoveryResult.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The value 1 is the only message sent, from onDiscoveryResult; the adapter gets the
            // same list object the fragment holds.
            if(msg.what == 1){
                speakerAdapter.setSpeakers(speakers);
                speakerAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedDevice must already be set, otherwise reading uuid on the next line throws a
        // NullPointerException.
        deviceItem = WAApplication.instance.selectedDevice;
        deviceName = deviceItem.uuid;

        presenter = new NewAvailableSpeakerPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once per fragment instance, so initView and its presenter calls do
        // not run again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_available_speaker, null);

            initView();
            bindSlots();
            initUtils();

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 取消事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // 标题栏
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        speakerList = (ListView) rootView.findViewById(R.id.vlist);
        headerView = (TextView) rootView.findViewById(R.id.tv_1);
        tipView = (TextView) rootView.findViewById(R.id.tv_2);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        searchingView = (TextView) rootView.findViewById(R.id.tv_search);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        layoutTip = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        errorView = (TextView) rootView.findViewById(R.id.tv_3);
        imgClose = (ImageView) rootView.findViewById(R.id.iv_close);

        backButton.setVisibility(View.INVISIBLE);
        titleView.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
        titleView.setTextSize(18);

        titleView.setText(SkinResourcesUtils.resolveString("devicelist_Bluetooth_Setting"));
        headerView.setText(SkinResourcesUtils.resolveString("devicelist_Available_Speakers"));
        tipView.setText(SkinResourcesUtils.resolveString("devicelist_Please_make_sure_your_speaker_is_in_pairing_mode_"));
        errorView.setText(SkinResourcesUtils.resolveString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
        imgClose.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);
        searchingView.setText(SkinResourcesUtils.resolveString("content_Searching") + "...");
        cancelButton.setText(SkinResourcesUtils.resolveString("devicelist_Cancel_Bluetooth_Setup"));

        animSpin = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_circle);
        LinearInterpolator lin = new LinearInterpolator();
        animSpin.setInterpolator(lin);



        // The empty ViewStub footer is added before setAdapter, which older platform versions
        // require for footers.
        speakerList.addFooterView(new ViewStub(getActivity()));

        speakerAdapter = new NewAvailableSpeakerAdapter(getActivity().getApplicationContext());
        speakerList.setAdapter(speakerAdapter);

        // The page starts with the tip hidden and rows not selectable; the presenter's callbacks
        // change this state later.
        hideTipLayout();

        setSelectionMode(false);
        // History deletion is requested before the connect call; both calls pass null as the
        // second argument.
        presenter.deleteDeviceHistory(deviceItem, null);
        presenter.connectDevice(deviceItem, null);



    }

    @Override
    public void bindSlots() {
        speakerAdapter.setOnItemClickListener(new NewAvailableSpeakerAdapter.IOnItemClickImpl() {
            @Override
            public void onItemClick(int position) {

                // Taps do nothing until selectionMode is true, which is set by the tip's close
                // icon or by the presenter through setSelectionMode.
                if(selectionMode){
                    // The position indexes the list last handed to the adapter, so it stays in
                    // step with the rows as long as both share the speakers reference.
                    selectedSpeaker = speakers.get(position);
                    // selectedSpeaker is stored before the presenter call, because
                    // handlePairStatus matches later BT events against its address.
                    presenter.disconnectDevice(deviceItem, selectedSpeaker);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null){
                    // Scanning is switched on through the presenter before the devices info page
                    // is added on top.
                    presenter.setScanning(true);
                    openDevicesInfo();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = true;
                hideTipLayout();
            }
        });

    }

    @Override
    public void initUtils() {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    @Override
    public void showLoading() {
        // The null checks cover presenter callbacks that arrive before initView has assigned the
        // views and the animation.
        if(loadingView != null && animSpin != null){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(animSpin);
        }
    }

    @Override
    public void showProgress(boolean state) {
        if(getActivity() != null){
            if(state){
                // true shows a wait toast with a message; false dismisses it and needs no text.
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Please_wait"));
            }else{
                WAApplication.instance.showToast(getActivity(), false, null);
            }
        }
    }

    @Override
    public void hideLoading() {
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }

    @Override
    public void showSearching() {
        if(searchingView != null){
            searchingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSearching() {
        if(searchingView != null){
            searchingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDiscoveryResult(Object data) {

        // instanceof is already false for null, so any other object type is ignored silently.
        if(data != null && data instanceof BTDiscoveryResultItem){
            BTDiscoveryResultItem resultItem = (BTDiscoveryResultItem) data;
            if(speakers == null){
                speakers = new ArrayList<BTDeviceItem>();
            }

            // The list is replaced, not merged; if devices is null, the adapter's getCount shows
            // zero rows.
            speakers = resultItem.devices;

            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onPairingResult(String status) {

        if(!StringUtils.isEmpty(status)){
            // Only the exact status string "pairing failed" raises a toast; every other non-empty
            // status is ignored here.
            if(status.equals("pairing failed"))
            {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Pairing_Failed"));
            }
        }

    }

    @Override
    public void showConnecting() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Start_connection"));
    }

    @Override
    public void showPairingOn() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Pairing_On"));
    }

    @Override
    public void hideProgress() {
        // Passing false with no text closes whichever loading dialog showConnecting or
        // showPairingOn opened.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showTipLayout() {
        if(layoutTip != null){
            layoutTip.setVisibility(View.VISIBLE);
        }
    }

    public void hideTipLayout() {
        if(layoutTip != null){
            layoutTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectionMode(boolean enable) {
        // The flag is set before the adapter update, so the item click gate and the row states
        // change together.
        this.selectionMode = enable;
        if(speakerAdapter != null){
            speakerAdapter.setSelectable(enable);
            // Re-setting the list makes the adapter call notifyDataSetChanged, which redraws the
            // rows with the new enabled state.
            speakerAdapter.setSpeakers(speakers);
        }
    }

    @Override
    public void openDevicesInfo() {
        WeakReference<FragBTDevicesInfo> wr = new WeakReference<FragBTDevicesInfo>(new FragBTDevicesInfo());
        // The new page goes into the frmlayout_bt container through FragTabUtils; both the cancel
        // button and a successful pairing lead here.
        FragTabUtils.addFragment(getActivity(), R.id.frmlayout_bt, wr.get(), false);
        System.gc();
    }

    private void handleDeviceOffline(DeviceStatusEventMessage message){
        // 如果是当前操作的设备，则关闭
        String currentUuid = message.getUuid();
        if(!StringUtils.isEmpty(currentUuid)){
            // With no current device recorded, any offline event that carries a uuid closes the
            // activity.
            if(deviceItem == null || StringUtils.isEmpty(deviceName)){
                getActivity().finish();
                return;
            }

            // Otherwise only an event whose uuid isSameUuid reports as matching the current device
            // closes the activity.
            if(WAUpnpDeviceManager.getInstance().isSameUuid(currentUuid, deviceName)){
                if(getActivity() != null){
                    LogsUtil.logVerbose("BLUETOOTH", "当前操作的设备掉线");
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * The address is matched against the selected speaker's address, and only a BT_STATUS_OK code
     * for that speaker moves on.
     */
    private void handlePairStatus(String address, int status){

        // selectedSpeaker stays null until a row is tapped, so pair events that arrive before a
        // selection are ignored.
        if(selectedSpeaker != null && !StringUtils.isEmpty(selectedSpeaker.address)){
            if(selectedSpeaker.address.equals(address)){

                if(status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode() ){
                    // The progress dialog is closed before the devices info page is added.
                    hideProgress();
                    openDevicesInfo();
                }
            }
        }
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the handlers can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage message){
        LogsUtil.logVerbose("BLUETOOTH", "搜索蓝牙页面连接变化时回调响应: " + message.toString());

        handlePairStatus(message.getAddress(), message.getStatus());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage message){
        LogsUtil.logVerbose("BLUETOOTH", "搜索蓝牙页面设备掉线回调响应: " + message.toString() + ", 当前操作设备的数据: " + deviceName);

        // Only status 1 is sent to handleDeviceOffline; every other device status is logged and
        // otherwise ignored.
        if(message.getStatus() == 1){
            handleDeviceOffline(message);
        }
    }
}
