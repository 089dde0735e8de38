/*
 * Runs the Wi-Fi hand-off step of device setup. On each resume it waits 5 s and checks that the
 * phone is on the device's own access point, then asks the device for its properties and its Wi-Fi
 * scan list. It sorts that list into the adapter and lets the user pick a network and password.
 * Continue sends them to the device through ApcliConfigAction and polls until the phone is back on
 * that network and the device shows up in WAUpnpDeviceManager; the parent LinkDeviceAddActivity is
 * then moved to the success or settings step. The shared WAApplication.instance.selectedDevice
 * supplies the device's ip and uuid and is replaced on success, and passwords are kept in
 * LocalWifiPwd keyed by the decoded ssid.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanFabriqAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.calvato.WifiScanUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ApScanItem.ssid holds a hex string, so every comparison, password lookup and connection step
 * first decodes it with ByteIntConverter.hexToString.
 */
public class FragFabriqEasyLinkConnWiFi extends FragEasyLinkBackBase implements OnClickListener, IInitView {
    /**
     * Inflated only on the first onCreateView call and reused afterwards, but initViews and
     * bindListeners still rerun on every call.
     */
    private View rootView = null;
    private TextView titleText = null;
    private TextView step1Text = null;
    private TextView returnHintText = null;
    private TextView selectNetworkText = null;
    private TextView passwordHintText = null;
    private ImageView step1Image = null;
    private ImageView step2Image = null;
    private ImageView step3Image = null;
    private ImageView extraImageView = null;
    private ImageView extraImageView2 = null;
    private Button prevButton = null;
    private Button continueButton = null;
    private EditText passwordEdit = null;
    private RelativeLayout step1Layout = null;
    private RelativeLayout step2Layout = null;
    private ListView apListView = null;
    private ApScanFabriqAdapter apScanAdapter;
    private LocalWifiPwd wifiPwdStore;
    private WifiConnector wifiConnector;
    private ToggleButton passwordToggle = null;
    private Resources resources = null;
    private Drawable showPwdDrawable = null;
    private Drawable hidePwdDrawable = null;
    View stepBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens for the password field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params come from the layout
        // file alone.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_conn_wifi, null);

        // initViews must run first: bindListeners uses the adapter and toggle it creates, and
        // setupHelpText reads step1Text and ends by loading the toggle drawables.
        initViews();
        bindListeners();
        setupHelpText();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device access point check reruns on every resume, for example after the user returns
        // from the system Wi-Fi settings.
        checkDeviceWifi();
    }

    private void checkDeviceWifi() {
        // Only the network-selection layout is shown during this step; step1Layout stays hidden.
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        // After a fixed 5000 ms wait the loading dialog is closed and the connection is checked
        // once; there is no retry.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                boolean connected = WifiResultsUtil.isDeviceApConnected();
                if (connected) {
                    loadApList();
                } else {
                    // Goes through backHandler's message 0, which pops this fragment off the back
                    // stack.
                    backHandler.sendEmptyMessage(0);
                }
            }
        }, 5000);
    }

    /**
     * Its delayed tasks drive the 5 s device check, the 3 s pause after connectAp and the 1 s
     * pause before the success step.
     */
    Handler mainHandler = new Handler();

    /**
     * Only message 0 is handled; it pops the back stack when the fragment is still attached.
     */
    private Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    break;
            }
        }
    };

    /**
     * initialize views
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        stepBottomView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
        titleText.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));
        prevButton.setVisibility(View.INVISIBLE);
        step1Layout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        step1Image = (ImageView) rootView.findViewById(R.id.vimg1);
        step1Text = (TextView) rootView.findViewById(R.id.vtxt11);
        step2Image = (ImageView) rootView.findViewById(R.id.vimg2);
        step3Image = (ImageView) rootView.findViewById(R.id.vimg3);
        returnHintText = (TextView) rootView.findViewById(R.id.vtxt12);

        // The device name header string fills the placeholder of the localized instruction text.
        String text = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinResourcesUtils.resolveString("Device_name_header"));
        // setupHelpText spans characters 10 to 24 of this text, so it must be at least 24
        // characters long or setSpan throws.
        step1Text.setText(text);
        returnHintText.setText(SkinResourcesUtils.resolveString("Return to this App to continue."));

        step2Layout = (RelativeLayout) rootView.findViewById(R.id.vlayout2);
        selectNetworkText = (TextView) rootView.findViewById(R.id.vtxt21);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        passwordHintText = (TextView) rootView.findViewById(R.id.vtxt22);
        passwordEdit = (EditText) rootView.findViewById(R.id.vedit21);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        continueButton = (Button) rootView.findViewById(R.id.vbtn1);

        passwordEdit.setHint(SkinResourcesUtils.resolveString("adddevice_Password"));
        selectNetworkText.setText(SkinResourcesUtils.resolveString("Select your Wifi Network."));
        passwordHintText.setText(SkinResourcesUtils.resolveString("adddevice_Please_enter_the_password") + "...");
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());

        // New password store, connector and adapter are created on each onCreateView call,
        // replacing any list loaded earlier.
        wifiPwdStore = new LocalWifiPwd(this.getActivity());
        wifiConnector = new WifiConnector(getActivity());
        apScanAdapter = new ApScanFabriqAdapter(getActivity());
    }

    private void loadApList() {
        // With no selected device nothing is requested and no loading dialog is shown.
        if (WAApplication.instance.selectedDevice == null)
            return;

        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String ip, final DeviceProperty property) {
                // The device's current network name, already decoded by DeviceProperty. It is used
                // for the match against each scanned ssid and is passed to the adapter as the
                // current ssid.
                final String ssidHex = property.extendedSsid;
                // The scan list is requested only after the property call succeeds, because the
                // current ssid is needed to complete the list.
                DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {
                    @Override
                    public void onApListLoaded(String ip, final List<ApScanItem> items) {
                        // Each scanned ssid is decoded before being compared with the device's
                        // current network name.
                        boolean ssidFound = false;
                        for (int i = 0; i < items.size(); i ++) {
                            ApScanItem item = items.get(i);
                            String str = ByteIntConverter.hexToString(item.ssid);
                            if (ssidHex.equals(str)) {
                                ssidFound = true;
                                break;
                            }
                        }

                        // Make sure the device's current network is in the list
                        if (!ssidFound && ssidHex != null && ssidHex.length()>0) {
                            ApScanItem itmLocal = new ApScanItem();
                            // Re-encoded to hex so it has the same form as the ssids in the
                            // scanned entries.
                            itmLocal.ssid = ByteIntConverter.toHexString(property.extendedSsid);
                            itmLocal.bssid = "00:00:00:00:00:01";
                            itmLocal.rssi = 100;
                            itmLocal.channel = 1;
                            itmLocal.auth = "OPEN";
                            itmLocal.encryption = "";
                            items.add(0, itmLocal);
                        }

                        // Skip entries without a BSSID and those with the listed prefixes
                        List<ApScanItem> itemsFin = new ArrayList<ApScanItem>();
                        for (int i = 0; i < items.size(); i ++) {
                            ApScanItem item = items.get(i);
                            String str = ByteIntConverter.hexToString(items.get(i).ssid);
                            String bssidStr = items.get(i).bssid;

                            if (StringUtils.isEmpty(bssidStr)) {
                                continue;
                            }
                            else if (bssidStr.startsWith("00:22:6c") || bssidStr.startsWith("00:25:92")) {
                                continue;
                            }
                            else if (bssidStr.startsWith("0:22:6c") || bssidStr.startsWith("0:25:92")) {
                                continue;
                            }

                            itemsFin.add(item);
                        }
                        
                        ApScanItem[] list = itemsFin.toArray(new ApScanItem[0]);
                        ApScanItem  f=null;
                        
                        // Swap sort by rssi, highest first, with ties ordered by descending hex
                        // ssid. Example: A(40,"61"), B(70,"61"), C(70,"62"); i=0 swaps with B,
                        // then B with C, giving C,A,B; i=1 swaps A with B, giving C(70,"62"),
                        // B(70,"61"), A(40).
                        for(int i=0;i<list.length;i++)
                            for(int j=i;j<=list.length-1;j++)
                            { 
                            	if(list[i].rssi < list[j].rssi) {  // 按照大 小排序，＋，大到小，－，小到大 

                            		f=list[i];
                            		list[i]=list[j];
                            		list[j]=f;  
                            	} else if (list[i].rssi == list[j].rssi) {
                            		// The ssid comparison uses the raw hex strings, not the
                            		// decoded names.
                            		if (list[i].ssid.compareTo(list[j].ssid) < 0) {
                            			f=list[j];
                                		list[j]=list[i];
                                		list[i]=f;  
                            		}
                            	}
                            }

                        // Arrays.asList gives a fixed-size list backed by the sorted array, so the
                        // adapter cannot add or remove items from it.
                        final List<ApScanItem> listFin = Arrays.asList(list);
                        apScanAdapter.setItems(listFin);
                        apScanAdapter.setCurrentSsid(ssidHex);
                        // When no entry matches the current network, the first and strongest entry
                        // stays selected and the password field is left as it was.
                        int selectPosition = 0;
                        // ssidHex is already converted, and each list entry is converted once
                        // before the two are compared, so both sides are in the same form.
                        String current = ssidHex;
                        final int count = listFin == null ? 0 : listFin.size();
                        for (int i = 0; i < count; i++) {
                            String name = ByteIntConverter.hexToString(listFin.get(i).ssid);
                            // Quotes are stripped from both names, so a quoted and an unquoted
                            // form of the same ssid still match.
                            if (!WAApplication.stripQuotes(current).equals(WAApplication.stripQuotes(name)))
                                continue;
                            
                        	String ssid = ByteIntConverter.hexToString(listFin.get(i).ssid);
                        	// Fills the field with the stored password for the matched network, or
                        	// with an empty string when none is stored.
                        	String pwd = wifiPwdStore.getPassword(ssid);
                        	if (pwd == null) {
    							pwd = "";
    						}
                        	
                            passwordEdit.setText(pwd);
                            selectPosition = i;
                            break;
                        }
                        apScanAdapter.setSelectedPosition(selectPosition);
                        ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                apListView.setAdapter(apScanAdapter);
                            }
                        });
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onApListError(Throwable error) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * bind listeners
     */
    public void bindListeners() {
    	// Switches the field between visible and hidden password input and swaps the toggle
    	// background. The drawables are null until loadImages runs or when the skin has none; in
    	// that case the background is left unchanged.
    	passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
					if(showPwdDrawable != null){
						passwordToggle.setBackgroundDrawable(showPwdDrawable);
					}
				} else {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
					if(hidePwdDrawable != null){
						passwordToggle.setBackgroundDrawable(hidePwdDrawable);
					}
				}
				// Refocuses the field and moves the caret to the end after the input type changes.
				passwordEdit.requestFocus();
		        passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        apScanAdapter.setOnItemClickedListener(new ApScanFabriqAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                if (apScanAdapter != null) {
                    apScanAdapter.setSelectedPosition(position);
                    apScanAdapter.notifyDataSetChanged();
                    // Reads the item from the adapter's current list, so the position matches what
                    // is displayed.
                    ApScanItem item = apScanAdapter.getItems().get(position);
                    showSavedPassword(item);
                }
            }
        });
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pwd = passwordEdit.getText().toString();
                // Does nothing when the list is missing or the selected position is outside its
                // range.
                if (apScanAdapter.getItems() == null || apScanAdapter.getSelectedPosition() < 0
                        || apScanAdapter.getSelectedPosition() >= apScanAdapter.getItems().size()) {
                    return;
                }
                final ApScanItem item = apScanAdapter.getItems().get(apScanAdapter.getSelectedPosition());
                final String ssid = ByteIntConverter.hexToString(item.ssid);
                // The password, even an empty one, is saved under the decoded ssid before sending,
                // replacing any earlier entry.
                wifiPwdStore.savePassword(ssid, pwd);

                configureRouter(item, pwd);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private void configureRouter(final ApScanItem item, final String pwd) {
        // The request goes to the selected device's ip while the phone is still on the device's
        // access point.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("going on configuring router "));
        ApcliConfigAction.connectAp(WAApplication.instance.selectedDevice.ip, item, pwd, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object requestData) {
                super.onSuccess2(requestData);
                LogsUtil.logDebug("EZLINK", "connectAp 路由器名称和密码发送成功");
                String ssid = ByteIntConverter.hexToString(item.ssid);
                String msg = SkinResourcesUtils.resolveString("Going on making Wi-Fi switched to ") + "\n" + ssid + ", " + SkinResourcesUtils.resolveString("adddevice_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, msg);
                // Waits 3000 ms after the device accepts the credentials before polling starts.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForDeviceConnection(WAApplication.instance.selectedDevice.uuid, item, pwd);
                    }
                }, 3000);
            }

            @Override
            public void onError2(Exception excp) {
                super.onError2(excp);
                LogsUtil.logDebug("EZLINK", "connectAp 路由器名称和密码发送失败");
                // Passing false closes the loading dialog; the user stays on this screen and can
                // press Continue again.
                WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("adddevice_Fail"));
            }
        });
    }

    // Polls every 3 s until the phone is back on the router's Wi-Fi and the device is found, giving up after 45 s
    private void waitForDeviceConnection(final String uuid, final ApScanItem item, final String pwd) {
        // The decoded name is used for both the connection check and the network lookups below.
        final String ssid = ByteIntConverter.hexToString(item.ssid);
        final WifiAdmin wifiAdmin = new WifiAdmin(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so screen changes are posted through
        // mainHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long cost = System.currentTimeMillis() - startTime;
                // Ticks fall at 3 s, 6 s and so on; the first tick measured past 45000 ms, around
                // the fifteenth or sixteenth, ends the wait and sends the user to the device
                // settings step.
                if (cost > 45000) {
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("configure failure"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
                            parent.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                        }
                    });
                } else {
                    Activity activity = getActivity();
                    // Once the fragment is detached the polling stops without any further UI work.
                    if (activity == null) {
                        timer.cancel();
                        return;
                    }
                    boolean connected = WifiConnector.isConnectedToSsid(activity.getApplication(), ssid);
                    if (connected) {
                        // Until the device is found by uuid the timer keeps running, even though
                        // the phone is already on the network.
                        final DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(uuid);

                        if (deviceItem != null) {
                            timer.cancel();
                            // The rediscovered device replaces the selected one, so later steps
                            // use its new address.
                            WAApplication.instance.selectedDevice = deviceItem;
                            // Waits 1000 ms, then passes the device to the parent and opens the
                            // success step.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogsUtil.logVerbose("EZLINK", "FragEasySpeakerWirelesses device = " + deviceItem.ssidName);
                                    LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
                                    parent.setCurrentDevice(deviceItem);
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Configure Successfully"));
                                    parent.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS, true);
                                }
                            }, 1000);
                        }
                    } else {
                        // When the phone is not yet on the network, it reuses a saved
                        // configuration or, failing that, builds one from a fresh scan result with
                        // the typed password and its security type.
                        WifiConfiguration wconfig = WifiScanUtils.findConfiguredNetwork(WAApplication.instance, ssid);
                        if (wconfig == null) {
                            ScanResult scanResult = wifiConnector.findScanResult(ssid);
                            // If the network is not in the scan results, this tick does nothing
                            // and the next tick tries again.
                            if (scanResult != null) {
                                int security = WifiScanUtils.getSecurity(scanResult);
                                LogsUtil.logVerbose("EZLINK", "wconfig == null security: " + security);
                                wconfig = wifiAdmin.createConfiguration(ssid, pwd, security);
                                wifiAdmin.addAndConnect(wconfig);
                            }
                        } else {
                            // A saved configuration is connected as stored; the typed password is
                            // not applied to it.
                            wifiAdmin.connectNetwork(wconfig);
                        }
                    }
                }
            }
        }, 3000, 3000);
    }

    private void showSavedPassword(ApScanItem item) {
        // Any encryption value other than "NONE" counts as needing a password.
        boolean needPwd = item.encryption.equals("NONE") ? false : true;
        DeviceItem currentDeviece = WAApplication.instance.selectedDevice;
        // For open networks the field keeps whatever text it already had.
        if (needPwd) {
            String ssid = ByteIntConverter.hexToString(item.ssid);
            String pwd = wifiPwdStore.getPassword(ssid);
            if (pwd == null) {
                pwd = "";
            }
            passwordEdit.setText(pwd);
        }
    }

    public void setupHelpText() {
    	stepBottomView.setBackgroundColor(GlobalUIConfig.bottomBarBgColor);
        SpannableStringBuilder spannable = new SpannableStringBuilder(step1Text.getText().toString());
        int color = GlobalUIConfig.highlightTextColor;
        // Characters 10 to 24 of the instruction text get the highlight color, an underline and a
        // click handler that opens the system Wi-Fi settings.
        spannable.setSpan(new ForegroundColorSpan(color), 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickSpan(this), 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpan.
        step1Text.setMovementMethod(LinkMovementMethod.getInstance());
        step1Text.setText(spannable);

        // Runs last so the toggle drawables exist before the user can change the toggle.
        loadImages();
    }
    
    /**
     * Clickable span that paints its text underlined in color_44a1dc and opens the system Wi-Fi
     * settings when tapped.
     */
    class ClickSpan extends ClickableSpan implements OnClickListener {
        private OnClickListener clickListener;

        public ClickSpan(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(resources.getColor(R.color.color_44a1dc));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Uses the standard Wi-Fi settings intent action so the user can join the device's
            // access point.
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }

    /**
     * Each step image falls back to a transparent background when the skin has no resource for it.
     */
    public void loadImages() {
        Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_001");

        if (drawable != null) {
        	step1Image.setImageDrawable(drawable);
        } else {
        	step1Image.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        
        // The step 2 bitmap is cached in the application under its resource name and decoded only
        // on a cache miss.
        Bitmap bitmap = WAApplication.instance.getCachedBitmap("deviceaddflow_directlyconnecttips_001_fabriq");
        
        if (bitmap == null) {
            bitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("deviceaddflow_directlyconnecttips_001_fabriq"));
            WAApplication.instance.cacheBitmap("deviceaddflow_directlyconnecttips_001_fabriq", bitmap);
        }
        if (bitmap != null) {
        	step2Image.setImageBitmap(bitmap);
        } else {
        	step2Image.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_002");
        
        if (drawable != null) {
            step3Image.setImageDrawable(drawable);
        } else {
        	step3Image.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        
        showPwdDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_004");
        hidePwdDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_003");
        
        // Applies the drawable that matches the toggle's current state, so it is correct before
        // the first change.
        if (passwordToggle.isChecked()) {
        	if(showPwdDrawable != null){
				passwordToggle.setBackgroundDrawable(showPwdDrawable);
			}
		} else {
			if(hidePwdDrawable != null){
				passwordToggle.setBackgroundDrawable(hidePwdDrawable);
			}
		}
        
        // The continue button background is wrapped and then tinted with the normal and pressed
        // colors; if no color list is created it keeps its original colors.
        Drawable defaultDrawable = resources.getDrawable(R.drawable.alexa_button8);
        defaultDrawable = SkinResourcesUtils.wrapDrawable(defaultDrawable);
        ColorStateList colors = SkinResourcesUtils.createColorStateList( GlobalUIConfig.buttonNormalColor,
         		  GlobalUIConfig.buttonPressedColor);
        if (colors != null) {
         	defaultDrawable = SkinResourcesUtils.tintDrawableWithList(defaultDrawable, colors);
        }

        if (defaultDrawable != null && continueButton != null)
        	continueButton.setBackgroundDrawable(defaultDrawable);
    }

	@Override
	public void goBack() {
		// Pops this fragment only while it is still attached to an activity.
		if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
	}

	@Override
	public void onNext() {
		// Defers to FragEasyLinkBackBase with no extra step.
		super.onNext();
	}

}
