/*
 * Collects the Wi-Fi password for the phone's current network before passing a chosen Bluetooth
 * device on to the BLE connection step. When the view is built, it reads the current SSID, fills
 * in the password saved for it in LocalWifiPwd, and shows the network name. A Wi-Fi state
 * receiver, live only between onResume and onPause, repeats that prefill when Wi-Fi turns on and
 * disables the connect button when it turns off. Tapping connect saves the typed password under
 * the SSID and replaces this fragment with FragBLEConnConfig, carrying the device given through
 * setBluetoothDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.AndroidEzlinkHandler;

public class FragBLEInputPwd extends FragEasyLinkBackBase implements IInitView, Observer {
    /**
     * Kept between onCreateView calls so the layout is inflated only once; when the view is
     * recreated the same tree is reused, but initViews, setListeners and the skin still run on it
     * again.
     */
    private View rootView = null;

    private IntentFilter intentFilter;

    // UI
    private TextView wifiNameText = null;
    private TextView warningHintText = null;
    private TextView tipText = null;
    private TextView connectButton = null;
    private EditText pwdInput = null;
    private TextView stepText = null;
    private ToggleButton pwdShower = null;
    private View line1View;
    private View line2View;
    private RelativeLayout tipLayout;
    private AnimationDrawable loadingAnim = null;

    /**
     * Handed unchanged to FragBLEConnConfig on connect; FragBLEList sets it before showing this
     * fragment, and it stays null if no caller did.
     */
    private BluetoothDevice bluetoothDevice;
    public void setBluetoothDevice(BluetoothDevice bt) {
        this.bluetoothDevice = bt;
    }

    /**
     * Raw value from WifiInfo.getSSID, used unformatted as the key into wifiPwdStore; only the
     * displayed copy is formatted. It is not cleared when no Wi-Fi info is available, so it can
     * keep an earlier network's name.
     */
    private String ssid = null;
    private LocalWifiPwd wifiPwdStore = null;

    // Broadcast receiver
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra defaults to 0 when missing, which matches neither handled case, so
            // such an intent is ignored; transitional states such as enabling and disabling also
            // fall to default and leave the button as it is.
            if (intent == null || context == null) return;
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if (FragBLEInputPwd.this.connectButton.isEnabled())
                        FragBLEInputPwd.this.connectButton.setEnabled(false);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (!FragBLEInputPwd.this.connectButton.isEnabled())
                        FragBLEInputPwd.this.connectButton.setEnabled(true);
                    // Re-reads the current network and overwrites the ssid field, so a later tap
                    // on connect saves the password under this network rather than the one seen in
                    // initViews.
                    WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        if (ssid != null) {
                            String savedPwd = wifiPwdStore.getPassword(ssid);
                            // Replaces whatever the user had typed with the stored password for
                            // this network.
                            pwdInput.setText(savedPwd);

                            String formattedSsid = WifiResultsUtil.formatSsid(ssid);
                            wifiNameText.setText(formattedSsid);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registers this fragment with the shared AndroidEzlinkHandler; update is empty, so
        // notifications have no effect here.
        AndroidEzlinkHandler.getInstance().addObserver(this);

        // Created here, before onCreateView, because both initViews and the receiver read from it.
        wifiPwdStore = new LocalWifiPwd(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // Wi-Fi state at once and each resume refreshes the button state and the password prefill.
        // This must stay paired with the unregister in onPause, since unregistering a receiver
        // that is not registered throws.
        getActivity().registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ble_input_pwd, null);

        // Order matters: initViews fills the view fields that setListeners and applySkin
        // dereference.
        initViews();
        setListeners();
        initSkin();
        setupNavigation(rootView);
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        pwdShower = (ToggleButton)rootView.findViewById(R.id.pwd_shower);
        wifiNameText = (TextView)rootView.findViewById(R.id.vtxt_wifi_name);
        warningHintText = (TextView)rootView.findViewById(R.id.vwarningHint);
        pwdInput = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        connectButton.setVisibility(View.VISIBLE);

        if (connectButton != null) {
            connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        }

        tipText = (TextView)rootView.findViewById(R.id.tip2);
        line1View = rootView.findViewById(R.id.line1);
        line2View = rootView.findViewById(R.id.line2);
        tipLayout = (RelativeLayout)rootView.findViewById(R.id.rltip);
        tipText.setText(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));

        // The hint gets its own 13 dip size span (true means the size is in dip), so the
        // placeholder is sized independently of the typed text.
        SpannableString spanString = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(13, true);
        spanString.setSpan(sizeSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwdInput.setHint(new SpannedString(spanString));

        connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));

        // The base class's own next button is labelled but hidden; the in-layout connect button is
        // the control that advances the flow.
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
        setNextVisible(rootView, false);
        setTitleShown(rootView, true);

        WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }

        // With no known network, the password and name fields keep what the layout gives them.
        if (ssid != null) {
            String wifiPwd = wifiPwdStore.getPassword(ssid);
            pwdInput.setText(wifiPwd);

            String formattedSsid = WAApplication.stripQuotes(ssid);
            wifiNameText.setText(formattedSsid);
        }

        ScreenUtil.adjustLayout(rootView, connectButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                String pwd = pwdInput.getText().toString();
                // The password, even an empty one, is stored for the current ssid before
                // navigating, so the next visit prefills it; with no ssid nothing is saved, but
                // navigation still happens.
                if (ssid != null) wifiPwdStore.savePassword(ssid, pwd);

                // The next step receives only the Bluetooth device; the replaceFragment call needs
                // the host to be a LinkDeviceAddActivity, otherwise the cast throws.
                FragBLEConnConfig frag = new FragBLEConnConfig();
                frag.setBleDevice(bluetoothDevice);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
            }
        });

        pwdShower.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftInput();
                // Checked shows the password as plain text and unchecked masks it; both keep the
                // text input class.
                if (isChecked) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // After the input type changes, focus returns to the field and the cursor goes
                // after the last character, so typing continues at the end.
                pwdInput.requestFocus();
                pwdInput.setSelection(pwdInput.getText().toString().length());
            }
        });
    }

    public void initSkin() {
        applySkin();
    }

    public void applySkin() {
        // All skinning applies only when AppConfig.isZolo is set; otherwise the layout's own
        // colours and icons stay.
        if (AppConfig.isZolo) {
            setNextButtonText(rootView, "");

            rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(GlobalUIConfig.bottomBarColor);

            // tip2 top icon
            Drawable d = getResources().getDrawable(R.drawable.deviceaddflow_connectprocess_001_an);
            // setCompoundDrawables draws with the drawable's current bounds, so each icon gets
            // explicit bounds from its minimum size; without them the icon would not appear.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tipText.setCompoundDrawables(d, null, null, null);
            tipText.setTextColor(GlobalUIConfig.tipTextColor);

            // ssid left icon
            Drawable ssidIcon = WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_002);
            Drawable ssidLeft = SkinResourcesUtils.wrapDrawable(ssidIcon);
            // One colour list tints all three drawables; if it is null, each drawable is used
            // wrapped but untinted.
            ColorStateList colorList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintStart, GlobalUIConfig.iconTintEnd);
            if (colorList != null) {
                ssidLeft = SkinResourcesUtils.tintDrawableWithList(ssidLeft, colorList);
            }
            if (ssidLeft != null && wifiNameText != null) {
                // Bounds come from the unwrapped icon's minimum size, since the wrapped or tinted
                // drawable may be a different object.
                ssidLeft.setBounds(0, 0, ssidIcon.getMinimumWidth(), ssidIcon.getMinimumHeight());
                wifiNameText.setCompoundDrawables(ssidLeft, null, null, null);
            }

            // password left icon
            Drawable pwdIcon = WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_passwordinput_005);
            Drawable pwdLeft = SkinResourcesUtils.wrapDrawable(pwdIcon);
            if (colorList != null) {
                pwdLeft = SkinResourcesUtils.tintDrawableWithList(pwdLeft, colorList);
            }
            if (pwdLeft != null && pwdInput != null) {
                pwdLeft.setBounds(0, 0, pwdIcon.getMinimumWidth(), pwdIcon.getMinimumHeight());
                pwdInput.setCompoundDrawables(pwdLeft, null, null, null);
            }

            // connectButton background
            Drawable btnIcon = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            Drawable btnBackground = SkinResourcesUtils.wrapDrawable(btnIcon);
            if (colorList != null) {
                btnBackground = SkinResourcesUtils.tintDrawableWithList(btnBackground, colorList);
            }
            if (btnBackground != null && connectButton!= null) {
                btnBackground.setBounds(0, 0, btnIcon.getMinimumWidth(), btnIcon.getMinimumHeight());
                connectButton.setBackground(btnBackground);
                connectButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (getActivity() != null) {
            // Popping the support back stack undoes the last recorded transaction, leaving this
            // step.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    /**
     * Empty: notifications from AndroidEzlinkHandler do not change this screen.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {

    }

    protected void hideSoftInput() {
        // Needs the fragment to be attached, because it calls getActivity, and it uses the
        // password field's window token, so it must run after initViews.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive())
            imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
