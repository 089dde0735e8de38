/*
 * Shows the Fabriq setup notice that the phone must be on a 2.4GHz Wi-Fi network, then forwards to
 * the next add-device step. onCreateView inflates the layout once into rootView and runs
 * initViews, bindClickListeners and setupView in that order. initViews looks up the views and
 * fills the fixed texts. setupView then builds the highlighted notice, the two pictures and the
 * button styling. Colours and the custom-skin switch come from the static GlobalUIConfig and
 * AppConfig settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import config.AppConfig;
import config.GlobalUIConfig;

public class FragFabriqEasyLinkAddWiFiNotice extends FragEasyLinkBackBase implements IInitView {
    View menu_backLayout;
    /**
     * Held across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View rootView = null;

    private ImageView image1 = null;
    private ImageView image2 = null;
    private TextView mainText = null;
    private TextView guideText = null;
    private TextView headerTitle = null;
    private Button continueButton = null;
    private Button backButton = null;

    private Resources resources = null;

    public FragFabriqEasyLinkAddWiFiNotice() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_add_wifi_notice,
                    null);
        }
        initViews();
        bindClickListeners();
        setupView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // init views and data
    public void initViews() {
        // Kept for applySkinStyles, which reads the default text colour, the transparent fallback
        // and the button drawable from it.
        resources = WAApplication.instance.getResources();
        // views
        menu_backLayout = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        mainText = (TextView) rootView.findViewById(R.id.vtxt1);
        guideText = (TextView) rootView.findViewById(R.id.vtxt2);
        image1 = (ImageView) rootView.findViewById(R.id.vimg1);
        image2 = (ImageView) rootView.findViewById(R.id.vimg2);
        continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        backButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        headerTitle = (TextView) rootView.findViewById(R.id.vtxt_title);

        // mainText is not filled here; applySkinStyles sets it later because it needs a coloured
        // span.
        guideText.setText(SkinResourcesUtils.resolveString("Refer to your router's user guide for more info"));
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());
        headerTitle.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));

    }

    // bind event listeners
    public void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity() is null after detach, so a late tap does nothing.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast assumes a LinkDeviceAddActivity host. Continue moves the flow to
                // LINK_DEVICES_ADD_STEP2.
                LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();

                act.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
            }
        });
    }

    @Override
    public void goBack() {
        // Same as the back button: pops one back-stack entry.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setupView() {
        applySkinStyles();
    }

    private void applySkinStyles() {
        // onCreateView always sets rootView before setupView runs, so this guard only matters if
        // applySkinStyles is reached some other way.
        if (rootView != null) {
            menu_backLayout.setBackgroundColor(GlobalUIConfig.bottomBarBgColor);

            // The highlight is black by default and the skin's highlight colour when a custom skin
            // is on.
            int textColor = resources.getColor(R.color.black);
            if (AppConfig.customSkinEnabled) {
                textColor = GlobalUIConfig.highlightTextColor;
            }

            // The phrase to highlight is resolved on its own and then searched for in the
            // formatted sentence. Example: if both keys resolve to themselves, showStr is "Your
            // phone needs to be connected to 2.4GHz Wi-Fi, not 5GHz.", index is 36 and len is 12,
            // so the span covers characters 36 to 48. A translation without the phrase gives -1
            // and no span.
            String showStr = String.format(SkinResourcesUtils.resolveString("Your phone needs to be connected to %s, not 5GHz."), SkinResourcesUtils.resolveString("2.4GHz Wi-Fi"));
            int index = showStr.indexOf(SkinResourcesUtils.resolveString("2.4GHz Wi-Fi"));
            int len = SkinResourcesUtils.resolveString("2.4GHz Wi-Fi").length();
            SpannableStringBuilder stylestr = new SpannableStringBuilder(showStr);

            ForegroundColorSpan colorstyle = new ForegroundColorSpan(textColor);
            if (index >= 0 && (index + len) >= 0) {
                stylestr.setSpan(colorstyle, index, index + len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mainText.setText(stylestr);

            Drawable bgDraw = null;
            // Skin picture lookup by name. When the skin has no such drawable, the view falls back
            // to a transparent background.
            bgDraw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_002");
            if (bgDraw != null)
                image1.setBackgroundDrawable(bgDraw);
            else
                image1.setBackgroundColor(resources.getColor(R.color.transparent));

            bgDraw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_005");
            if (bgDraw != null)
                image2.setBackgroundDrawable(bgDraw);
            else
                image2.setBackgroundColor(resources.getColor(R.color.transparent));

            // The button background is wrapped and then tinted with the normal and pressed
            // colours. If no colour list is produced, the wrapped drawable is used untinted.
            Drawable dr = resources.getDrawable(R.drawable.alexa_button8);
            dr = SkinResourcesUtils.wrapDrawable(dr);
            ColorStateList csl = SkinResourcesUtils
                    .createColorStateList(GlobalUIConfig.buttonBgColor,
                            GlobalUIConfig.buttonBgPressedColor);
            if (csl != null) {
                dr = SkinResourcesUtils.tintDrawableWithList(dr, csl);
            }

            if (dr != null && continueButton != null) {
                continueButton.setBackgroundDrawable(dr);
            }

            // Bounds must be set before setCompoundDrawables, or the back icon has no size.
            Drawable leftdr = WAApplication.instance.getResources().getDrawable(
                    R.drawable.select_icon_menu_back);
            if (leftdr != null) {
                leftdr.setBounds(0, 0, leftdr.getMinimumWidth(),
                        leftdr.getMinimumHeight());
                backButton.setCompoundDrawables(leftdr, null, null, null);
            }

            // This runs after initViews, so with a custom skin the plain upper-cased title
            // replaces the formatTitle text set there.
            if (AppConfig.customSkinEnabled) {
                applyUppercaseTitle();
            }
        }
    }

    private void applyUppercaseTitle() {
        headerTitle.setText(SkinResourcesUtils.resolveString("adddevice_setup").toUpperCase());
    }
}
