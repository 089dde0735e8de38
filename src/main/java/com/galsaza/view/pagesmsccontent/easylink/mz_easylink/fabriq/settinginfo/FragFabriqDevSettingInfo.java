/*
 * Shows one speaker's settings as a clickable list and sends each row to its action. onCreate
 * takes the application's selected device. onCreateView then runs initViews, which builds the rows
 * into settingItems and binds them through the adapter, and initListeners, which routes clicks by
 * matching a row's title against resolved strings. Rows lead to a rename dialog, an Alexa login
 * fragment, a factory reset that closes after a timed countdown, or simply finishing the activity.
 * settingItems is the same list the adapter reads, so edits to it appear after
 * notifyDataSetChanged.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgFabriqAliasListOption;
import com.galsaza.view.dlg.DlgLinkNotice;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.AliasListItem;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每个Speaker配置项目的详情
 */
public class FragFabriqDevSettingInfo extends FragEasyLinkBackBase implements IInitView {

    /**
     * Inflated once and kept, so a recreated view reuses the same layout tree and the view fields
     * point into it again.
     */
    private View rootView = null;
    // View
    private View headerView;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private ListView listView;

    // Data
    private Resources resources = WAApplication.instance.getResources();
    /**
     * Bound to the thread that constructs the fragment. The rename confirmation posts its delayed
     * row update here.
     */
    private Handler handler = new Handler();
    /**
     * Taken from the application's selected device in onCreate. When it is null, initViews builds
     * nothing and initListeners then returns early.
     */
    private DeviceItem device;  // 当前设备
    /**
     * Same list instance the adapter reads, so positions passed to the click listener index
     * straight into it.
     */
    List<SettingInfoItem> settingItems = new ArrayList<>(); // list data
    FabriqDevSettingInfoAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = WAApplication.instance.selectedDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_dev_setting_info, null);
        }
        // All three run on every onCreateView, even when rootView was kept from an earlier call.
        // initListeners depends on the fields that initViews sets.
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // Leaves every view field and the adapter null, which turns initListeners into a no-op.
        if (this.device == null) return;

        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        String devName = device.name;
        // Falls back to the SSID name when the device has no name. The name row uses the same
        // rule.
        if (StringUtils.isEmpty(device.name)) devName = device.ssidName;
        titleView.setText(devName);

        adapter = new FabriqDevSettingInfoAdapter(getActivity());
        // Fills settingItems before setItems hands the list to the adapter.
        buildSettingItems();
        adapter.setItems(settingItems);
        listView.setAdapter(adapter);
    }

    private void buildSettingItems(){
        // clear keeps the list instance the adapter may already hold instead of replacing it.
        if (settingItems == null) settingItems = new ArrayList<>();
        settingItems.clear();
        if (device == null) return;

        // name
        SettingInfoItem nameItem = new SettingInfoItem();
        // Row titles double as click keys in initListeners, so each must match the resolved string
        // used there exactly.
        nameItem.title = SkinResourcesUtils.resolveString("devicelist_Speaker_Name");

        String devName = device.name;
        if (StringUtils.isEmpty(device.name)) devName = device.ssidName;
        nameItem.content = devName;
        nameItem.textColor = resources.getColor(R.color.radionet_gray);
        nameItem.highlightColor = resources.getColor(R.color.vol_gray);
        // Added before the slave check, so a device whose pendingSlave is "slave" ends up with
        // only this row.
        settingItems.add(nameItem);

        // 子设备不显示以下条目
        if (device.pendingSlave.equals("slave")) return;

        // alexa 账号
        if (GlobalConstant.ALEXA_ENABLED) {
            // Present only when ALEXA_ENABLED. Its empty content makes the adapter hide the second
            // line.
            SettingInfoItem itemAlexa = new SettingInfoItem();
            itemAlexa.title = SkinResourcesUtils.resolveString("Alexa_Account");
            itemAlexa.content = "";
            itemAlexa.textColor = resources.getColor(R.color.radionet_gray);
            settingItems.add(itemAlexa);
        }

        // factory reSet
        SettingInfoItem itemFactory = new SettingInfoItem();
        itemFactory.title = SkinResourcesUtils.resolveString("Factory_Reset");
        itemFactory.content = "";
        itemFactory.textColor = resources.getColor(R.color.radionet_gray);
        settingItems.add(itemFactory);

        // firmware version
        if (!(device.deviceInfoExt.getFirmwareVersion() == 1 ||
                device.deviceProperty.hasVersionUpdate()) ||
                device.deviceProperty.firmware == null){
            // The firmware row is kept only when firmware is non-null and either
            // getFirmwareVersion() is 1 or hasVersionUpdate() is true. For example, version 0 with
            // no update returns here even when firmware is set.
            return;
        }
        String firmware = FirmwareNameUtils.normalize(device.deviceProperty.firmware);
        String firmwareBuild = device.deviceProperty.build;
        SettingInfoItem itemFirmware = new SettingInfoItem();
        itemFirmware.title = SkinResourcesUtils.resolveString("Firmware_Update");
        // Example: a normalized firmware of "4.2" and a build of "17" give the resolved Version
        // label, a space, then "4.2.17". An empty build drops both the dot and the suffix.
        itemFirmware.content = SkinResourcesUtils.resolveString("Version") + " "
                + firmware + (StringUtils.isEmpty(firmwareBuild) ? "" : "." + firmwareBuild);
        itemFirmware.textColor = resources.getColor(R.color.radionet_gray);
        settingItems.add(itemFirmware);
    }

    @Override
    public void initListeners() {
        // Guards the case where initViews returned early for a null device.
        if (backButton == null || adapter == null) return;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().finish();
            }
        });
        adapter.setOnItemClickedListener(new FabriqDevSettingInfoAdapter.IOnItemClickedImpl() {
            @Override
            public void onItemClicked(int pos) {
                SettingInfoItem item = settingItems.get(pos);
                // Dispatch is by resolved title text. A row matching none of the four strings does
                // nothing, and if two keys resolved to the same text the earlier branch would win.
                if (item.title.equals(SkinResourcesUtils.resolveString("devicelist_Speaker_Name"))){
                    showRenameDialog(item);
                }else if (item.title.equals(SkinResourcesUtils.resolveString("Alexa_Account"))){
                    loginAlexa(device);
                }else if (item.title.equals(SkinResourcesUtils.resolveString("Factory_Reset"))){
                    showFactoryResetDialog();
                }else if (item.title.equals(SkinResourcesUtils.resolveString("Firmware_Update"))){
                    // The firmware row only closes the activity; no update starts from here.
                    finishActivity();
                }
            }
        });
    }
    private void finishActivity(){
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void goBack() {
        finishActivity();
    }

    private void loginAlexa(DeviceItem deviceItem){
        AmazonRequestAction.getAlexaProfile(deviceItem, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj != null && obj instanceof AlexaProfileInfo){
                    AlexaProfileInfo info = (AlexaProfileInfo) obj;
                    if (info != null) {
                        // The profile must carry id, token, email and serverUrl. If any one is
                        // empty, the retry toast shows instead of the login screen.
                        if (TextUtils.isEmpty(info.id) || TextUtils.isEmpty(info.token)
                                || TextUtils.isEmpty(info.email) || TextUtils.isEmpty(info.serverUrl)) {
                            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The login fragment gets the device, the container id R.id.vframe, fabriq
                        // mode and the fetched profile. It is then added into that same container.
                        FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
                        DataInfo data = new DataInfo();
                        data.deviceItem = deviceItem;
                        data.type = R.id.vframe;
                        frag.setDataInfo(data);
                        frag.setFabriqMode(true);
                        frag.setProfileInfo(info);
                        FragTabUtils.addFragment(getActivity(), R.id.vframe, frag, false);
                    }
                }
            }

            @Override
            public void onError2(Exception e) {
                Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });
    }

   /**
    * Asks for confirmation, then sends the reset request for the application's selected device,
    * read when Confirm is pressed rather than from the device field.
    */
   private void showFactoryResetDialog() {
        final DlgLinkNotice notice = new DlgLinkNotice(getActivity());
        notice.setButtonTexts(SkinResourcesUtils.resolveString("adddevice_Cancel").toUpperCase(), SkinResourcesUtils.resolveString("devicelist_Done").toUpperCase());
        notice.setDescText(SkinResourcesUtils.resolveString("Are you sure you want to restore this speaker to factory settings?"));
        notice.setIconResource(SkinResourcesID.getDrawableId("devicemanage_devicelist_fabriq_026"));
        notice.setListener(new DlgLinkNotice.ILinkNoticeListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                notice.dismiss();
                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                if (deviceItem!=null){
                    // The uuid is captured now, so the countdown removes the device that was
                    // actually reset.
                    final String uuid = deviceItem.uuid;
                    // The loading indicator stays up until the countdown's last tick or until the
                    // request fails.
                    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
                    DeviceSettingAction.restoreToDefault(deviceItem, new IOkHttpRequestCallback() {
                        @Override
                        public void onSuccess2(Object obj) {
                            super.onSuccess2(obj);
                            // The countdown hides the loading indicator and closes the activity
                            // after its last tick.
                            new CountDownTimer(uuid).start();
                        }

                        @Override
                        public void onError2(Exception e) {
                            super.onError2(e);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Dialog dlg) {
                notice.dismiss();
            }
        });
        notice.show();
    }

    /**
     * A Timer whose single task ticks every 3000 ms, starting immediately, until maxCount ticks
     * have run.
     */
    private final class CountDownTimer extends Timer {

        final int maxCount = 3;
        String target;

        AtomicInteger count = new AtomicInteger(0);

        public CountDownTimer(String target) {
            this.target = target;
        }

        public void start() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Trace with maxCount 3: the tick at 0 ms gives count 1 and removes the device
                    // from the registry listener, and the tick at 3000 ms gives 2 and removes it
                    // again. The tick at 6000 ms gives 3 and closes. The task runs on the Timer's
                    // own thread.
                    if (count.addAndGet(1) >= maxCount) {
                        // Resolves to TimerTask.cancel, which ends further runs of this task.
                        cancel();
                        Activity activity = getActivity();
                        // Null once the fragment is no longer attached, in which case nothing is
                        // hidden or finished.
                        if (activity != null) {
                            WAApplication.instance.showLoading(activity, false, null);
                            activity.finish();
                        }
                    } else {
                        WAApplication.browseRegistryListener.removeDeviceByUuid(target);
                    }
                }
            }, 0L, 3000L);
        }
    }

    /**
     * Offers preset names from a string array plus the current name, with the current one first
     * and marked selected. The chosen name is applied to the screen after a delay.
     */
    private void showRenameDialog(final SettingInfoItem item) {
        if (device == null) return;
        String devNameOldTitle = device.name;
        if (TextUtils.isEmpty(devNameOldTitle)) {
            devNameOldTitle = device.ssidName;
        }

        String[] arra = SkinResourcesUtils.getStringArray("devicemanage_devicerename_list_002");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arra.length; i++) {
            // Each array entry is resolved as a string key. Any entry equal to the current name is
            // dropped, so that name appears only once, at the top; duplicates among the other
            // entries stay.
            if (!SkinResourcesUtils.resolveString(arra[i]).equals(devNameOldTitle)) list.add(SkinResourcesUtils.resolveString(arra[i]));
        }
        // Ordering is plain String.compareTo, which is case-sensitive and puts uppercase before
        // lowercase.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareNames((String) o1, (String) o2);
            }
            public int compareNames(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Example: a current name of "Kitchen" with presets resolving to "Office", "Kitchen" and
        // "Bedroom" yields Kitchen, Bedroom, Office. Index 0 is then marked selected below.
        list.add(0, devNameOldTitle);
        List<AliasListItem> itemList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                itemList.add(new AliasListItem(list.get(i), true));
            } else {
                itemList.add(new AliasListItem(list.get(i), false));
            }
        }
        DlgFabriqAliasListOption dlg = new DlgFabriqAliasListOption(getActivity(), itemList);
        dlg.setAliasText(devNameOldTitle);
        dlg.setTitleText(SkinResourcesUtils.resolveString("Name_your_speaker"));
        dlg.setConfirmText(SkinResourcesUtils.resolveString("content_Confirm"));
        dlg.setNameTextColor(resources.getColor(R.color.gray));
        dlg.setOnConfirmClickListener(new DlgFabriqAliasListOption.OnConfirmClickListener() {
            @Override
            public void onConfirm(final String adjustName) {
                // Applies the chosen name 2000 ms later on handler: first the title bar, then the
                // name row's content, then the list redraw.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(adjustName);
                        // SettingInfoItem defines no equals, so indexOf matches this exact object.
                        // Setting content already changes the row, and set writes the same object
                        // back into its slot.
                        int pos = settingItems.indexOf(item);
                        item.content = adjustName;
                        settingItems.set(pos, item);
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
            }
        });
        dlg.show();
    }

    /**
     * Empty; all row data is built in initViews instead.
     */
    @Override
    public void initData() {

    }
}
