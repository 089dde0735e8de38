/*
 * Shows the terms-of-use page by resolving skin string keys into 26 TextViews appended, in order,
 * to a LinearLayout from the inflated layout. The view tree is kept in rootView, so later
 * onCreateView calls reuse it instead of building the text again. Only the first inflation runs
 * initViews and populateTextViews. Every call re-attaches the back listener and runs initData,
 * which reapplies the theme colors from GlobalUIConfig. The back button pops the fragment back
 * stack through FragTabUtils.
 */
package com.galsaza.view.pagesdevcenter.local.virtuoz;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

public class EULAFragment extends Fragment implements IInitView {

    private View rootView, headerView;
    private LinearLayout textGroup;
    private Button backButton;
    private TextView titleView;

    // Keys for section titles (alternating with content)
    private String[] articleKeys = {
            "setting_Art_1__D_finitions",
            "setting_Art_2__Objet_de_l_Application",
            "setting_Art_3__Acc_s___l_Application",
            "setting_Art_4__Conditions_financi_res",
            "setting_Art_5__Propri_t__Intellectuelle",
            "setting_Art_6__Droits_d_Utilisation",
            "setting_Art_7__Obligations_de_l_Utilisateur",
            "setting_Art_8__Responsabilit_",
            "setting_Art_9__Protection_des_donn_es_Personnelles",
            "setting_Art_10__R_siliation",
            "setting_Art_11__Service_client_le",
            "setting_Art_12__Loi_applicable"
    };

    /**
     * populateTextViews appends the note number to this prefix and pads 1 to 9 with one more "0",
     * so note 3 reads noteKeyPrefix + "03" and note 12 reads noteKeyPrefix + "12".
     */
    private String noteKeyPrefix = "setting_CONDITIONS_Note_0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a reused rootView is detached from its previous
        // container before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_eula, null);
            initViews();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }

        // initViews runs only when the layout is first inflated, so populateTextViews adds its
        // 26 views to textGroup once.
        setListeners();
        initData();

        return rootView;
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        textGroup = (LinearLayout) rootView.findViewById(R.id.txt_group);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        populateTextViews();

        titleView.setText(SkinResourcesUtils.resolveString("setting_Conditions_G_n_rales_d_Utilisation__CGU_"));
    }

    private void populateTextViews() {
        // 1 title + 1 note + 12 article titles + 12 article notes
        int totalViews = 1 + 1 + (12 + 12);

        for (int i = 0; i < totalViews; i++) {
            TextView tv = new TextView(getActivity());
            String content;

            if (i == 0) {
                // Title
                content = SkinResourcesUtils.resolveString(
                        "setting_CONDITIONS_GENERALES_D_UTILISATION___APPLICATION_MOBILE_VIRTUOZ__");
                tv.setGravity(Gravity.CENTER);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the skin dimension is taken as raw
                // pixels; the other text sizes below use the same unit.
                tv.setTextSize(0, SkinResourcesUtils.getDimensionSize(WAApplication.instance, 0, "font_17"));
            } else if (i == 1) {
                // Note at top
                content = SkinResourcesUtils.resolveString("setting_CONDITIONS_Note_String");
                tv.setTextSize(0, SkinResourcesUtils.getDimensionSize(WAApplication.instance, 0, "font_13"));
                tv.setGravity(Gravity.CENTER);
            } else if (i % 2 == 0) {
                // Section title (even index after note)
                int articleIndex = (i / 2) - 1;
                // Worked example: i = 2 gives articleIndex 0 (Article 1), and i = 24 gives 11, the
                // last key.
                content = SkinResourcesUtils.resolveString(articleKeys[articleIndex]);
                tv.setTextSize(0, SkinResourcesUtils.getDimensionSize(WAApplication.instance, 0, "font_15"));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else {
                // Section note (odd index)
                int noteNum = (i + 1) / 2 - 1;
                // Worked example: i = 3 gives note 1 and i = 25 gives note 12, so only notes 10 to
                // 12 skip the extra padding digit.
                if (noteNum > 9) {
                    content = SkinResourcesUtils.resolveString(noteKeyPrefix + noteNum);
                } else {
                    content = SkinResourcesUtils.resolveString(noteKeyPrefix + "0" + noteNum);
                }
                tv.setTextSize(0, SkinResourcesUtils.getDimensionSize(WAApplication.instance, 0, "font_13"));
            }

            tv.setText(content);
            // Every block gets 20 dp of bottom padding, converted to pixels for the current screen
            // density.
            tv.setPadding(0, 0, 0, (int) dpToPx(20));
            tv.setTextColor(GlobalUIConfig.contentTextColor);

            if (textGroup != null) {
                textGroup.addView(tv);
            }
        }
    }

    private float dpToPx(int dp) {
        // Adding 0.5 makes the caller's int cast round to the nearest pixel; at density 2.0, 20 dp
        // gives 40.5, which becomes 40.
        return dp * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5F;
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
    }

    @Override
    public void initData() {
        // Runs on every onCreateView, so a reused view picks up any GlobalUIConfig colors changed
        // since it was built.
        refreshTheme();
    }

    private void applyThemeColors() {
        rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(GlobalUIConfig.titleTextColor);
        }
    }

    public void refreshTheme() {
        applyThemeColors();
    }
}
