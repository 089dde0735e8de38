/*
 * Drives the network-selection step of device setup. It asks the device for its extended ssid and
 * its access-point scan, filters and sorts the scan into the list, and preselects an entry with a
 * remembered password. Continue checks the password (at least 5 characters for encrypted
 * networks), stores it and moves the host LinkDeviceAddActivity to the network-config step.
 * connectApDirect tells the device to join the router, then startWifiWatch polls every 3 s until
 * the phone is on that network and the device reappears, ending on an Alexa, Dueros or alias
 * screen. State is shared through the static LinkDeviceAddActivity.selectedApScanItem and
 * WAApplication.instance.selectedDevice, and the main-looper uiHandler carries refresh completion
 * and deferred UI work.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiScanUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkNewConnectNetwork extends FragEasyLinkBackBase implements IInitView {
    /**
     * Captured in onCreateView; ConnectApPasswordCallback reads it to post to the UI thread, and
     * connectApDirect uses it for its loading and toast calls.
     */
    Activity hostActivity;
    private View rootView = null;
    RelativeLayout bgLayout;
    private ImageView midboxImage = null;
    private ListView apListView;
    private ApScanAdapter apAdapter;
    private TextView devNameText;
    private AnimationDrawable loadingAnim = null;
    private ImageView loadingImage;
    public RefreshLayout refreshLayout;
    TextView passwordHintText = null;
    private TextView networkHintText;
    private TextView cancelText;
    private EditText passwordInput;
    private ToggleButton pwdShowerToggle;
    private Button continueButton;

    /**
     * Passwords keyed by the decoded ssid; created in initData, so fillSavedPassword and
     * handleConnectClick rely on onCreateView having run first.
     */
    LocalWifiPwd wifiPwdStore;
    /**
     * A second store created in onCreate, keyed by ApScanItem.ssid as held in the item (hex form);
     * Continue writes it and selectCurrentAp reads it.
     */
    private LocalWifiPwd savedPwdStore;

    private WifiConnector wifiConnector;
    /**
     * Resources of the application object, fetched when the fragment is constructed and used for
     * the button and input backgrounds.
     */
    Resources appResources = WAApplication.instance.getResources();

    /**
     * Every message, whatever its what value, ends a pull-to-refresh: the flag is cleared and the
     * spinner stopped. refreshApList sends message 0 from its request callbacks.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * Set to the selected device's uuid by handleConnectClick once the phone is on Wi-Fi.
     */
    String deviceId = "";
    /**
     * Device captured by initData; ConntectAPTimer looks for a master device whose ssidName
     * matches this one.
     */
    DeviceItem pendingDevice = null;
    /**
     * Extended ssid reported by the device during refreshApList, already decoded; selectCurrentAp
     * clears the selection while it is null.
     */
    private String deviceSsid;
    /**
     * Last password read from the input by handleConnectClick.
     */
    private String passwordText;
    /**
     * True from a pull gesture until uiHandler gets a message; while set, refreshApList skips its
     * own loading overlay.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedStats) {
        super.onCreate(savedStats);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        savedPwdStore = new LocalWifiPwd(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call and reused when the view is created again;
        // the find, listener and data steps below still rerun each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_connect_network_new, null);

        hostActivity = this.getActivity();
        // Order matters: setListeners and initData use the views bound by findViews, and initData
        // creates wifiPwdStore, which the list click relies on.
        findViews();
        setListeners();
        initData();
        setupNavigation(rootView);
        return rootView;
    }

    @Override
    public void findViews() {
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        midboxImage = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        devNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        passwordHintText = (TextView) rootView.findViewById(R.id.password_hint);
        networkHintText = (TextView) rootView.findViewById(R.id.wifi_network_hint);
        cancelText = (TextView) rootView.findViewById(R.id.cancel_all);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
        pwdShowerToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        if (null != passwordInput) {
            passwordInput.setHint(SkinResourcesUtils.resolveString("adddevice_Please_enter_router_password"));
        }

        if (null != cancelText) {
            cancelText.setText(SkinResourcesUtils.capitalizeWords(SkinResourcesUtils.resolveString("adddevice_Cancel_setup")));
        }

        if (null != networkHintText) {
            networkHintText.setText(SkinResourcesUtils.resolveString("adddevice_Select_your_Wi_Fi_Network_"));
        }

        if (null != continueButton) {
            continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
        }

        if (null != passwordHintText) {
            passwordHintText.setText(SkinResourcesUtils.resolveString("adddevice_Password"));
        }
        // In the light style the loading image is swapped first, so the animation check below sees
        // the replacement drawable.
        if (AppConfig.lightLinkStyle) {
            Drawable loadingDraw = WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_selectwifi_002_an);
            if (loadingDraw != null)
                loadingImage.setImageDrawable(loadingDraw);
        }

        if (loadingImage != null && loadingImage.getDrawable() != null
                && loadingImage.getDrawable() instanceof AnimationDrawable) {
            loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
            if (loadingAnim != null) {
                // Loops the frame animation instead of stopping on its last frame.
                loadingAnim.setOneShot(false);
                loadingAnim.start();
            }
        }

        // The back arrow shows only in the cancelable flow; the next arrow stays hidden either
        // way.
        if (AppConfig.cancelableLinkFlow) {
            setPrevVisible(rootView, true);
            setNextVisible(rootView, false);
        } else {
            setPrevVisible(rootView, false);
            setNextVisible(rootView, false);
        }
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_SELECT_NETWORK"));

    }

    @Override
    public void setListeners() {
        if (null != refreshLayout) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marking the refresh first keeps refreshApList from adding its loading
                    // overlay over the pull spinner; the reload starts 500 ms later on the main
                    // looper.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshApList(false);
                        }
                    }, 500);
                }
            });
        }
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The chosen item goes into the static selectedApScanItem that Continue,
                // fillSavedPassword and linkHandler read.
                ApScanAdapter adapter = (ApScanAdapter)apListView.getAdapter();
                LinkDeviceAddActivity.selectedApScanItem = adapter.getItems().get(position);
                // fillSavedPassword is deferred to a later main-loop turn; it reads the static
                // selection set just above.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
                if (adapter != null) {
                    // The adapter's own selected position drives the row highlight, so the data
                    // set is redrawn.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        if (null != cancelText) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSearch();
                }
            });
        }

        if (null != continueButton) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a network is chosen, either by tapping a row or by
                    // selectCurrentAp.
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        String password = "";
                        Editable pwd = passwordInput.getText();
                        if (pwd != null) {
                            password = pwd.toString();
                        }

                        if (LinkDeviceAddActivity.selectedApScanItem != null) {
                            // The typed text is stored under the hex ssid before any length check,
                            // so even a short or empty password replaces the saved one here;
                            // handleConnectClick checks the length afterwards.
                            savedPwdStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.ssid, password);
                        }
                        handleConnectClick(LinkDeviceAddActivity.selectedApScanItem, hostActivity);
                    }
                }
            });
        }
        if (null != pwdShowerToggle) {
            pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The keyboard is hidden before the input type changes, then focus returns to
                    // the field.
                    hideKeyboard();

                    if ( isChecked ) {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordInput .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    passwordInput.requestFocus();
                    // Keeps the cursor at the end of the text after the input type switch.
                    passwordInput.setSelection(passwordInput.getText().toString().length());

                }
            });
            // Leaves the toggle checked, so the password starts as plain text; the listener above
            // runs if this changes the state.
            pwdShowerToggle.setChecked(true);
        }
    }

    /**
     * Looks up the selected network in wifiPwdStore by its decoded ssid; a missing entry gives an
     * empty field, and the cursor moves to the end of the filled text.
     */
    private void fillSavedPassword() {
        // Only the exact value "NONE" counts as open; the placeholder added in refreshApList has
        // an empty encryption and so is treated as encrypted.
        boolean isEnc = !LinkDeviceAddActivity.selectedApScanItem.encryption.equals("NONE");
        if (isEnc) {
            String ssid = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
            String savedPwd = wifiPwdStore.getPassword(ssid);
            if (savedPwd == null) {
                savedPwd = "";
            }
            if (null != passwordInput) {
                passwordInput.setText(savedPwd);
                passwordInput.setSelection(savedPwd.length());
            }

        } else {
            if (null != passwordInput) {
                passwordInput.setText("");
            }
        }
    }

    @Override
    public void initData() {
        // Binds the device name, remembers the device for ConntectAPTimer, applies the skin, and
        // creates wifiPwdStore and wifiConnector, which later handlers need.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null && null != devNameText) {
            devNameText.setText(device.name);
        }

        pendingDevice = device;
        applySkin();
        wifiPwdStore = new LocalWifiPwd(getActivity());

        wifiConnector = new WifiConnector(getActivity());

        SysVolumeHelper.useMusicVolumeStream(getActivity());
    }

    @Override
    public void applySkin() {
        // Needs the inflated layout; before onCreateView sets rootView nothing is styled.
        if (rootView != null) {
            applyTheme(rootView);
            
            TextView hintWifi = (TextView) rootView.findViewById(R.id.wifi_network_hint);
            if (null != hintWifi) {
                hintWifi.setTextColor(GlobalUIConfig.textColor);
            }
            if (null != passwordHintText) {
                passwordHintText.setTextColor(GlobalUIConfig.textColor);
            }
            Drawable showerDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_pwd_shower_2);

            // Checked and unchecked states get the same icon color here; the style branches below
            // may replace it.
            ColorStateList showerColor = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.iconColor, GlobalUIConfig.iconColor);

            Drawable tintedShower = SkinResourcesUtils.wrapDrawable(showerDrawable);
            tintedShower = SkinResourcesUtils.tintDrawableWithList(tintedShower, showerColor);

            if (null != pwdShowerToggle && tintedShower != null) {
                pwdShowerToggle.setBackground(tintedShower);
            }

            // do the continue btn
            Drawable drawable = SkinResourcesUtils.wrapDrawable(appResources.getDrawable(R.drawable.btn_background));
            // Normal and pressed button colors; the tint is applied only when a color list is
            // built.
            ColorStateList cs = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
            if (cs != null) {
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, cs);
            }
            if (drawable != null && continueButton != null) {
                continueButton.setBackground(drawable);
                continueButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }

            // do the input password
            if (passwordInput != null) {
                // The input background is tinted only when the config asks for it; the text color
                // is set regardless.
                if (AppConfig.tintInputBackground) {
                    Drawable inputBg = appResources.getDrawable(R.drawable.icon_music_search_bg);
                    inputBg = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, inputBg, GlobalUIConfig.inputBgColor);
                    if (inputBg != null) {
                        passwordInput.setBackground(inputBg);
                    }
                }
                passwordInput.setTextColor(GlobalUIConfig.textColor);

            }

            if( cancelText != null ) {
                // Hidden by default; only the cancelable branch below shows it again.
                cancelText.setVisibility(View.INVISIBLE);
                cancelText.setTextColor(GlobalUIConfig.cancelTextColor);
            }

            // The light style wins over the cancelable flow when both are set, since only one
            // branch runs.
            if (AppConfig.lightLinkStyle) {
                bgLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);

                ColorStateList showerColor2 = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.iconHighlightColor, GlobalUIConfig.iconColor);
                // Re-tints the already tinted drawable with a list in which the checked state uses
                // the highlight color.
                Drawable showerDrawable2 = SkinResourcesUtils.tintDrawableWithList(tintedShower, showerColor2);
                pwdShowerToggle.setBackground(showerDrawable2);

                passwordInput.setBackgroundColor(Color.parseColor("#e9f6fc"));
                passwordInput.setTextColor(GlobalUIConfig.inputTextColor);
            } else if (AppConfig.cancelableLinkFlow) {
                passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
                if (null != passwordHintText) {
                    passwordHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
                }

                cancelText.setVisibility(View.VISIBLE);
                cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

                Drawable showerDrawable2 = SkinResourcesUtils.wrapDrawable(showerDrawable);

                ColorStateList showerColor2 = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.iconAltColor, GlobalUIConfig.iconAltColor);
                showerDrawable2 = SkinResourcesUtils.tintDrawableWithList(showerDrawable2, showerColor2);

                if (null != pwdShowerToggle && tintedShower != null) {
                    pwdShowerToggle.setBackground(showerDrawable2);
                }
                // Single choice mode lets selectCurrentAp mark the current network as checked in
                // the list.
                apListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);


                Drawable tipsImage = this.getResources().getDrawable(R.drawable.deviceaddflow_wpstips_001_an);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first.
                tipsImage.setBounds(0, 0, tipsImage.getMinimumWidth(), tipsImage.getMinimumHeight());
                TextView hintView = (TextView) rootView.findViewById(R.id.wifi_network_hint);

                hintView.setCompoundDrawables(tipsImage, null, null, null);
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
                hintView.setGravity(Gravity.CENTER_VERTICAL);
                // Converts dp to pixels with rounding: 10 dp at density 2.0 gives 20.5, cut to 20
                // px; the 20 dp left padding at density 1.5 gives 30.5, so 30 px.
                hintView.setCompoundDrawablePadding((int) (10 * (WAApplication.instance.getResources().getDisplayMetrics().density) + 0.5f));
                hintView.setPadding((int) (20 * (WAApplication.instance.getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);

            }

        }

    }

    /**
     * Hides the soft keyboard attached to the password field's window when the input method
     * reports itself active.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Entry point of Continue. With the phone off Wi-Fi it only warns; otherwise it checks the
     * password for encrypted networks, saves it and advances LinkDeviceAddActivity to the
     * network-config step.
     */
    private void handleConnectClick(ApScanItem ap, Activity activity) {
        // The phone's own Wi-Fi must be up; the warning text differs by flow, and the cancelable
        // flow also leaves this screen by popping the back stack.
        if (!WifiResultsUtil.isWifiConnected()) {
            String strNotify = "";
            if (AppConfig.cancelableLinkFlow) {
                strNotify = SkinResourcesUtils.resolveString("adddevice_Connect_lost_Please_go_to_Wi_Fi_setting_to_reconnect_");
            } else {
                strNotify = SkinResourcesUtils.resolveString("adddevice_Please_reconnect") + " " + WAApplication.instance.selectedDevice.ssidName + " " + SkinResourcesUtils.resolveString("adddevice_to_continue_configure_process");
            }

            WAApplication.instance.showToast(getActivity(), true, strNotify);
            if (AppConfig.cancelableLinkFlow) {
                if (null != getActivity()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            // Only "NONE" skips the password; any other value, including empty, requires one.
            boolean isEnc = !ap.encryption.equals("NONE");
            deviceId = WAApplication.instance.selectedDevice.uuid;

            if (isEnc) {
                String ssid = ByteIntConverter.hexToString(ap.ssid);

                String savedPwd = wifiPwdStore.getPassword(ssid);

                if (null == savedPwd) {
                }

                Editable editable = passwordInput.getText();

                // A do-while(false) gives a block that break can leave: an empty or short password
                // exits before anything is saved or the step changes.
                do {
                    if (editable != null) {
                        passwordText = editable.toString();
                        // Length is counted in chars: "abcd" (4) is rejected, "abcde" (5) passes.
                        if (passwordText == null || passwordText.length() == 0 || passwordText.length() < 5) {
                            if (AppConfig.cancelableLinkFlow) {
                                // In the cancelable flow the error shows as a one-button dialog;
                                // otherwise as a toast.
                                final DlgLinkWarningNew dlwn = new DlgLinkWarningNew(this.getActivity());
                                dlwn.hideCancelButton();
                                dlwn.setTitleText(SkinResourcesUtils.resolveString("adddevice_Error"));
                                dlwn.setConfirmText(SkinResourcesUtils.resolveString("global_ok"));
                                dlwn.setAliasText(SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                                dlwn.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dlwn.show();
                            } else {
                                WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                            }
                            break;
                        }
                    } else {
                        break;
                    }

                    // The accepted password is stored under the decoded ssid, the same key
                    // fillSavedPassword reads.
                    wifiPwdStore.savePassword(ssid, passwordText);
                    // wifiKey takes the current device's name when one is set, else the selected
                    // device's name; after the step change, wifiName receives the typed password
                    // text.
                    if (WAApplication.instance.currentDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
                    }
                    (( LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
                    (( LinkDeviceAddActivity)getActivity()).wifiName = passwordText;

                } while (false);
            } else {
                // Open networks skip password entry and go straight to the same step with the same
                // wifiKey rule.
                if (WAApplication.instance.currentDevice != null) {
                    ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
                } else {
                    ((LinkDeviceAddActivity) getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
                }
                ((LinkDeviceAddActivity)getActivity()).goToStep( LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
            }
        }
    }

    /**
     * Connecting an AP directly.
     * @param ap  AP details
     * @param rt  Access password
     */
    void connectApDirect(final ApScanItem ap, final String rt) {
        // Shows a loading overlay, then sends the AP and password to the selected device's IP
        // through ApcliConfigAction; the callbacks below decide what follows.
        WAApplication.instance.showLoading(hostActivity, true, SkinResourcesUtils.resolveString("ap_config_going"));
        LogsUtil.logVerbose("NETCFG-UI", "direct 通知设备连接路由器");
        ApcliConfigAction.connectAp(WAApplication.instance.selectedDevice.ip, ap, rt, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object object) {
                super.onSuccess2(object);
                LogsUtil.logVerbose("NETCFG-UI", "direct connectAp 设备连接路由器成功");
                // start watching the wifi connection
                String ssid = ByteIntConverter.hexToString(ap.ssid);

                // The overlay text names the decoded ssid the phone is expected to follow the
                // device onto.
                String str = SkinResourcesUtils.resolveString("wifi_switch_to_start") + "\n" + ssid + ", " + SkinResourcesUtils.resolveString("adddevice_Please_wait") + "...";
                WAApplication.instance.showLoading(hostActivity, true, str);

                // Waits 3 s on the main looper before watching; startWifiWatch gets the uuid of
                // whichever device is selected when the delay ends.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWifiWatch(WAApplication.instance.selectedDevice.uuid, ap, rt);
                    }
                }, 3000);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                LogsUtil.logVerbose("NETCFG-UI", "direct connectAp 设备连接路由器失败");
                // On failure the overlay is closed and the activity is moved to the direct-failed
                // step on the UI thread.
                WAApplication.instance.showLoading(hostActivity, false, SkinResourcesUtils.resolveString("ezlink_config_wifi_rollback_failure"));
                WAApplication.instance.showToast(hostActivity, true, SkinResourcesUtils.resolveString("ezlink_config_wifi_rollback_failure"));
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((LinkDeviceAddActivity)getActivity()).goToStep( LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                    }
                });
            }

        });
    }

    /**
     * Polls until the phone joins the router named by ap and the device with uuid shows up again,
     * then routes to the next screen.
     */
    private void startWifiWatch(String uuid, ApScanItem ap, String rt) {
        String ssid = ByteIntConverter.hexToString(ap.ssid);

        // keep watching wifi state until it connected to the ap, or give up after 45 seconds
        final long startTime = System.currentTimeMillis();
        // Shared by every tick and by the timeout path for adding, joining or reconnecting
        // networks.
        final WifiAdmin wifiAdmin = new WifiAdmin(WAApplication.instance);

        final Timer timer = new Timer();
        // First tick after 3 s, then one every 3 s; the task runs on the Timer's background
        // thread, so most UI work below is posted to uiHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The test is strict: exactly 45000 ms elapsed still polls, and anything beyond
                // gives up.
                if ((currentTime - startTime) > 45000) {
                    // time out
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("wifi_switch_forbidden"));

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The phone is put back on the router: a stored configuration is
                            // reused, else one is built from the scan result with rt and its
                            // security type; with neither, nothing is joined.
                            WifiConfiguration config = WifiScanUtils.findConfiguration(WAApplication.instance, ssid);
                            if (config != null) {
                                wifiAdmin.reconnectWithConfig(config);
                            } else {
                                ScanResult sr = wifiConnector.findScanResult(ssid);
                                if (sr != null) {
                                    int sec = WifiScanUtils.getSecurityType(sr);
                                    config = wifiAdmin.createConfiguration(ssid, rt, sec);
                                    wifiAdmin.addAndConnect(config);
                                }
                            }
                            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
                            // After 10 s the overlay closes and connectToDevice tries to reach the
                            // device itself.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    connectToDevice();
                                }
                            }, 10000);
                        }
                    });
                    return;
                }
                // Checks whether the phone's current Wi-Fi is the router's ssid.
                boolean connected = WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid);
                if ( connected ) {
                    // The device is looked up by uuid among discovered devices; while it is
                    // missing the timer keeps ticking and the next tick tries again.
                    final DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(uuid);
                    if (device != null) {
                        WAApplication.instance.selectedDevice = device;
                        // The next screen is chosen 1 s later on the main looper; the timer is
                        // cancelled only inside that runnable, and only when the activity is a
                        // LinkDeviceAddActivity.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogsUtil.logVerbose("NETCFG-UI", "direct FragEasySpeakerWirelesses device = " + device.ssidName);

                                WAApplication.instance.showLoading(getActivity(), false, null);
                                if (getActivity() != null) {
                                    if (getActivity() instanceof LinkDeviceAddActivity) {
                                        ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(rt);
                                        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(device);
                                        timer.cancel();
                                        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                                        // Alexa support needs the global flag and a non-empty
                                        // alexaVersion reported by the device.
                                        boolean isSupportAlexa = GlobalConstant.alexaSupported && !TextUtils.isEmpty(deviceItem.deviceProperty.alexaVersion);
                                        if (isSupportAlexa) {
                                            // A device counts as named when its name differs from
                                            // ssidName and is not blank; named devices go to
                                            // checkAmazonLogin, unnamed ones to
                                            // AliasSettingActivity with request code 1 so
                                            // onActivityResult continues the flow.
                                            if (!deviceItem.ssidName.equals(deviceItem.name) && deviceItem.name.trim().length() != 0) {
                                                    checkAmazonLogin(deviceItem);
                                                } else {
                                                    Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                                                    intent.putExtra("fromWPS", "fromWPS");
                                                    FragEasyLinkNewConnectNetwork.this.startActivityForResult(intent, 1);
                                                }
                                        } else {
                                            // Without Alexa, Dueros support is checked the same
                                            // way, from its flag and duerosVersion.
                                            boolean isSupportDueros = (GlobalConstant.duerosSupported && !TextUtils.isEmpty(deviceItem.deviceProperty.duerosVersion));
                                            if (isSupportDueros) {
                                                checkDuerosLogin(deviceItem);
                                            } else {
                                                // With neither assistant, a named device finishes
                                                // the flow after notifying MenuRightFragInstaller,
                                                // and an unnamed one opens alias setting without
                                                // waiting for a result.
                                                if (!deviceItem.ssidName.equals(deviceItem.name) && deviceItem.name.trim().length() != 0) {
                                                    MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                                                    getActivity().finish();
                                                } else {
                                                    Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }, 1000);
                    }
                } else {
                    // Not yet on the router: a missing configuration is created from the scan
                    // result with rt and added, an existing one is joined; this repeats every
                    // tick.
                    WifiConfiguration config = WifiScanUtils.findConfiguration(WAApplication.instance, ssid);
                    if (config == null) {
                        ScanResult sr = wifiConnector.findScanResult(ssid);
                        if (sr != null) {
                            int sec = WifiScanUtils.getSecurityType(sr);
                            LogsUtil.logVerbose("NETCFG-UI", "direct wconfig == null security: " + sec);
                            config = wifiAdmin.createConfiguration(ssid, rt, sec);
                            wifiAdmin.addAndConnect(config);
                        }
                    } else {
                        wifiAdmin.connectNetwork(config);
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Opens the Dueros ready screen for the device inside the link frame, passing whether the
     * account is logged in; does nothing once the fragment is detached.
     */
    private void showDuerosReady(final DeviceItem deviceItem, boolean loginStatus) {
        if (getActivity() != null) {
            FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
            DuerosDataInfo dataInfo = new DuerosDataInfo(1);
            dataInfo.deviceItem = deviceItem;
            dataInfo.tabIndex = R.id.vlink_add_frame;
            frag.setDataInfo(dataInfo);
            frag.setLoggedIn(loginStatus);

            if (frag != null) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
            }
        }
    }

    /**
     * Shows a wait overlay and asks the device for its login info; success opens the Dueros ready
     * screen, and errors close the overlay with a failure toast.
     */
    private void checkDuerosLogin(final DeviceItem device) {
        String strLoading = SkinResourcesUtils.resolveString("pleasewait");
        WAApplication.instance.showLoading(getActivity(), true, strLoading);

        if (uiHandler != null) {
            // Closes the overlay after 20 s even if neither callback arrives.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // The request passes the same "ALEXA" argument as checkAmazonLogin.
            DuerosRequestAction.getUserInfo(device, "ALEXA", new DuerosRequestAction.ILoginCallback() {
                @Override
                public void onSuccess(final DuerosLoginInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean bLogin = false;
                                // Any status other than "login" counts as logged out.
                                if (info.status.equals("login")) {
                                    bLogin = true;
                                } else if (info.status.equals("not login")) {
                                    bLogin = false;
                                }
                                showDuerosReady(device, bLogin);
                            }
                        });
                    }
                }

                @Override
                public void onError(int paramInt, Exception exception) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                }
            });
        }
    }

    /**
     * Asks for the device's Amazon login state and opens the Alexa ready screen; success and
     * failure both move to the main looper first.
     */
    private void checkAmazonLogin(final DeviceItem device) {
        final AmazonRequestAction.IAmazonLoginCallback commonCallback;
        commonCallback = new AmazonRequestAction.IAmazonLoginCallback() {
            @Override
            public void onSuccess(final AmazonLoginInfo amazonInfo) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A status other than "login" or "not login" opens no screen.
                            if (amazonInfo.status.equals("login")) {
                                showAlexaReady(device, true);
                            } else if (amazonInfo.status.equals("not login")) {
                                showAlexaReady(device, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int returnCode, Exception e) {
                // On failure the ready screen still opens, as logged out, together with a failure
                // toast.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReady(device, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                    }
                });
            }
        };

        AmazonRequestAction.getUserInfo(device, "ALEXA", commonCallback);
    }

    /**
     * Replaces the current fragment with the Alexa ready screen, marked as inside the link flow
     * and pointed at the link frame.
     */
    private void showAlexaReady(final DeviceItem device, boolean loginStatus) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = device;
        dataInfo.type = R.id.vlink_add_frame;
        frag.setDeviceInfo(dataInfo);
        frag.setLoggedIn(loginStatus);
        frag.setInLinkFlow(true);
        ((LinkDeviceAddActivity) FragEasyLinkNewConnectNetwork.this.getActivity()).replaceFragment(frag, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 continues the flow; any other pair finishes the
        // activity.
        if (requestCode == 1 && resultCode == 2) {
            // A null current device leaves the screen as it is.
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
            if (deviceItem != null) {
                // "Alexa" re-runs the Amazon check, "DUEROS" carries the login flag directly, and
                // any other result finishes.
                if (data.hasExtra("Alexa")) {
                    checkAmazonLogin(deviceItem);
                } else if (data.hasExtra("DUEROS")) {
                    boolean bLogined = data.getBooleanExtra("DUEROS", false);
                    showDuerosReady(deviceItem, bLogined);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Runs on the UI thread: shows an overlay naming the selected device, hands the join to
     * wifiConnector with selfConnectHandler, then clears all pending uiHandler work.
     */
    private void connectToDevice() {
        hostActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    DeviceItem device = WAApplication.instance.selectedDevice;
                    String strLoading = SkinResourcesUtils.resolveString("wifi_switch_to_start") + "\n" + device.name + ", " + SkinResourcesUtils.resolveString("adddevice_Please_wait") + "...";
                    WAApplication.instance.showLoading(getActivity(), true, strLoading);
                    wifiConnector.setShowDialog(true);
                    wifiConnector.setResultHandler(selfConnectHandler);
                    wifiConnector.connectDevice(device);
                    // Dropping every queued message and runnable also cancels any pending 20 s
                    // overlay timeout and any deferred refresh.
                    uiHandler.removeCallbacksAndMessages(null);

                    uiHandler.removeCallbacks(dismissLoadingTask);
                }
            }
        });
    }

    /**
     * Closes the loading overlay; connectToDevice and onResume take it off the handler queue.
     */
    Runnable dismissLoadingTask = new Runnable() {

        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Result handler that retries connectToDevice on failure or rejection and, once connected,
     * restarts startWifiWatch.
     */
    private WifiConnector.IConfigResultHandle linkHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onFailure(DeviceItem device) {
            connectToDevice();
        }

        @Override
        public void onConnected(DeviceItem device) {
            // The password is read back from wifiPwdStore under the decoded ssid of the current
            // selection.
            startWifiWatch(WAApplication.instance.selectedDevice.uuid, LinkDeviceAddActivity.selectedApScanItem, wifiPwdStore.getPassword(ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid)));
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            connectToDevice();
        }
    };

    /**
     * Result handler used by connectToDevice; every outcome, connected included, moves the
     * activity to the direct-failed step.
     */
    private WifiConnector.IConfigResultHandle selfConnectHandler = new WifiConnector.IConfigResultHandle() {

        @Override
        public void onFailure(DeviceItem device) {
            ((LinkDeviceAddActivity)getActivity()).goToStep( LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnected(DeviceItem device) {
            LogsUtil.logVerbose("NETCFG-UI", "connectSelfHandler  connected: " + device.ssidName);
            ((LinkDeviceAddActivity)getActivity()).goToStep( LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            LogsUtil.logVerbose("NETCFG-UI", "connectSelfHandler  connectRejected");
            ((LinkDeviceAddActivity)getActivity()).goToStep( LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    };

    /**
     * Reloads the network list: device properties first, then the device's AP scan, which is
     * filtered, sorted and shown.
     */
    private void refreshApList(boolean isShowLoading) {
        // The 20 s overlay is shown only for a non-pull refresh, so onResume shows it and a pull
        // gesture does not.
        if (!refreshing && isShowLoading) {
            WAApplication.instance.showLoadingWithTimeout(getActivity(), 20000, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        }

        // Without a selected device there is nothing to ask; the overlay is closed and no message
        // reaches uiHandler.
        if (WAApplication.instance.selectedDevice == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDevicePropertyRequest() {

            @Override
            public void onDevicePropertyLoaded(String result, DeviceProperty prop) {
                // prop.extendedSsid is the decoded name. It is checked against each scanned AP
                // below.
                final String deviceSsid = prop.extendedSsid;

                // Stored for selectCurrentAp, which runs later on the UI thread.
                FragEasyLinkNewConnectNetwork.this.deviceSsid = deviceSsid;

                DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {

                    @Override
                    public void onApListError(Throwable error) {
                        if (uiHandler != null && getActivity() != null) {
                            // Message 0 ends any pull-to-refresh on error as well as on success.
                            uiHandler.sendEmptyMessage(0);
                        }

                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onApListLoaded(String result, final List<ApScanItem> items) {
                        if (uiHandler != null && getActivity() != null) {
                            uiHandler.sendEmptyMessage(0);
                        }

                        // A new adapter is built for each load and attached on the UI thread
                        // below.
                        apAdapter = new ApScanAdapter(getActivity());

                        boolean exists = false;
                        // Looks for the extended ssid among the decoded scan names, stopping at
                        // the first match.
                        for (int i = 0; i < items.size(); i++) {
                            ApScanItem extI = items.get(i);
                            String ssid = ByteIntConverter.hexToString(extI.ssid);

                            if (deviceSsid.equals(ssid)) {
                                exists = true;
                                break;
                            }
                        }

                        // If the device's extended network is not in the scan, a placeholder entry
                        // is put first. Its ssid holds the hex name, like the scanned entries.
                        if (!exists && deviceSsid != null && deviceSsid.length() > 0) {
                            // Fixed bssid, rssi 100, channel 1 and open auth; with rssi 100 it
                            // sorts ahead of any entry with lower rssi.
                            ApScanItem extendedAp = new ApScanItem();
                            extendedAp.ssid = ByteIntConverter.toHexString(prop.extendedSsid);
                            extendedAp.bssid = "00:00:00:00:00:01";
                            extendedAp.rssi = 100;
                            extendedAp.channel = 1;
                            extendedAp.auth = "OPEN";
                            extendedAp.encryption = "";
                            items.add(0, extendedAp);

                        }

                        // Despite its name, this list holds the entries that are shown.
                        List<ApScanItem> removeLists = new ArrayList<>();
                        for (int r = 0; r < items.size(); r++) {
                            ApScanItem aItem = items.get(r);
                            String sName = ByteIntConverter.hexToString(items.get(r).ssid);
                            String bs = items.get(r).bssid;

                            // Entries with an empty bssid or one starting with any of the four
                            // listed prefixes are dropped; every other entry, the placeholder
                            // included, is kept.
                            if (!StringUtils.isEmpty(bs) && !bs.startsWith("00:22:6c") && !bs.startsWith("00:25:92")
                                    && !bs.startsWith("0:22:6c") && !bs.startsWith("0:25:92")) {
                                removeLists.add(aItem);
                            }
                        }

                        ApScanItem[] apItems = removeLists.toArray(new ApScanItem[0]);
                        /* 按信号降序排列*/
                        for (int i = 0; i < apItems.length; i++) {
                            // Exchange sort: position i ends with the strongest remaining entry,
                            // and equal rssi puts the larger ssid string first; for example rssi
                            // 40 "aa", 70 "bb", 70 "cc" ends as 70 "cc", 70 "bb", 40 "aa".
                            for (int j = i; j <= apItems.length - 1; j++) {
                                int EP_i = apItems[i].rssi;
                                int EP_j = apItems[j].rssi;

                                if ((EP_i < EP_j)) {
                                    ApScanItem midItem = apItems[i];
                                    apItems[i] = apItems[j];
                                    apItems[j] = midItem;
                                } else if ((EP_i == EP_j)) {
                                    // The tie test compares the hex ssid strings as stored, not
                                    // the decoded names.
                                    if (apItems[i].ssid.compareTo(apItems[j].ssid) < 0) {
                                        ApScanItem midItem = apItems[j];
                                        apItems[j] = apItems[i];
                                        apItems[i] = midItem;
                                    }
                                }
                            }
                        }

                        // The adapter gets a fixed-size list view backed by the sorted array.
                        apAdapter.setItems(Arrays.asList(apItems));

                        List<ApScanItem> apList = Arrays.asList(apItems);
                        if (apList != null) {
                            for (ApScanItem info : apList) {
                                LogsUtil.logVerbose("EZLINK", "WIFI SSID after translating: " + ByteIntConverter.hexToString(info.ssid));
                            }
                        }

                        apAdapter.setSelectedSsid(deviceSsid);
                        int checkedItem = -1;

                        // Finds the first entry whose decoded ssid equals the extended ssid,
                        // ignoring quotes; checkedItem stays -1 when none does.
                        for (int i = 0; i < apAdapter.getItems().size(); i++) {
                            ApScanItem apItem = apAdapter.getItems().get(i);

                            // deviceSsid is already decoded, like each entry once converted here.
                            String ssidDust = deviceSsid;
                            String ssidDust2 = ByteIntConverter.hexToString(apItem.ssid);

                            if (WAApplication.stripQuotes(ssidDust).equals(WAApplication.stripQuotes(ssidDust2))) {
                                checkedItem = i;
                                break;
                            }
                        }

                        // The position is applied only in the light style; selectCurrentAp may set
                        // another one afterwards.
                        if (AppConfig.lightLinkStyle) {
                            apAdapter.setSelectedPosition(checkedItem);
                        }

                        ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setAdapter must come before selectCurrentAp, which reads the
                                // items back from the list's adapter.
                                apListView.setAdapter(apAdapter);
                                selectCurrentAp();
                            }

                        });

                        WAApplication.instance.showLoading(getActivity(), false, null);

                    }
                });
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                if (uiHandler != null && getActivity() != null) {
                    uiHandler.sendEmptyMessage(0);
                }

                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Selects the list entry whose decoded ssid equals WAApplication.instance.extraData, ignoring
     * quotes. It scrolls to that entry and fills the saved password. With no deviceSsid it clears
     * the selection.
     */
    private void selectCurrentAp() {
        // Reads the list back from the attached adapter.
        List<ApScanItem> list = ((ApScanAdapter) (apListView.getAdapter())).getItems();

        String label = "";
        if (!StringUtils.isEmpty(WAApplication.instance.extraData)) {
            label = WAApplication.instance.extraData;
        }

        for (ApScanItem apItem : list) {
            String ssid = ByteIntConverter.hexToString(apItem.ssid);
            // A null deviceSsid clears the static selection on every pass, so nothing stays
            // selected.
            if (deviceSsid != null) {

                // With several matching entries the last one wins, since the loop does not stop.
                if (WAApplication.stripQuotes(label).equals(WAApplication.stripQuotes(ssid))) {
                    LinkDeviceAddActivity.selectedApScanItem = apItem;
                    int index = list.indexOf(apItem);
                    View listViewItem = apListView.getChildAt(0);

                    // The top of the first visible child, 0 when none is laid out, becomes the
                    // target row's distance from the list top.
                    int top = (listViewItem == null) ? 0 : listViewItem.getTop();
                    apListView.setItemChecked(index, true);
                    apListView.setSelectionFromTop(index, top);
                    apAdapter.setSelectedPosition(index);

                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        // The saved password is looked up by hex ssid in savedPwdStore; the field
                        // is left unchanged when nothing is stored.
                        String savedPwd =savedPwdStore.getPassword(LinkDeviceAddActivity.selectedApScanItem.ssid);
                        if (null != savedPwd && null != passwordInput) {
                            passwordInput.setText(savedPwd);
                        }
                    }
                }
            } else {
                LinkDeviceAddActivity.selectedApScanItem = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uiHandler != null && getActivity() != null) {
            // Clears deferred work queued before the pause, such as an older refresh or overlay
            // timeout, before reloading.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(dismissLoadingTask);
        }
        
        // Each resume reloads the list with the loading overlay.
        refreshApList(true);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // The cancelable flow closes the whole setup activity; otherwise only this step is popped.
        if (AppConfig.cancelableLinkFlow) {
            getActivity().finish();
        } else if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext() {
        super.onNext();

        // Starts a device check that ticks at once and then every 3 s.
        final ConntectAPTimer connectTimer = new ConntectAPTimer(5);
        connectTimer.setChecking(true);
        connectTimer.start();
    }

    @Override
    public void onDestroy() {
        // Closes any overlay still shown by a callback or timer of this fragment.
        WAApplication.instance.showLoading(getActivity(), false, null);
        super.onDestroy();
    }

    /**
     * Timer that looks among master devices for one matching pendingDevice by ssidName, then
     * finishes the flow, opening alias setting first when the device is unnamed.
     */
    private final class ConntectAPTimer extends Timer {
        private int maxChecks = 5;
        /**
         * Counts ticks; it is bumped on the Timer thread.
         */
        AtomicInteger checkCount = new AtomicInteger(0);
        private boolean checking = false;

        public ConntectAPTimer(int checks) {
            maxChecks = checks;
        }

        public void setChecking(boolean bCheck) {
            checking = bCheck;
        }

        public void start() {
            scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // With maxChecks 5, ticks 1 to 4 (at 0, 3, 6 and 9 s) search, and tick 5 at 12
                    // s gives up with a failure toast.
                    int checks = checkCount.addAndGet(1);
                    if (checks < maxChecks) {
                        String wCheckingAlias = SkinResourcesUtils.resolveString("ezlink_config_check_alias");
                        WAApplication.instance.showLoading(getActivity(), true, wCheckingAlias);
                        DeviceItem device = WAApplication.instance.selectedDevice;
                        List<DeviceItem> devList =WAUpnpDeviceManager.getInstance().getMasterDevices();
                        boolean found = false;
                        for (DeviceItem item : devList) {
                            // Compared with quotes stripped; the first match becomes the selected
                            // device.
                            if (item != null && WAApplication.stripQuotes(item.ssidName).equals(WAApplication.stripQuotes(pendingDevice.ssidName))) {
                                WAApplication.instance.selectedDevice = item;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            cancel();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            DeviceItem deviceItem = WAApplication.instance.selectedDevice;

                            // Unnamed means the name equals ssidName or is blank; such a device
                            // opens alias setting before the activity finishes.
                            if (deviceItem != null && (deviceItem.ssidName.equals(deviceItem.name) || deviceItem.name.trim().length() == 0)) {
                                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                getActivity().finish();
                            }
                        }

                    } else {
                        // Cancelling the Timer itself ends all further ticks.
                        cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String wTimeOut = SkinResourcesUtils.resolveString("ezlink_config_wifi_rollback_failure");
                        WAApplication.instance.showToast(getActivity(), true, wTimeOut);
                    }
                }
            }, 0, 3000);
        }
    }
}
