/*
 * Collects the router password for the current Wi-Fi network during device linking. When the view
 * is created, it reads the connected SSID, prefills the password last saved for that SSID and
 * shows the router name. A broadcast receiver registered in onCreate refreshes that name when
 * Wi-Fi becomes enabled. A toggle switches the password field between two input types. Next saves
 * the typed text under the SSID, hands it to the hosting activity and moves to the WPS step; back
 * either closes the activity or returns to the device search step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * 输入路由pwd.
 */
public class FragEasyLinkPwd_Doss extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private EditText pwdEdit = null;
    private TextView routerNameText = null;
    private ToggleButton pwdShower = null;
    private String ssid = null;
    /**
     * Marks the registration made in onCreate, so onDestroy unregisters only while it is set.
     */
    private boolean receiverRegistered = false;

    /**
     * Password store keyed by the raw SSID; it is created in onCreate, which runs before
     * onCreateView reads from it.
     */
    LocalWifiPwd wifiPwdStore;

    TextView pwdShowLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (!receiverRegistered) {
            getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
            receiverRegistered = true;
        }

        wifiPwdStore = new LocalWifiPwd(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_input_pwd_doss, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        initData();
        setupNavigation(rootView);
        return rootView;
    }

    private IntentFilter wifiStateFilter;

    /**
     * Reacts only to Wi-Fi becoming enabled: it reads the connection again and rewrites the
     * router-name label through getDisplaySsid. It also overwrites the ssid field, which onNext
     * later uses as the save key.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;

            // A missing extra yields 0, which is not WIFI_STATE_ENABLED, so it lands in the
            // ignored cases.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED: {
                    WifiInfo info = WifiResultsUtil.getCurrentWifiInfo();
                    if (info != null) {
                        ssid = info.getSSID();
                        if (ssid != null) {
                            String currWiFiSSID = WifiResultsUtil.getDisplaySsid(ssid);
                            routerNameText.setText((SkinResourcesUtils.resolveString("Your router's name is")) + "  " + currWiFiSSID);
                        }
                    }
                    break;
                }
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Looks up the widgets, sets the localized labels and prefills the password for the connected
     * network; wifiPwdStore must already exist, which onCreate ensures.
     */
    public void initViews() {
        pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        pwdEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        routerNameText = (TextView) rootView.findViewById(R.id.txt_hint_curr_router);
        pwdShowLabel = (TextView) rootView.findViewById(R.id.pwd_shower_label);

        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));

        pwdShower.setText(SkinResourcesUtils.resolveString("Your router's name is  "));

        if (pwdShowLabel != null) {
            pwdShowLabel.setText(SkinResourcesUtils.resolveString("Show Password"));
        }

        pwdEdit.requestFocus();
        pwdEdit.setHint(SkinResourcesUtils.resolveString("adddevice_Password"));
        // Reset so that a missing WifiInfo leaves ssid null, which skips the prefill here and
        // blocks saving in onNext.
        ssid = null;

        // 获取当前的WiFi详情
        WifiInfo info = WifiResultsUtil.getCurrentWifiInfo();
        if (info != null)
            ssid = info.getSSID();

        if (ssid != null) {
            // The lookup uses the raw SSID, the same form onNext saves under, so a stored password
            // is found again; quotes are stripped only for the label.
            String password = wifiPwdStore.getPassword(ssid);
            pwdEdit.setText(password);
            // Places the cursor after the prefilled text, for example at position 8 for an
            // eight-character password.
            pwdEdit.setSelection(pwdEdit.getText().toString().length());

            String currWiFiSSID = WAApplication.stripQuotes(ssid);
            routerNameText.setText((SkinResourcesUtils.resolveString("Your router's name is")) + "  " + currWiFiSSID);
        }
    }

    public void bindListeners() {
        pwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle hides the soft keyboard, picks one input type for the checked state
                // and another for the unchecked state, then restores focus and moves the cursor to
                // the end so editing continues after the existing text.
                hideKeyboard();
                if (isChecked) {
                    pwdEdit.setInputType(0x00000090);
                } else {
                    pwdEdit.setInputType(0x00000081);
                }
                pwdEdit.requestFocus();
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
    }

    /**
     * 输入法收回
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void initData() {
        initState();
    }

    private void initState() {}

    @Override
    public void onPrevious() {
        super.onPrevious();
        // When devices are already known, the whole add-device activity is closed; otherwise the
        // flow returns to the device search step.
        if (WAUpnpDeviceManager.getInstance().hasDevices())
            WAActivityManager.getInstance().finishActivity(getActivity());
        else
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
    }

    @Override
    public void onNext() {
        super.onNext();
        // The field is read even when empty, so an empty password is saved and passed on as an
        // empty string.
        String sessionId = pwdEdit.getText().toString();
        // Without a known SSID there is no key to store the password under, so nothing is saved
        // and the page stays where it is.
        if (ssid != null) {
            wifiPwdStore.savePassword(ssid, sessionId);
            ((LinkDeviceAddActivity) getActivity()).setLinkSessionId(sessionId);
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
        }
    }
}
