/*
 * Runs one step of a device-linking flow: it asks the selected device for its properties and the
 * Wi-Fi networks it has scanned, lists those networks, and lets the user pick one and enter a
 * password before the flow moves to the next step. Loading is a callback chain: loadDeviceProperty
 * → propertyRequest, which records the device's current SSID → requestApList → aplistRequest →
 * showApList, which builds the adapter → markCurrentAp, which preselects the device's own network.
 * Message 0 to uiHandler ends the swipe refresh and message 1 dismisses the waiting dialog, so
 * each end of the chain posts one or both. The chosen network is shared through the static
 * LinkDeviceAddActivity.selectedApScanItem. Saved passwords live in two LocalWifiPwd stores keyed
 * differently.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragDirectChooseNewwork extends FragDirectLinkBase implements IInitView {

    public FragDirectChooseNewwork() {
    }


    private View rootView;
    private ListView apListView;

    RelativeLayout bgLayout;
    TextView refreshText;
    private AnimationDrawable loadingAnim = null;

    private EditText passwordInput;
    private Button settingPwdButton, cancelButton;

    TextView passwordHint;
    private TextView devNameText;
    private TextView label = null;
    private View line;
    private ToggleButton pwdShower;
    private RelativeLayout inputLayout;
    public RefreshLayout swipeLayout;

    /**
     * Filled from the selected device's uuid each time a network is confirmed.
     */
    String deviceId = "";
    DeviceItem device = null;
    private WifiConnector wifiConnector;

    /**
     * Keyed by the SSID in its stored, encoded form: Continue saves into it and markCurrentAp
     * reads from it.
     */
    private LocalWifiPwd localPwd;
    /**
     * Keyed by the decoded SSID: fillSavedPassword reads it, and onApConfirmed writes it once the
     * password passes the length check.
     */
    private LocalWifiPwd localPwdCache;
    /**
     * deviceSsid is the decoded SSID the device reported. password holds the field's text captured
     * by onApConfirmed.
     */
    private String deviceSsid, password;
    /**
     * Raw SSID from the device property, used as the ssid of the synthetic list entry so it
     * matches scanned entries.
     */
    private String deviceSsidHex;
    private ApScanAdapter apAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan the window so the soft keyboard does not cover the focused input
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Created before onCreateView, so markCurrentAp can read saved passwords as soon as the
        // first list arrives.
        localPwd = new LocalWifiPwd(getActivity());
        // Created up front; loadDeviceProperty rebuilds it only if it is null.
        waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
        waitingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"), GlobalUIConfig.loadingTextColor);
    }

    /**
     * Taken from the application instance when the fragment is constructed, not from the hosting
     * activity.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept, so a later onCreateView reuses the same widgets
        // and then binds listeners and initialises data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
        }

        activity = this.getActivity();

        // Must run first: it looks up every widget field that bindListeners, initData and
        // applySkin use, and it also starts the first load.
        loadProductList();

        bindListeners();
        initData();

        setupNavigation(rootView);

        return rootView;
    }

    /**
     * True while a swipe refresh is in progress; it suppresses the waiting dialog, and message 0
     * clears it.
     */
    private boolean refreshing = false;

    @Override
    public void onResume() {
        super.onResume();

        // Drops any pending handler messages and the loading runnable, so nothing queued from an
        // earlier visit fires after the fragment resumes.
        if (uiHandler != null && getActivity() != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(loadingTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork onDestroyView");
    }

    /**
     * Binds the widgets, sets the localised texts and title, and then starts the first load with
     * the waiting dialog shown.
     */
    public void loadProductList() {
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_input1);

        swipeLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        devNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        line = rootView.findViewById(R.id.vline1);
        label = (TextView) rootView.findViewById(R.id.tv_label0);

        passwordHint = (TextView) rootView.findViewById(R.id.password_hint);
        // Both navigation arrows are hidden, so the step moves forward only through Continue and
        // backward only through Cancel.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        String txtTitle = SkinResourcesUtils.resolveString("adddevice_SELECT_NETWORK");
        txtTitle = txtTitle.toUpperCase();
        setTitleText(rootView, txtTitle);

        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        settingPwdButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        settingPwdButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
        cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        passwordHint.setText(SkinResourcesUtils.resolveString("adddevice_Password"));
        passwordInput.setHint(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));

        if (label != null) {
            String devName = SkinResourcesUtils.resolveString("title_dev_add");
            String tip = SkinResourcesUtils.resolveString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_");
            // The localised tip is used as a format string, with the resolved device title filled
            // into its placeholder.
            tip = String.format(tip, devName);
            FontUtil.setTextWithStyle(label, tip, 0);
        }

        // Starts the property-then-list chain; the results arrive later through the request
        // callbacks.
        loadDeviceProperty(true);
    }

    public void bindListeners() {
        if (refreshText != null) {
            refreshText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the refresh text reloads with the waiting dialog; this text is the
                    // retry entry point after setControlsEnabled(false) has shown it.
                    boolean loading = true;
                    loadDeviceProperty(loading);
                }
            });
        }
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Setting refreshing first keeps loadDeviceProperty from opening the dialog,
                    // because the swipe spinner is already showing progress.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadDeviceProperty(false);
                        }
                    }, 500);
                }
            });
        }
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The selection is stored statically on the activity, where onApConfirmed (through
                // Continue) and markCurrentAp also read and overwrite it.
                ApScanAdapter adapter = (ApScanAdapter) apListView.getAdapter();
                LinkDeviceAddActivity.selectedApScanItem = adapter.getItems().get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // The click already arrives on the UI thread, so runOnUiThread runs the password
                // fill at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
            }
        });

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSearch();
                }
            });
        }

        if (settingPwdButton != null) {
            settingPwdButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The phone must still be on the network recorded in
                    // LinkDeviceAddActivity.wifiSsid; quotes are stripped from the reported SSID
                    // before the comparison, and on a mismatch a toast asks the user to reconnect
                    // and nothing else happens.
                    String currentWifi = WifiResultsUtil.getConnectionInfo().getSSID();
                    String currentWifiTmp = WAApplication.stripQuotes(currentWifi);
                    if (!LinkDeviceAddActivity.wifiSsid.equals(currentWifiTmp)) {//phone not current AP
                        String strName = SkinResourcesUtils.resolveString("adddevice_Please_reconnect");
                        strName = strName + " " + LinkDeviceAddActivity.wifiSsid + " ";
                        strName = strName + SkinResourcesUtils.resolveString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), strName, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // With no network selected, the tap does nothing.
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        Editable passwordEdit = passwordInput.getText();
                        String password = "";
                        if (passwordEdit != null) {
                            password = passwordEdit.toString();
                        }
                        if (LinkDeviceAddActivity.selectedApScanItem != null) {
                            // Saved under the encoded SSID whatever its length; the five-character
                            // minimum is checked only afterwards, in onApConfirmed.
                            localPwd.savePassword(LinkDeviceAddActivity.selectedApScanItem.ssid, password);
                        }
                        onApConfirmed(LinkDeviceAddActivity.selectedApScanItem, activity);
                    }
                }


            });
        }

        if (pwdShower != null) {
            pwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles between plain and masked password input, then refocuses the field
                    // and puts the cursor after the existing text.
                    hideKeyboard();
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.requestFocus();
                    int lenght = passwordInput.getText().toString().length();
                    passwordInput.setSelection(lenght);
                }
            });
        }
    }

    private void fillSavedPassword() {
        // Only an encryption value of exactly "NONE" counts as open. The synthetic entry added in
        // showApList has "" and is treated as protected.
        boolean isShowPass = !LinkDeviceAddActivity.selectedApScanItem.encryption.equals("NONE");
        if (isShowPass) {
            String selectedSsid = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
            // Looks up the decoded SSID in localPwdCache; with no saved value the field is cleared
            // rather than left with the previous network's password.
            String password = localPwdCache.getPassword(selectedSsid);
            if (password == null) {
                password = "";
            }
            FontUtil.setTextWithStyle(passwordInput, password, Typeface.NORMAL);
        } else {
            FontUtil.setTextWithStyle(passwordInput, "", Typeface.NORMAL);
        }
    }

    public void initData() {
        // Shows the selected device's name when both the device and the label exist, and keeps the
        // device for this step.
        DeviceItem curDevice = WAApplication.instance.selectedDevice;
        if (curDevice != null && devNameText != null) {
            FontUtil.setTextWithStyle(devNameText, curDevice.name, Typeface.NORMAL);
        }

        device = curDevice;

        applySkin();

        // Created here, after loadProductList has already started the first load.
        localPwdCache = new LocalWifiPwd(getActivity());
        wifiConnector = new WifiConnector(getActivity());
        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    /**
     * Colours the widgets from GlobalUIConfig and tints the Continue background with normal and
     * pressed colours; it does nothing before the view exists.
     */
    public void applySkin() {
        if (rootView != null) {
            label.setTextColor(GlobalUIConfig.labelColor);
            line.setBackgroundColor(GlobalUIConfig.labelColor);
            passwordHint.setTextColor(GlobalUIConfig.contentTextColor);
            passwordInput.setTextColor(GlobalUIConfig.contentTextColor);
            settingPwdButton.setTextColor(GlobalUIConfig.buttonTextColor);
            Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
            drawable = SkinResourcesUtils.tintDrawableWithList(drawable, csl);
            settingPwdButton.setBackground(drawable);
            applyTheme(rootView);

            // With the custom input style, the show-password toggle gets a tinted icon and the
            // input row gets a fixed background colour.
            if (AppConfig.customInputStyle) {
                Drawable icon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_2");
                Drawable iconTrans = SkinResourcesUtils.wrapDrawable(icon);
                ColorStateList csl2 = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.iconTintColor);
                Drawable colorIcon = SkinResourcesUtils.tintDrawableWithList(iconTrans, csl2);
                if (pwdShower != null && colorIcon != null) {
                    pwdShower.setBackground(colorIcon);
                }
                inputLayout.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.color_e9f6fc));
            }
        }
    }

    private Activity activity;

    /**
     * Hides the soft keyboard for the password field's window when the input method reports it is
     * active.
     */
    protected void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (keyboard != null & keyboard.isActive()) {
            keyboard.hideSoftInputFromWindow(passwordInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Open networks go straight to the next step. Protected ones need a password of at least five
     * characters, which is then cached and handed to the activity before it advances.
     */
    private void onApConfirmed(ApScanItem ap, Activity activity) {
        boolean isShowPass = !ap.encryption.equals("NONE");
        // Reads selectedDevice without a null check, so a device must be selected when Continue is
        // pressed.
        deviceId = WAApplication.instance.selectedDevice.uuid;
        if (isShowPass) {
            String selectedSsid = ByteIntConverter.hexToString(ap.ssid);
            String pass = localPwdCache.getPassword(selectedSsid);
            if (pass == null) {
                pass = "";
            }
            Editable textEdit = passwordInput.getText();
            if (textEdit != null) {
                password = textEdit.toString();
                // Example: "abcd" (4 characters) shows the length toast and stays on this step;
                // "abcde" (5) is saved and the flow advances.
                if (password != null && password.length() > 0 && password.length() >= 5) {
                    localPwdCache.savePassword(selectedSsid, password);
                    // The device name is taken from currentDevice when one is set, and from
                    // selectedDevice otherwise.
                    if (WAApplication.instance.currentDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).wifiName = password;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
                } else {
                    WAApplication.instance.showToast(activity, true,
                            SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }
        } else {
            // For an open network wifiName is left untouched and only wifiKey is set before
            // advancing.
            if (WAApplication.instance.currentDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
            }
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
        }
    }

    DlgWaitingNewWindow waitingDialog = null;

    /**
     * Loads in two stages through the callbacks below; the dialog appears only for an explicit
     * load that is not part of a swipe refresh.
     */
    private void loadDeviceProperty(boolean showLoading) {
        if (!refreshing && showLoading) {
            if (waitingDialog == null) {
                waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
                waitingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"), GlobalUIConfig.loadingTextColor);
            }
            waitingDialog.show();
        }

        DeviceItem selecteddevice = WAApplication.instance.selectedDevice;
        // Without a selected device, only the waiting dialog is dismissed; the swipe spinner and
        // refreshing flag are left as they are.
        if (selecteddevice == null) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        DeviceSettingAction.getDevicePropertyEx(selecteddevice, propertyRequest);

    }

    /**
     * Receives the device property. On success it records the SSID and chains the AP list request;
     * on failure it retries.
     */
    DeviceSettingAction.IDevicePropertyRequest propertyRequest = new DeviceSettingAction.IDevicePropertyRequest() {
        private int retryCount = 0;

        @Override
        public void onDevicePropertyLoaded(String ip, DeviceProperty pp) {
            // The retry counter goes back to zero only on success, so each fresh run of failures
            // starts with the full allowance.
            retryCount = 0;
            String ssidHex = ByteIntConverter.hexToString(pp.ssid);
            deviceSsid = ssidHex;
            deviceSsidHex = pp.ssid;
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + deviceSsid);

            requestApList();
        }

        @Override
        public void onDevicePropertyError(Throwable arg0) {
            // Stops only when both the handler and the activity are null.
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // The counter is checked before it is incremented: failures at counts 0, 1, 2 and 3
            // each retry, so the fifth consecutive failure gives up.
            if (retryCount <= 3) {
                retryCount++;

                DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice, this);
            } else {
                LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onFailed > 3");

                // After giving up, the spinner and dialog are cleared and the controls are
                // disabled, which shows the refresh text for a manual retry.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                        setControlsEnabled(false);
                    }
                });
            }
        }
    };


    private void requestApList() {
        DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, aplistRequest);
    }

    /**
     * Receives the networks scanned by the device, with the same retry scheme as the property
     * request.
     */
    DeviceSettingAction.IDeviceAplistRequest aplistRequest = new DeviceSettingAction.IDeviceAplistRequest() {
        private int retryCount = 0;

        @Override
        public void onApListLoaded(String ip, List<ApScanItem> aplist) {
            retryCount = 0;
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:" + (aplist != null ? aplist.size() : 0));


            // An empty list clears the waiting dialog and spinner; a null deviceSsid leaves them
            // as they are.
            if (aplist != null && aplist.size() > 0) {
                if (deviceSsid != null) {
                    showApList(deviceSsid, aplist);
                }
            } else {
                uiHandler.sendEmptyMessage(0);
                uiHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onApListError(Throwable arg0) {
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // Same check-then-increment scheme: four retries, and giving up on the fifth
            // consecutive failure.
            if (retryCount <= 3) {
                retryCount++;

                DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, this);
            } else {
                LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onFailed > 3");

                // Disables the controls before clearing the spinner and dialog, so the refresh
                // text is offered for a manual retry.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setControlsEnabled(false);
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    };

    /**
     * true enables Continue, shows the list background and hides the refresh text; false reverses
     * all three.
     */
    private void setControlsEnabled(boolean enable) {
        settingPwdButton.setEnabled(enable);
        bgLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        refreshText.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Bound to the main looper, so messages sent from network callbacks run their UI work on the
     * main thread; what values other than 0 and 1 are ignored.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshing = false;
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    break;
                case 1:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends the swipe refresh at once, then on the main thread builds the filtered, sorted list,
     * preselects the device's network, attaches the adapter, and finally dismisses the dialog.
     */
    private void showApList(final String selectedSsid, final List<ApScanItem> aplist) {
        uiHandler.sendEmptyMessage(0);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setControlsEnabled(true);
                apAdapter = new ApScanAdapter(getActivity());
                boolean containsCurrentSsid = false;
                for (int i = 0; i < aplist.size(); ++i) {
                    ApScanItem ap = aplist.get(i);
                    String ssid = ByteIntConverter.hexToString(ap.ssid);
                    // selectedSsid is non-null here because the only caller checks deviceSsid
                    // first.
                    if (selectedSsid.equals(ssid)) {
                        containsCurrentSsid = true;
                        break;
                    }
                }

                // Keep the device's current network in the list even if the scan did not report it
                if (!containsCurrentSsid && selectedSsid != null && selectedSsid.length() > 0) {
                    // The synthetic entry holds the encoded form in ssid, like scanned entries.
                    ApScanItem ap = new ApScanItem();
                    ap.ssid = deviceSsidHex;
                    ap.bssid = "00:00:00:00:00:01";
                    // An rssi of 100 puts the synthetic entry ahead of any scanned entry with a
                    // lower rssi once the list is sorted.
                    ap.rssi = 100;
                    ap.channel = 1;
                    ap.auth = "OPEN";
                    ap.encryption = "";

                    // Inserted at the front of the caller's list, so that list must support add.
                    aplist.add(0, ap);
                }

                // Skip entries without a BSSID and entries whose BSSID starts with one of these prefixes
                List<ApScanItem> tmpListAp = new ArrayList<ApScanItem>();
                for (int i = 0; i < aplist.size(); i++) {
                    String ssid = ByteIntConverter.hexToString(aplist.get(i).ssid);
                    ApScanItem tmpAp = aplist.get(i);
                    String bssidString = aplist.get(i).bssid;
                    if (StringUtils.isEmpty(bssidString) || bssidString.startsWith("00:22:6c") || bssidString.startsWith("00:25:92")
                            || bssidString.startsWith("0:22:6c") || bssidString.startsWith("0:25:92")) {

                    } else {
                        tmpListAp.add(tmpAp);
                    }
                }

                // Copied into an array so that the swap sort below can reorder entries in place.
                ApScanItem[] apList = new ApScanItem[0];
                apList = tmpListAp.toArray(apList);


                // 根据 rssi 降序进行排序， rssi 相同的按照 ssid 的名称，倒序排列
                for (int i = 0; i < apList.length; i++) {
                    // Each pass moves the best remaining entry to index i. Example: rssi values
                    // -60, -40 and -50 end up as -40, -50, -60. Ties are ordered by comparing the
                    // stored, encoded ssid strings, and the larger string goes first.
                    for (int j = i; j <= apList.length - 1; j++) {
                        if (apList[i].rssi < apList[j].rssi) {
                            ApScanItem tempAp = apList[i];
                            apList[i] = apList[j];
                            apList[j] = tempAp;
                        } else if (apList[i].rssi == apList[j].rssi) {
                            if (apList[i].ssid.compareTo(apList[j].ssid) < 0) {
                                ApScanItem tempAp = apList[j];
                                apList[j] = apList[i];
                                apList[i] = tempAp;
                            }
                        }
                    }
                }

                apAdapter.setItems(Arrays.asList(apList));
                apAdapter.setSelectedSsid(selectedSsid);

                // -1 when the device's network is absent from the list, for example when it was
                // filtered out by its BSSID.
                apAdapter.setSelectedPosition(indexOfSsid(apAdapter.getItems(), selectedSsid));

                // This runnable already runs on the main looper, so runOnUiThread sets the adapter
                // immediately, before the dialog is dismissed.
                Activity activity = (Activity) apListView.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apListView.setAdapter(apAdapter);
                        markCurrentAp();
                    }
                });

                uiHandler.sendEmptyMessage(1);
            }

        });
    }

    // Index of the entry whose decoded SSID matches the decoded ssid, or -1
    private int indexOfSsid(List<ApScanItem> apItems, String ssid) {
        // A null or empty list gives -1; otherwise the first decoded match wins.
        if (apItems == null || apItems.size() == 0) {
            return -1;
        }
        for (int i = 0; i < apItems.size(); i++) {
            ApScanItem ap = apItems.get(i);
            // The argument is already decoded, so it is compared with the decoded ap.ssid directly.
            String readable = ssid;
            String currentReadable = ByteIntConverter.hexToString(ap.ssid);
            if (readable.equals(currentReadable)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans every item without stopping early, so the last item that matches the device's SSID
     * becomes the selection, is checked, and has its saved password filled in.
     */
    private void markCurrentAp() {
        ApScanAdapter adapter = (ApScanAdapter) apListView.getAdapter();
        List<ApScanItem> items = adapter.getItems();
        for (ApScanItem item : items) {
            String ssid = ByteIntConverter.hexToString(item.ssid);
            if (deviceSsid != null) {

                // deviceSsid is already decoded in onDevicePropertyLoaded, so only quotes are
                // stripped here.
                String deviceSsidTmp = WAApplication.stripQuotes(deviceSsid);
                String ssidTmp = WAApplication.stripQuotes(ssid);
                if (deviceSsidTmp.equals(ssidTmp)) {
                    LinkDeviceAddActivity.selectedApScanItem = item;

                    // The list scrolls to the match while keeping the current top offset of the
                    // first visible row, so the view does not jump.
                    int pos = items.indexOf(item);
                    View v = apListView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    apListView.setItemChecked(pos, true);
                    apListView.setSelectionFromTop(pos, top);

                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        // Reads localPwd with the encoded SSID, the same key the Continue button
                        // saves under.
                        String password = localPwd.getPassword(LinkDeviceAddActivity.selectedApScanItem.ssid);
                        if (password != null && passwordInput != null) {
                            FontUtil.setTextWithStyle(passwordInput, password, Typeface.NORMAL);
                        }
                    }
                }
            } else {
                // When the device reported no SSID, the shared selection is cleared.
                LinkDeviceAddActivity.selectedApScanItem = null;
            }

        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    /**
     * Reloads without the dialog only when the application has not flagged Wi-Fi as disconnected;
     * otherwise it only logs.
     */
    @Override
    public void onStepEnter() {
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  wifiContented...");

        if (WAApplication.instance.wifiDisconnected) {

            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  is not wiimu wifi");
        } else {
            LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  is wiimu wifi");

            loadDeviceProperty(false);
        }

    }

    /**
     * Shows the application's loading indicator for the current activity; onResume removes it from
     * the handler queue.
     */
    Runnable loadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Only logs; pending handler work is left untouched when the step is left.
     */
    @Override
    public void onStepExit() {
        LogsUtil.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  wifiDiscontented...");
    }
}
