/*
 * Shows the step that asks the user to wait for the speaker's light to turn yellow, and routes the
 * link flow from there. Continue goes to the device-setting step. The "tap here" link raises the
 * static wpsTapped flag and goes to the WPS step. Back returns to the search step or closes the
 * activity. The page title and the device picture are both picked by
 * LinkDeviceAddActivity.linkStepIndex.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragEasyLinkNewZoloDevice extends FragEasyLinkBackBase implements IInitView {

    private TextView txtHint1;
    private TextView txtHint2;
    private TextView txtHint3;

    private ImageView imgDevice;

    private Button btnNext;

    /**
     * Public and static so other steps can read it. It is cleared on every resume and raised when
     * the hint link is tapped, so after a resume it is true only once that link has been used.
     */
    public static boolean wpsTapped = false;

    /**
     * Filled in applyThemeColors and used only to pick the title.
     */
    private String[] speakerNames;

    @Override
    public void onResume() {
        super.onResume();
        wpsTapped = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated on first use only; later onCreateView calls reuse the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_zolo_device, null);
        }
        // initViews must precede setupTheme, because applyThemeColors uses imgDevice without a
        // null check.
        initViews();
        setListeners();
        setupTheme();
        setupNavigation(rootView);
        setNextVisible(rootView, false);
        return rootView;
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        if (getActivity() == null) {
            return;
        }
        // The static flag decides whether back steps within the flow or leaves it.
        if (LinkDeviceAddActivity.isFromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void initViews() {
        txtHint1 = rootView.findViewById(R.id.hint_1);
        txtHint2 = rootView.findViewById(R.id.hint_2);
        txtHint3 = rootView.findViewById(R.id.hint_3);
        imgDevice = rootView.findViewById(R.id.device_img);
        btnNext = rootView.findViewById(R.id.next);

        txtHint1.setText(SkinResourcesUtils.resolveString("adddevice_The_light_turns_yellow___ntap_Continue_"));

        txtHint2.setText(SkinResourcesUtils.resolveString("adddevice_Don_t_see_the_light_"));

        txtHint3.setText(SkinResourcesUtils.resolveString("adddevice_Tap_Here"));

        btnNext.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
    }

    @Override
    public void setListeners() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
            }
        });

        txtHint3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is raised before the detachment check, so it is set even when no
                // navigation follows.
                wpsTapped = true;
                if (getActivity() == null) {
                    return;
                }

                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });
    }

    @Override
    public void setupTheme() {
        applyThemeColors();
    }

    public void applyThemeColors() {
        // This method is public and can be called before the view exists, so it returns early
        // without a view.
        if (rootView == null) {
            return;
        }

        Drawable buttonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable wrapDrawable = SkinResourcesUtils.wrapDrawable(buttonBackground);

        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnBgNormalColor, GlobalUIConfig.btnBgPressedColor);

        if (colorStateList != null) {
            wrapDrawable = SkinResourcesUtils.tintDrawableWithList(wrapDrawable, colorStateList);
        }

        if (buttonBackground != null && btnNext != null) {
            btnNext.setBackground(wrapDrawable);
            btnNext.setTextColor(GlobalUIConfig.btnTextColor);
        }
        if (txtHint1 != null) {
            txtHint1.setTextColor(GlobalUIConfig.primaryTextColor);
        }
        if (txtHint2 != null) {
            txtHint2.setTextColor(GlobalUIConfig.secondaryTextColor);
        }
        if (txtHint3 != null) {
            txtHint3.setTextColor(GlobalUIConfig.linkTextColor);
        }
        rootView.setBackgroundColor(GlobalUIConfig.pageBgColor);

        speakerNames = SkinResourcesUtils.getStringArray("zolo_speaker_name_array");
        // linkStepIndex indexes both the speaker-name array and the two-entry image array below,
        // so it must be 0 or 1 and within the name array. For example, an index of 1 gives the
        // second name and the "alexa_far_001" picture.
        setTitleText(rootView, SkinResourcesUtils.resolveString(speakerNames[LinkDeviceAddActivity.linkStepIndex]));

        Drawable[] imgSrc = {
                SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "alexa_far_002"),
                SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "alexa_far_001")
        };

        imgDevice.setImageDrawable(imgSrc[LinkDeviceAddActivity.linkStepIndex]);

        // The bottom bar is optional in the layout, hence the null check.
        View btmLayout = rootView.findViewById(R.id.easy_link_step_btm);
        if (btmLayout != null) {
            btmLayout.setBackgroundColor(GlobalUIConfig.bottomBarBgColor);
        }
    }

}
