package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 输入路由pwd: the password of the phone's current router, stored per SSID so that the config
 * step can send it to the speaker; Next goes on to the WPS step.
 */
public class FragEasyLinkInputPwd extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private EditText pwdEdit = null;
    private TextView routerNameText = null;
    private ToggleButton pwdShower = null;
    private String ssid = null;
    /**
     * Recreated on every onCreateView, before initViews loads the saved password through it.
     */
    private LocalWifiPwd wifiPwdStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view is detached from any former parent, because adding a view that already has
        // a parent fails.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_input_pwd, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // This must exist before initViews runs, which reads the saved password through it.
        wifiPwdStore = new LocalWifiPwd(getActivity());
        initViews();
        bindListeners();
        setupNavigation(rootView);
        return rootView;
    }

    public void initViews() {
        pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        pwdEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        routerNameText = (TextView) rootView.findViewById(R.id.txt_hint_curr_router);

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Enter_Password").toUpperCase());
        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK"));
        setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
        pwdEdit.setHint(SkinResourcesUtils.resolveString("adddevice_Password"));

        // Cleared first so that, without Wi-Fi info, the page does not keep an earlier SSID that
        // onNext would then save under.
        ssid = null;
        WifiInfo info = WifiResultsUtil.getCurrentWifiInfo();
        if (info != null)
            ssid = info.getSSID();
        if (ssid != null) {
            // The saved password is keyed by the raw SSID, quotes included, as onNext saves it.
            pwdEdit.setText(wifiPwdStore.getPassword(ssid));
            // Puts the cursor after the prefilled password.
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
            routerNameText.setText(SkinResourcesUtils.resolveString("Your router's name is") + "  " + WAApplication.stripQuotes(ssid));
        }
    }

    public void bindListeners() {
        pwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 0x90 shows the characters, 0x81 masks them.
                pwdEdit.setInputType(isChecked ? 0x00000090 : 0x00000081);
                // Changing the input type can move the cursor; this puts it back after the last
                // character.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // With speakers already found, Back closes the add-device activity; with none, it returns
        // to the search step.
        if (WAUpnpDeviceManager.getInstance().hasDevices())
            WAActivityManager.getInstance().finishActivity(getActivity());
        else
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
    }

    @Override
    public void onNext() {
        super.onNext();
        // Without a current SSID the step does not advance.
        if (ssid != null) {
            // Saved before moving on, even when empty, so the next visit to this page prefills
            // whatever was typed.
            wifiPwdStore.savePassword(ssid, pwdEdit.getText().toString());
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
        }
    }
}
