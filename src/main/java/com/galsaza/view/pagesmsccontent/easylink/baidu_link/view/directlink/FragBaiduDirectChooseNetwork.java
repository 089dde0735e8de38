/*
 * Lets the user choose the Wi-Fi network a device should join during the direct link setup step,
 * and collects its password. Loading is a chain: loadDeviceInfo asks the device for its
 * properties, the property callback stores the device's own ssid and then requests the device's AP
 * scan, and the AP list callback passes the result to showApList, which filters, sorts and binds
 * it, then preselects the entry matching the device ssid. The main-looper uiHandler ends a swipe
 * refresh on message 0 and dismisses the loading dialog on message 1. The chosen entry lives in
 * the static LinkDeviceAddActivity.selectedApScanItem, and Continue checks the phone's connection
 * and the password before moving the activity to the configuration step.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.DlgWaitingNewWindow;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragBaiduDirectChooseNetwork extends FragBaiduLinkBase implements IInitView {
    private View rootView;
    private ListView apListView;
    private AnimationDrawable loadingAnimation = null;
    private ApScanAdapter apAdapter;
    /**
     * Set to the current device's uuid each time connectSelectedNetwork runs.
     */
    String deviceId = "";
    /**
     * Holds the current device captured in initData.
     */
    DeviceItem selectedDevice = null;
    private WifiConnector wifiConnector;
    public RefreshLayout refreshLayout;
    Resources resources = WAApplication.instance.getResources();
    private TextView labelView = null;
    private View dividerLine;
    DlgWaitingNewWindow loadingDialog = null;
    private Button continueButton;
    TextView passwordHintView;
    private EditText passwordInput;
    private TextView deviceNameView; // 设备名称
    private ToggleButton passwordToggle;
    /**
     * The device's extended ssid as received from the property request; stays null until that
     * request succeeds, and showApList and selectSavedNetwork match scan entries against it.
     */
    private String deviceSsid;
    /**
     * Hex form of the same ssid, used as the ssid of the entry showApList adds when the scan does
     * not list the device's own network.
     */
    private String deviceSsidHex;
    /**
     * Password store read by restorePassword and written by connectSelectedNetwork, both keyed by
     * the decoded ssid; created in initData.
     */
    private LocalWifiPwd savedWifiPwd;
    private Activity activity;
    RelativeLayout relayoutBg;
    TextView xListViewTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused field stays visible instead of resizing the
        // layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // This store is written by the Continue button and read by selectSavedNetwork, both keyed
        // by the scan item's raw ssid field rather than the decoded name.
        wifiPwdStore = new LocalWifiPwd(getActivity());
        loadingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
        loadingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"), GlobalUIConfig.loadingTextColor);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, yet the set-up calls below still run
        // each time onCreateView runs.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_baidu_direct_choose_network, null);
        activity = getActivity();
        initViews();
        bindListeners();
        initData();
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Drops every pending message and runnable on the handler, including a delayed reload
        // posted by a swipe refresh, so nothing queued before a pause runs on return.
        if (uiHandler != null && getActivity() != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(dismissWaitingRunnable);
        }

    }

    public void initViews() {
        xListViewTextView = (TextView) rootView.findViewById(R.id.tv_refresh);
        relayoutBg = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        dividerLine = rootView.findViewById(R.id.vline1);
        labelView = (TextView) rootView.findViewById(R.id.tv_label0);
        passwordHintView = (TextView) rootView.findViewById(R.id.password_hint);
        // Only the back control is shown in the step header; moving forward goes through the
        // Continue button.
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_SELECT_NETWORK").toUpperCase());
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
        passwordHintView.setText(SkinResourcesUtils.resolveString("adddevice_Password"));
        passwordInput.setHint(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));

        if (labelView != null) {
            String pName = SkinResourcesUtils.resolveString("title_dev_add");
            String text = SkinResourcesUtils
                    .resolveString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_");
            // The template receives the resolved title_dev_add string through its format
            // placeholder.
            text = String.format(text, pName);
            FontUtil.setTextWithStyle(labelView, text, 0);
        }
        // Starts the property and AP list chain with the loading dialog; this runs before
        // bindListeners and initData.
        loadDeviceInfo(true);
    }

    public void bindListeners() {
        // Tapping the retry text, which setListVisible shows after repeated failures, reloads with
        // the dialog.
        if (xListViewTextView != null) {
            xListViewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDeviceInfo(true);
                }
            });
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting refreshing keeps loadDeviceInfo from opening the dialog while the
                    // swipe spinner is showing; message 0 clears it again.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDeviceInfo(false);
                        }
                    }, 500);
                }
            });
        }
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApScanAdapter sender = (ApScanAdapter) apListView.getAdapter();
                // The tapped entry becomes the shared selection that Continue later reads from the
                // activity's static field.
                LinkDeviceAddActivity.selectedApScanItem = sender.getItems().get(position);
                sender.setSelectedPosition(position);
                sender.notifyDataSetChanged();

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Called from the UI thread, runOnUiThread runs this at once, so the
                        // password field is refilled for the new selection right away.
                        restorePassword();
                    }
                });
            }

        });

        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Compares the phone's current Wi-Fi name, with its surrounding quotes
                    // removed, against the ssid held by the activity; if they differ, a toast asks
                    // the user to reconnect to that network and nothing else happens.
                    String nameHex = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
                    String wifiName = LinkDeviceAddActivity.deviceSsid;
                    if (!wifiName.equals(nameHex)) {
                        String text = SkinResourcesUtils.resolveString("adddevice_Please_reconnect");
                        text = text + " " + wifiName + " ";
                        text = text + SkinResourcesUtils.resolveString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (LinkDeviceAddActivity.selectedApScanItem == null) {
                        return;
                    }
                    Editable psw = passwordInput.getText();
                    String psword = "";
                    if (psw != null) {
                        psword = psw.toString();
                    }
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        // Saved under the raw ssid field, which is the key selectSavedNetwork
                        // reads back when the list is rebuilt.
                        wifiPwdStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.ssid, psword);

                    }

                    connectSelectedNetwork(LinkDeviceAddActivity.selectedApScanItem, activity);

                }

            });

        }

        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideSoftInput();
                    // Switching the input type changes only whether characters are shown; focus is
                    // requested again and the cursor is put back at the end of the text.
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.requestFocus();
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            });
        }
    }

    private void restorePassword() {
        // Requires a selection whose encryption is set; any value other than "NONE" counts as
        // secured, so an open network gets an empty field.
        boolean isSecure = !LinkDeviceAddActivity.selectedApScanItem.encryption.equals("NONE");
        if (isSecure) {
            String ssid = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
            // Looked up by the decoded ssid, the key connectSelectedNetwork saves under; a missing
            // entry gives an empty field.
            String password = savedWifiPwd.getPassword(ssid);
            if (password == null) {
                password = "";
            }
            FontUtil.setTextWithStyle(passwordInput, password, 0);
        } else {
            FontUtil.setTextWithStyle(passwordInput, "", 0);
        }
    }

    public void initData() {
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev != null && deviceNameView != null) {
            FontUtil.setTextWithStyle(deviceNameView, dev.name, 0);
        }
        selectedDevice = dev;

        // applySkin needs the views found in initViews, so initData has to follow it.
        applySkin();

        // Created here, after initViews has already started loading, so restorePassword relies on
        // initData having run.
        savedWifiPwd = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
        SysVolumeHelper.useMusicVolumeStream(getActivity());

    }

    public void applySkin() {
        // Each view used below is found in initViews, which must run before this.
        if (rootView != null) {
            labelView.setTextColor(GlobalUIConfig.highlightTextColor);
            dividerLine.setBackgroundColor(GlobalUIConfig.highlightTextColor);
            passwordHintView.setTextColor(GlobalUIConfig.contentTextColor);
            passwordInput.setTextColor(GlobalUIConfig.contentTextColor);
            continueButton.setTextColor(GlobalUIConfig.buttonTextColor);
            Drawable bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            // The button background is tinted with a state list, so it shows the normal color at
            // rest and the pressed color while touched.
            bgDrawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(bgDrawable),
                    SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));
            continueButton.setBackground(bgDrawable);
            setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.headerBackgroundColor));
            setTitleColor(rootView, GlobalUIConfig.headerTitleColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        }
    }

    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports it active; the window
        // token comes from the password field.
        boolean isOpen = imm.isActive();
        if (isOpen & (null != imm)) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void connectSelectedNetwork(ApScanItem item, Activity activity) {
        String ssid = ByteIntConverter.hexToString(item.ssid);
        String securemode = item.encryption;
        // Any encryption other than "NONE" asks for a password; the entry showApList adds for the
        // device's own network has an empty encryption string, so it takes this branch too.
        boolean isWepEncryption = !securemode.equals("NONE");
        // Requires WAApplication.instance.currentDevice to be set; with it null this line throws
        // before anything else happens.
        deviceId = WAApplication.instance.currentDevice.uuid;
        if (isWepEncryption) {
            Editable psw = passwordInput.getText();
            String psword = null;
            if (psw != null) {
                psword = psw.toString();
                password = psword;
                // Only passwords of 5 or more characters pass; for example "abcd" (length 4) shows
                // the length toast and the step stays put.
                if (password != null && password.length() > 0 && password.length() >= 5) {
                    hideSoftInput();
                    savedWifiPwd.savePassword(ssid, password);
                    // The password and the decoded ssid go to the base class before the activity's
                    // target ssid is set and the configuration step is opened.
                    setSessionKey(password);
                    setTicket(ssid);

                    ((LinkDeviceAddActivity) getActivity()).targetSsid = loadProductList().getSsid();
                    ((LinkDeviceAddActivity) getActivity())
                            .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_CONFIGURATION);
                } else {
                    // 密码输入不正确.
                    WAApplication.instance
                            .showToast(activity,
                                    true,
                                    SkinResourcesUtils
                                            .resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }

        } else {
            // An open network needs no password, so only the ssid is passed on before the step
            // change.
            hideSoftInput();

            setTicket(ssid);
            ((LinkDeviceAddActivity) getActivity()).targetSsid = loadProductList().getSsid();
            ((LinkDeviceAddActivity) getActivity())
                    .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_CONFIGURATION);
        }
    }

    private void loadDeviceInfo(boolean showLoading) {
        // The dialog opens only for a requested load while no swipe refresh is running; it is
        // rebuilt if it was never created.
        if (!refreshing && showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
                loadingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"),
                        GlobalUIConfig.loadingTextColor);
            }
            loadingDialog.show();
        }

        if (WAApplication.instance.currentDevice == null) {
            // With no current device there is nothing to ask, so the dialog is dismissed at once
            // through message 1.
            uiHandler.sendEmptyMessage(1);
        } else {
            if (WAApplication.instance.currentDevice != null) {
                // On success the property callback goes on to requestApList; on failure it retries
                // with the same callback.
                DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.currentDevice, devicePropertyCallback);
            }
        }
    }

    private void requestApList() {
        // Results arrive at apListCallback, which retries on error with the same callback object.
        DeviceSettingAction.getApList(WAApplication.instance.currentDevice, apListCallback);
    }

    /**
     * Bound to the main looper, so handleMessage touches views on the UI thread whatever thread
     * the device callbacks use.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Message 0 ends a swipe refresh and re-allows the dialog in loadDeviceInfo.
                refreshing = false;
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                break;
            // Message 1 closes the loading dialog only if it is still showing, so sending it twice
            // is harmless.
            case 1:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            default:
                break;

            }
        }
    };
    private LocalWifiPwd wifiPwdStore;
    private String password;

    DeviceSettingAction.IDevicePropertyRequest devicePropertyCallback = new DeviceSettingAction.IDevicePropertyRequest() {
        // The count lives in the callback field and is reset only on success, so it carries over
        // between loads.
        private int retryCount = 0;

        @Override
        public void onDevicePropertyLoaded(String fwVersion, DeviceProperty devicProperty) {
            retryCount = 0;
            String ssid = devicProperty.extendedSsid;
            deviceSsid = ssid;
            // The hex form is kept for the entry showApList adds when the scan does not list this
            // ssid.
            deviceSsidHex = ByteIntConverter.toHexString(devicProperty.extendedSsid);
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK",
                    " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + deviceSsid);
            requestApList();
        }

        @Override
        public void onDevicePropertyError(Throwable error) {
            // Returns early only when both the handler and the activity are gone.
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // With the count starting at 0, errors at counts 0, 1, 2 and 3 each retry, so the
            // fifth error in a row stops it and shows the retry text instead of the list.
            if (retryCount <= 3) {
                retryCount++;
                DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.currentDevice, this);
            } else {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  requestDeviceProperty onFailed > 3");
                uiHandler.post(new Runnable() {
                    public void run() {
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                        setListVisible(false);
                    }
                });
            }
        }
    };
    /**
     * True while a swipe refresh is in progress; cleared by message 0.
     */
    private boolean refreshing = false;
    DeviceSettingAction.IDeviceAplistRequest apListCallback = new DeviceSettingAction.IDeviceAplistRequest() {
        private int retryCount = 0;

        @Override
        public void onApListLoaded(String gwVersion, List<ApScanItem> aplist) {
            // A success resets the count so later failures again get the full set of retries.
            retryCount = 0;
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            LogsUtil.logVerbose(
                    "XIAODUZHIJIA_LINK",
                    " FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:"
                            + (aplist != null ? aplist.size() : 0));
            // An empty or null list, or a device ssid that was never loaded, leaves the list as
            // it was, and the refresh spinner and loading dialog shown by loadDeviceInfo are
            // cleared on this path.
            if (aplist != null && aplist.size() > 0 && deviceSsid != null) {
                showApList(deviceSsid, aplist);
            } else {
                uiHandler.sendEmptyMessage(0);
                uiHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onApListError(Throwable error) {
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // Same limit as the property request: four retries, then the fifth error hides the
            // list and clears the spinner and dialog.
            if (retryCount <= 3) {
                retryCount++;
                DeviceSettingAction.getApList(WAApplication.instance.currentDevice, this);
            } else {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  requestDeviceAplist onFailed > 3");
                uiHandler.post(new Runnable() {
                    public void run() {
                        setListVisible(false);
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    };

    private void setListVisible(boolean visible) {
        // Without a list, Continue is disabled and the retry text takes the list's place;
        // INVISIBLE keeps the layout space.
        continueButton.setEnabled(visible);
        relayoutBg.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
        xListViewTextView.setVisibility((visible) ? View.INVISIBLE : View.VISIBLE);
    }

    private void showApList(final String strSSID, final List<ApScanItem> selist) {
        // The spinner is stopped first, before the list work runs on the handler.
        uiHandler.sendEmptyMessage(0);
        uiHandler.post(new Runnable() {
            public void run() {
                setListVisible(true);
                apAdapter = new ApScanAdapter(getActivity());

                boolean isfound = false;
                for (int i = 0; i < selist.size(); i++) {
                    // Scan ssids are compared after decoding, since the device ssid is held in
                    // plain form.
                    String s = ByteIntConverter.hexToString(selist.get(i).ssid);
                    if (strSSID.equals(s)) {
                        isfound = true;
                        break;
                    }
                }
                // add the device's own network when the scan did not report it
                if (!isfound && strSSID != null && strSSID.length() > 0) {
                    ApScanItem aplist = new ApScanItem();
                    aplist.ssid = deviceSsidHex;
                    aplist.bssid = "00:00:00:00:00:01";
                    // An rssi of 100 places this entry ahead of any entry with lower rssi after
                    // the sort below.
                    aplist.rssi = 100;
                    aplist.channel = 1;
                    aplist.auth = "OPEN";
                    aplist.encryption = "";
                    // Added at the front of the list the callback received.
                    selist.add(0, aplist);
                }
                List<ApScanItem> list = new ArrayList<ApScanItem>();
                for (int i = 0; i < selist.size(); i++) {
                    ApScanItem item = selist.get(i);
                    String s = ByteIntConverter.hexToString(selist.get(i).ssid);
                    String bssid = selist.get(i).bssid;
                    // Entries with an empty bssid or with a bssid starting with any of the four
                    // listed prefixes are dropped; the added entry's bssid passes this test.
                    if (!StringUtils.isEmpty(bssid) && !bssid.startsWith("00:22:6c") && !bssid.startsWith("00:25:92") && !bssid.startsWith("0:22:6c")
                            && !bssid.startsWith("0:25:92")) {
                        list.add(item);
                    }
                }

                // sort by signal strength, descending
                ApScanItem wAApDevice[] = list.toArray(new ApScanItem[0]);
                ApScanItem tmp;
                for (int i = 0; i < wAApDevice.length; i++) {
                    // Each pass moves the strongest remaining entry into slot i; for example rssi
                    // 40, 70, 55 becomes 70, 40, 55 after i = 0 and 70, 55, 40 after i = 1.
                    for (int j = i; j <= wAApDevice.length - 1; j++) {
                        if (wAApDevice[i].rssi < wAApDevice[j].rssi) {
                            tmp = wAApDevice[i];
                            wAApDevice[i] = wAApDevice[j];
                            wAApDevice[j] = tmp;
                        } else if (wAApDevice[i].rssi == wAApDevice[j].rssi && wAApDevice[i].ssid.compareTo(wAApDevice[j].ssid) < 0) {
                            tmp = wAApDevice[j];
                            wAApDevice[j] = wAApDevice[i];
                            wAApDevice[i] = tmp;
                        }
                    }
                }

                // Arrays.asList gives a fixed-size list backed by the sorted array.
                apAdapter.setItems(Arrays.asList(wAApDevice));
                apAdapter.setSelectedSsid(strSSID);
                // strSSID is non-null here because onApListLoaded calls showApList only when
                // deviceSsid is set.
                apAdapter.setSelectedPosition(findNetworkIndex(apAdapter.getItems(), strSSID));
                ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apListView.setAdapter(apAdapter);
                        // Runs after the adapter is attached, since selectSavedNetwork reads the
                        // items back from the list view.
                        selectSavedNetwork();
                    }

                });
                // The dialog is dismissed only after binding is queued.
                uiHandler.sendEmptyMessage(1);

            }
        });
    }

    /**
     * The already decoded device ssid is compared with each decoded entry; returns -1 for a null
     * or empty list or when no entry matches.
     */
    private int findNetworkIndex(List<ApScanItem> items, String deviceSsid) {
        if (items == null || items.size() == 0)
            return -1;
        for (int i = 0; i < items.size(); i++) {
            ApScanItem item = items.get(i);
            String dvsstr = deviceSsid;
            String stritem = ByteIntConverter.hexToString(item.ssid);
            // The device ssid must not be null here or equals throws; showApList only passes a
            // checked, non-null value.
            if (dvsstr.equals(stritem))
                return i;
        }
        return -1;
    }

    Runnable dismissWaitingRunnable = new Runnable() {

        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private void selectSavedNetwork() {

        List<ApScanItem> list = ((ApScanAdapter) apListView.getAdapter()).getItems();
        // Every entry is checked, so if several match the device ssid after quotes are removed,
        // the last match ends up selected.
        int selectedPos = 0;
        for (ApScanItem item : list) {
            String scan_ssid = ByteIntConverter.hexToString(item.ssid);
            if (deviceSsid != null) {
                if (WAApplication.stripQuotes(deviceSsid).equals(
                        WAApplication.stripQuotes(scan_ssid))) {
                    LinkDeviceAddActivity.selectedApScanItem = item;
                    selectedPos = list.indexOf(item);
                    View firstChild = apListView.getChildAt(0);
                    // Keeps the current pixel offset of the first visible row, so the list scrolls
                    // to the selection without jumping.
                    int top = (firstChild == null) ? 0 : firstChild.getTop();
                    apListView.setItemChecked(selectedPos, true);
                    apListView.setSelectionFromTop(selectedPos, top);

                    // fill in the saved password of the selected network
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        // Read with the raw ssid field, the key the Continue button saves under,
                        // and only fills the field when a password is found.
                        String wifiPsw = wifiPwdStore.getPassword(LinkDeviceAddActivity.selectedApScanItem.ssid);
                        if (wifiPsw != null && passwordInput != null) {
                            FontUtil.setTextWithStyle(passwordInput, wifiPsw, 0);
                        }
                    }
                }
            } else {
                // With no device ssid known, the shared selection is cleared.
                LinkDeviceAddActivity.selectedApScanItem = null;
            }
        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();

        // Going back leaves this step by calling returnToSearch after the base class's own
        // handling.
        returnToSearch();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    @Override
    public void onStepEnter() {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  wifiContented...");

        // Loads without the dialog only when the app does not report Wi-Fi as disconnected;
        // otherwise entering the step just logs.
        if (WAApplication.instance.wifiDisconnected) {

            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  is not acmeaudio wifi");
        } else {
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  is acmeaudio wifi");
            loadDeviceInfo(false);
        }
    }

    @Override
    public void onStepExit() {
        // Leaving the step only logs; pending handler work is cleared in onResume.
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", " FragDirectChooseNewwork  wifiDiscontented...");

    }
}
