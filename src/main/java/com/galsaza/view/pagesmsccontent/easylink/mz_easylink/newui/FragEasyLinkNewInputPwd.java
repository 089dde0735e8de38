/*
 * Collects the Wi-Fi password for the network the phone is on and hands it to the link flow.
 * onCreate builds a Wi-Fi state filter, subscribes to AndroidEzlinkHandler and opens the
 * LocalWifiPwd store. onCreateView then runs initViews, setListeners and initStyles, which read
 * the current SSID, prefill its saved password and replace the shared static connector. While the
 * fragment is resumed, a receiver disables Next when Wi-Fi goes off and refreshes the SSID and
 * password when it comes back. Next saves the password under the SSID, hands it to the activity
 * and moves to LINK_STEP_WPS, while onPrevious picks the way back from static flags of
 * LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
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
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.AndroidEzlinkHandler;

public class FragEasyLinkNewInputPwd extends FragEasyLinkBackBase implements IInitView, Observer {
    private View rootView = null;
    private TextView wifiNameText = null;
    private TextView warningText = null;
    private TextView passwordTipText = null;
    private TextView connectButton = null;
    private EditText passwordInput = null;
    private TextView pwdHintText = null;
    private ToggleButton pwdShowToggle = null;
    private View divider1;
    private View divider2;
    private AnimationDrawable loadingAnimation = null;
    private IntentFilter wifiStateFilter;
    /**
     * Raw SSID as returned by WifiInfo, used as the key for saved passwords; it stays null until
     * connection info is found, and it is never reset to null afterwards.
     */
    private String ssid = null;
    private LocalWifiPwd wifiPwdStore = null;
    /**
     * Static, so one connector is shared by all instances; initViews stops and replaces it and
     * onDestroy stops and clears it.
     */
    public static EasylinkConnector connector = null;
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wifiStateFilter = new IntentFilter();
        // This is WifiManager.WIFI_STATE_CHANGED_ACTION, a sticky broadcast, so registering in
        // onResume delivers the current state right away.
        this.wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // Paired with deleteObserver in onDestroy; update has an empty body, so the events arrive
        // but change nothing.
        AndroidEzlinkHandler.getInstance().addObserver(this);
        this.wifiPwdStore = new LocalWifiPwd(this.getActivity());
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so the receiver only runs while the page is
        // resumed; the two calls must stay paired, since unregistering a receiver that is not
        // registered throws.
        super.onResume();
        (this.getActivity()).registerReceiver(this.wifiStateReceiver, this.wifiStateFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        (this.getActivity()).unregisterReceiver(this.wifiStateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same caching as the failed page: only the first call inflates, and the setup below
        // reruns on the reused views.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_input_pwd_new, null);
        }

        this.initViews();
        this.setListeners();
        this.initStyles();
        this.setupNavigation(this.rootView);
        return this.rootView;
    }

    @TargetApi(16)
    public void initViews() {
        // wifiNameText, warningText, passwordInput, connectButton and tip2 are used without null
        // checks and have to exist in the layout; the toggle is optional.
        this.pwdShowToggle = (ToggleButton)this.rootView.findViewById(R.id.pwd_shower);
        this.wifiNameText = (TextView)this.rootView.findViewById(R.id.vtxt_wifi_name);
        this.warningText = (TextView)this.rootView.findViewById(R.id.vwarningHint);
        this.passwordInput = (EditText)this.rootView.findViewById(R.id.edit_router_pwd);
        this.connectButton = (TextView)this.rootView.findViewById(R.id.vtxt_connect);
        this.connectButton.setVisibility(View.VISIBLE);
        this.passwordTipText = (TextView)this.rootView.findViewById(R.id.tip2);
        this.passwordTipText.setText(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
        this.divider1 = this.rootView.findViewById(R.id.line1);
        this.divider2 = this.rootView.findViewById(R.id.line2);
        this.connectButton.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
        SpannableString s = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
        // The hint gets a 13 dip size span across its whole length (33 is
        // Spanned.SPAN_INCLUSIVE_INCLUSIVE), so the hint shows smaller without changing the size
        // of typed text.
        s.setSpan(new AbsoluteSizeSpan(13, true), 0, s.length(), 33);
        this.passwordInput.setHint(new SpannedString(s));
        this.setTitleText(this.rootView, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Info").toUpperCase());
        // The header next is hidden, so the only way forward is the connect button.
        this.setNextVisible(this.rootView, false);
        this.setTitleShown(this.rootView, true);
        // Any connector left by an earlier view or instance is stopped before a new one is
        // created, so at most one is held at a time.
        if(connector != null) {
            connector.stopAll();
            connector = null;
        }

        connector = new EasylinkConnector(this.getActivity());
        // If no connection info is found, ssid keeps whatever value it already held.
        WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
        if(wifiInfo != null) {
            this.ssid = wifiInfo.getSSID();
        }

        if(this.ssid != null) {
            // The saved password is looked up by the raw SSID. A null result leaves the field
            // empty and skips the selection; for "secret" the cursor goes to 6, the end of the
            // text.
            String pwd = this.wifiPwdStore.getPassword(this.ssid);
            this.passwordInput.setText(pwd);
            if(pwd != null) {
                this.passwordInput.setSelection(pwd.isEmpty()?0:pwd.length());
            }

            // The display uses WAApplication.stripQuotes, while the store keeps the unstripped
            // SSID as its key.
            String ssid = WAApplication.stripQuotes(this.ssid);
            this.wifiNameText.setText(ssid);
        }

        ScreenUtil.adjustLayout(this.rootView, this.connectButton);
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in onCreate, then stops and clears the shared connector
        // before the base teardown.
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if(connector != null) {
            connector.stopAll();
            connector = null;
        }

        super.onDestroy();
    }

    public void setListeners() {
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read even when empty; it is stored only when an SSID is known,
                // but it still goes to setLinkSessionId before the move to LINK_STEP_WPS.
                FragEasyLinkNewInputPwd.this.hideKeyboard();
                String pwd = FragEasyLinkNewInputPwd.this.passwordInput.getText().toString();
                if(FragEasyLinkNewInputPwd.this.ssid != null) {
                    FragEasyLinkNewInputPwd.this.wifiPwdStore.savePassword(FragEasyLinkNewInputPwd.this.ssid, pwd);
                }

                ((LinkDeviceAddActivity) FragEasyLinkNewInputPwd.this.getActivity()).setLinkSessionId(pwd);
                ((LinkDeviceAddActivity) FragEasyLinkNewInputPwd.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });
        if(this.pwdShowToggle != null) {
            this.pwdShowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // After the input type changes, the field takes focus again and the cursor
                    // returns to the end, e.g. position 8 for an 8-character password.
                    FragEasyLinkNewInputPwd.this.hideKeyboard();
                    // 145: visible password text, 129: hidden password text
                    if(b) {
                        FragEasyLinkNewInputPwd.this.passwordInput.setInputType(145);
                    } else {
                        FragEasyLinkNewInputPwd.this.passwordInput.setInputType(129);
                    }

                    FragEasyLinkNewInputPwd.this.passwordInput.requestFocus();
                    FragEasyLinkNewInputPwd.this.passwordInput.setSelection(FragEasyLinkNewInputPwd.this.passwordInput.getText().toString().length());
                }
            });
        }

    }

    public void initStyles() {
        // applyWarningColors runs first, so the white it puts on wifiNameText is overwritten by
        // applyStyles, and only warningText keeps it.
        this.applyWarningColors();
        this.applyStyles();
    }

    public void applyStyles() {
        this.applyTheme(this.rootView);
        Resources res = WAApplication.instance.getResources();
        // Built like the failed page's connect background, but the text uses buttonTextColor.
        Drawable connectBackground = res.getDrawable(R.drawable.btn_background);
        Drawable d2 = SkinResourcesUtils.wrapDrawable(connectBackground);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonPressedColor);
        if(csl != null) {
            d2 = SkinResourcesUtils.tintDrawableWithList(d2, csl);
        }

        if(connectBackground != null && this.connectButton != null) {
            this.connectButton.setBackground(d2);
            this.connectButton.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        TextView vtxt_wifi = (TextView)this.rootView.findViewById(R.id.vtxt_wifi);
        if(vtxt_wifi != null) {
            vtxt_wifi.setText(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_"));
            vtxt_wifi.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        TextView vtxt_pass = (TextView)this.rootView.findViewById(R.id.vtxt_pass);
        if(vtxt_pass != null) {
            vtxt_pass.setText(SkinResourcesUtils.resolveString("adddevice_Password_"));
            vtxt_pass.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        if(this.passwordTipText != null) {
            // AppConfig.tipUsesPrimaryColor picks the tip colour here, but the alternateLinkUi
            // block at the end forces the primary colour regardless.
            if(!AppConfig.tipUsesPrimaryColor) {
                this.passwordTipText.setTextColor(GlobalUIConfig.secondaryTextColor);
            } else {
                this.passwordTipText.setTextColor(GlobalUIConfig.primaryTextColor);
            }
        }

        if(this.wifiNameText != null) {
            // The Wi-Fi and password icons are tinted with themeColor and set as left compound
            // drawables of their fields.
            Drawable wifiSourceDrawable = res.getDrawable(R.drawable.deviceaddflow_passwordinput_002);
            Drawable wifiTintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, wifiSourceDrawable, GlobalUIConfig.themeColor);
            this.wifiNameText.setCompoundDrawables(wifiTintDrawable, (Drawable)null, (Drawable)null, (Drawable)null);
            this.wifiNameText.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        if(this.passwordInput != null) {
            Drawable pwdSourceDrawable = res.getDrawable(R.drawable.deviceaddflow_passwordinput_005);
            Drawable pwdTintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, pwdSourceDrawable, GlobalUIConfig.themeColor);
            this.passwordInput.setCompoundDrawables(pwdTintDrawable, (Drawable)null, (Drawable)null, (Drawable)null);
            this.passwordInput.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        int pwdShowerColor = GlobalUIConfig.passwordToggleColor;
        // The show-password toggle background is wrapped and tinted with passwordToggleColor, and
        // is applied only when the toggle exists and the tint is not null.
        Drawable shower2 = res.getDrawable(R.drawable.select_icon_pwd_shower_2);
        Drawable wrapShower2 = SkinResourcesUtils.wrapDrawable(shower2);
        int colorResPwdShower2 = GlobalUIConfig.passwordToggleColor;
        Drawable tintPwdshower2 = SkinResourcesUtils.tintDrawableWithResColor(wrapShower2, colorResPwdShower2);
        if(this.pwdShowToggle != null && tintPwdshower2 != null) {
            this.pwdShowToggle.setBackground(tintPwdshower2);
        }

        if(AppConfig.alternateLinkUi) {
            this.passwordTipText.setTextColor(GlobalUIConfig.primaryTextColor);
        }

    }

    @Override
    public void onNext() {
        super.onNext();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // The base runs first, then the way back is chosen in order: isFromLinkLoader goes to
        // LINK_DEVICES_SEARCH; isLinkInProgress goes to LINK_DEVICE_MODE, or LINK_DEVICE_DROP_MODE
        // under alternateLinkUi; without a 2.4G step the activity finishes; otherwise it goes to
        // LINK_2P4G.
        if(this.getActivity() != null) {
            if(LinkDeviceAddActivity.isFromLinkLoader) {
                ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            } else if(LinkDeviceAddActivity.isLinkInProgress) {
                if(!AppConfig.alternateLinkUi) {
                    ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_MODE);
                } else {
                    ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_DROP_MODE);
                }
            } else if(!GlobalConstant.hasLink2p4gStep) {
                if(this.getActivity() != null) {
                    this.getActivity().finish();
                }
            } else {
                ((LinkDeviceAddActivity) this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
            }
        }

    }

    protected void hideKeyboard() {
        // "input_method" is Context.INPUT_METHOD_SERVICE and flag 2 is
        // InputMethodManager.HIDE_NOT_ALWAYS; the window token comes from passwordInput, so that
        // view has to be set.
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService("input_method");
        if(imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 2);
        }

    }

    private void applyWarningColors() {
        // -1 is opaque white as an ARGB int.
        this.wifiNameText.setTextColor(-1);
        this.warningText.setTextColor(-1);
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
    }

    /**
     * Created as a field initializer, so it exists before onResume registers it.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && context != null) {
                // A missing extra reads as 0, which matches no case, so nothing changes.
                int state = intent.getIntExtra("wifi_state", 0);
                // 1: Wi-Fi disabled, 3: Wi-Fi enabled
                switch(state) {
                    case 1:
                        // With Wi-Fi off, connect is disabled so no password can be sent; it is
                        // enabled again when the state returns to 3.
                        if(FragEasyLinkNewInputPwd.this.connectButton.isEnabled()) {
                            FragEasyLinkNewInputPwd.this.connectButton.setEnabled(false);
                        }
                        break;
                    case 3:
                        if(!FragEasyLinkNewInputPwd.this.connectButton.isEnabled()) {
                            FragEasyLinkNewInputPwd.this.connectButton.setEnabled(true);
                        }

                        // Repeats the prefill from initViews for the network now joined, but names
                        // it with WifiResultsUtil.getDisplaySsid; with no info, the previous ssid
                        // and field contents stay.
                        WifiInfo wifiInfo = WifiResultsUtil.getCurrentWifiInfo();
                        if(wifiInfo != null) {
                            FragEasyLinkNewInputPwd.this.ssid = wifiInfo.getSSID();
                            if(FragEasyLinkNewInputPwd.this.ssid != null) {
                                String pwd = FragEasyLinkNewInputPwd.this.wifiPwdStore.getPassword(FragEasyLinkNewInputPwd.this.ssid);
                                FragEasyLinkNewInputPwd.this.passwordInput.setText(pwd);
                                if(pwd != null) {
                                    FragEasyLinkNewInputPwd.this.passwordInput.setSelection(pwd.isEmpty() ? 0 : pwd.length());
                                }

                                String ssid = WifiResultsUtil.getDisplaySsid(FragEasyLinkNewInputPwd.this.ssid);
                                FragEasyLinkNewInputPwd.this.wifiNameText.setText(ssid);
                            }
                        }
                    // Case 3 falls through into this empty default, which adds nothing.
                    default:
                }
            }
        }
    };
}
