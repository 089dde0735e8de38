package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

/**
 * The explicit-content setting of the iHeartRadio account of the target speaker. The choice is
 * stored in the user info as "1" (allowed) or "0" (restricted), which the play controls check;
 * the settings page that opened this one is told to refresh its label.
 */
public class NFragExplicitContent extends IHeartRadioBase implements IInitView {
    private NFragPrivateMainSettings settingsFragment = null;
    /**
     * Kept until the view exists; initView applies it.
     */
    private boolean explicitEnabled = true;

    private Button backButton;
    private TextView titleView;
    private CheckBox explicitSwitch;
    private TextView infoView;

    public void setSettingsFragment(NFragPrivateMainSettings fragment) {
        settingsFragment = fragment;
    }

    /** Whether the switch can be changed on this page. */
    public void setExplicitEnabled(boolean enabled) {
        explicitEnabled = enabled;
        // Before onCreateView there is no switch yet; the stored value is applied in initView.
        if (explicitSwitch != null) {
            explicitSwitch.setEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the page comes back from the back stack, so it
        // keeps its state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_explicit_content, null);
            initView();
            // Runs after initView. The initial setChecked therefore happens before the listener
            // exists and does not save anything.
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        explicitSwitch = (CheckBox) cview.findViewById(R.id.explicit_switch);
        infoView = (TextView) cview.findViewById(R.id.explicit_info);

        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Explicit_Content").toUpperCase());
        explicitSwitch.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Explicit_Content"));
        infoView.setText(SkinResourcesUtils.resolveString("iheartradio_Allow_explicit_content_to_play"));

        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfo(selectedUUID);
        // Missing user info, or any value other than "1", shows the switch off.
        explicitSwitch.setChecked(userInfo != null && "1".equals(userInfo.explicitContent));
        // Applied here as well, because setExplicitEnabled may have run before the view existed.
        explicitSwitch.setEnabled(explicitEnabled);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        explicitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveExplicitContent(isChecked);
            }
        });
    }

    @Override
    public void initUtils() {
        cview.setBackgroundColor(IHeartRadioUIConfig.backgroundColor);
        titleView.setTextColor(IHeartRadioUIConfig.textColor);
        explicitSwitch.setTextColor(IHeartRadioUIConfig.textColor);
        infoView.setTextColor(IHeartRadioUIConfig.subTextColor);
    }

    private void saveExplicitContent(boolean allowed) {
        IHeartRadioSharedPreference pref = IHeartRadioSharedPreference.getInstance();
        NIHeartRadioGetUserInfoItem userInfo = pref.loadUserInfo(selectedUUID);
        // With no stored user info, a new item is saved that holds only this choice.
        if (userInfo == null) {
            userInfo = new NIHeartRadioGetUserInfoItem();
        }
        // buildSettingsItems in NFragPrivateMainContent maps "1" and "0" to On and Off. Any other
        // value shows nothing.
        userInfo.explicitContent = allowed ? "1" : "0";
        pref.saveUserInfo(userInfo, selectedUUID);

        // Only set when this page was opened from the settings page.
        if (settingsFragment != null) {
            settingsFragment.refreshExplicitContentLabel();
        }
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    @Override
    protected void refreshBackground() {

    }
}
