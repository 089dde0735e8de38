/*
 * Offers the choice of speaker category: one button for a specific speaker and one for other
 * compatible speakers. onCreateView inflates the layout once, then calls initViews, bindListeners
 * and setupUi in order. The first button clears the host activity's skip-Wi-Fi flag and goes
 * straight to the 2.4G step or the password step, depending on the WPS constant. The second button
 * sets that flag and swaps in FragEasyLinkSelectCompatible, whose cancel and back actions lead
 * back to this step. Going back from here opens the device search step when isFromLinkLoader is
 * set, and otherwise finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLinkSpeakerCompatible extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;
    private Button muzoButton = null;
    private Button otherButton = null;

    private TextView labelText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_speaker_compatible, null);

        initViews();
        bindListeners();
        setupUi();
        return rootView;
    }

    @Override
    public void initViews() {
        muzoButton = (Button) rootView.findViewById(R.id.btn_muzo);
        otherButton = (Button) rootView.findViewById(R.id.btn_other);

        labelText = (TextView) rootView.findViewById(R.id.tv_label1);

        // All three labels come from skin string resources, not from the layout text.
        otherButton.setText(SkinResourcesUtils.resolveString("adddevice_Add_other_MUZO_compatible_speakers"));
        muzoButton.setText(SkinResourcesUtils.resolveString("adddevice_MUZO_Cobblestone"));
        labelText.setText(SkinResourcesUtils.resolveString("adddevice_Please_select_the_category_of_speakers_you_want_to_add"));
    }

    @Override
    public void bindListeners() {
        muzoButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
    }

    @Override
    public void setupUi() {
        applyStyles();
    }

    public void applyStyles() {
        // The base class theme is applied to the whole root first, and the button-specific
        // overrides below are then laid on top of it.
        applyTheme(rootView);

        DisplayMetrics dm = WAApplication.instance.getResources().getDisplayMetrics();
        // Sizes are given in dp and turned into pixels by multiplying by density. For example, at
        // density 2.0 this gives 36px for the first button and 32px for the second.
        muzoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * dm.density);

        // The background drawable is wrapped and then tinted with a normal and a pressed color. If
        // no color state list is returned, the untinted wrapped drawable is used instead.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);

        ColorStateList color = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        if (color != null) {
            drawable = SkinResourcesUtils.tintDrawableWithList(drawable, color);
        }

        // Only otherButton gets this tinted background; muzoButton keeps the background from its
        // layout.
        if (drawable != null && otherButton != null) {
            otherButton.setBackground(drawable);
        }
    }

    @Override
    public void onPrevious() {
        // The base back handling runs before choosing where to go.
        super.onPrevious();

        if (LinkDeviceAddActivity.isFromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            getActivity().finish();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is compared by identity to pick the action, so views other than the
            // two buttons are ignored.
            if (v == muzoButton) {
                ((LinkDeviceAddActivity) getActivity()).setSkipWifiSetting(false);
                if (GlobalConstant.USE_WPS) { // 利用 WPS 配网;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
                } else { // 不利用 WPS 配网, 则跳到输入 WIFI 密码;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            } else if (v == otherButton) {
                // 如果为 "添加其他 MUZO 兼容音响" 则跳至 "请选择你的音响";
                ((LinkDeviceAddActivity) getActivity()).setSkipWifiSetting(true);
                // A new selection fragment is created on every tap, so its list and adapter are
                // rebuilt each time.
                FragEasyLinkSelectCompatible fragEasyLinkSelectCompatible = new FragEasyLinkSelectCompatible();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragEasyLinkSelectCompatible, true);
            }
        }
    };
}
