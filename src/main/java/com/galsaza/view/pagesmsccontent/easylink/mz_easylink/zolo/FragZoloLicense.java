/*
 * Shows the legal and license page: a header with a title and back button above one TextView. That
 * view is filled with a note followed by 17 numbered sections, each a title and a body resolved
 * from skin strings. The back button pops the screen through FragTabUtils.popBackStack2. Theming
 * applies base colours first, and the alternate header and page colours override them when
 * AppConfig.useAltTheme is set.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * 说明: License 界面
 */
public class FragZoloLicense extends Fragment implements IInitView
{
    /**
     * Cached across onCreateView calls, so initViews runs again on an already-filled view.
     */
    private View rootView;
    private View header;
    private TextView titleText,contentText;
    private Button backButton,moreButton;
    /**
     * Used only to read the title font dimension.
     */
    private Resources resources;
    private TextView contentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_zolo_license, null);
        }
        initViews();
        initListeners();
        refreshTheme();
        return rootView;
    }

    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        header = rootView.findViewById(R.id.vheader);
        titleText = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        contentText = (TextView)rootView.findViewById(R.id.hint_content);
        contentTitle = (TextView) rootView.findViewById(R.id.hint_content_title);

        // Hidden but still takes layout space.
        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText(SkinResourcesUtils.resolveString("setting_Legal___about").toUpperCase());
        // getDimensionPixelSize already returns pixels, so the size is passed as PX; passing it as
        // SP would scale it again.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.font_20));

        String sNote = SkinResourcesUtils.resolveString("setting_END_USER_LICENSE_AGREEMENT_NOTE");
        // setText replaces any earlier text before the appends, so refilling the cached view does
        // not duplicate the sections.
        contentText.setText(sNote);
        contentText.append("\n");
        contentText.append("\n");

        // Each pass appends one section: a title from the switch and a body from a numbered key.
        for(int i = 1; i <= 17; i++){
            String sTitle = "";
            // There is no default case; i always stays between 1 and 17, so every pass gets a
            // title.
            switch (i){
                case 1:
                    sTitle = SkinResourcesUtils.resolveString("setting_1__License_");
                    break;
                case 2:
                    sTitle = SkinResourcesUtils.resolveString("setting_2__Restrictions_");
                    break;
                case 3:
                    sTitle = SkinResourcesUtils.resolveString("setting_3__Automatic_Software_Updates_");
                    break;
                case 4:
                    sTitle = SkinResourcesUtils.resolveString("setting_4__Ownership_");
                    break;
                case 5:
                    sTitle = SkinResourcesUtils.resolveString("setting_5__Open_Source_");
                    break;
                case 6:
                    sTitle = SkinResourcesUtils.resolveString("setting_6__Term_and_Termination_");
                    break;
                case 7:
                    sTitle = SkinResourcesUtils.resolveString("setting_7__Warranty_Disclaimer_");
                    break;
                case 8:
                    sTitle = SkinResourcesUtils.resolveString("setting_8__Limitation_of_Liability_");
                    break;
                case 9:
                    sTitle = SkinResourcesUtils.resolveString("setting_9__Limitations_of_Product_Software_");
                    break;
                case 10:
                    sTitle = SkinResourcesUtils.resolveString("setting_10__Confidentiality_");
                    break;
                case 11:
                    sTitle = SkinResourcesUtils.resolveString("setting_11__Export_Compliance_");
                    break;
                case 12:
                    sTitle = SkinResourcesUtils.resolveString("setting_12__Governing_Law__Venue_");
                    break;
                case 13:
                    sTitle = SkinResourcesUtils.resolveString("setting_13__Assignment_");
                    break;
                case 14:
                    sTitle = SkinResourcesUtils.resolveString("setting_14__Feedback_");
                    break;
                case 15:
                    sTitle = SkinResourcesUtils.resolveString("setting_15__Severability_");
                    break;
                case 16:
                    sTitle = SkinResourcesUtils.resolveString("setting_16__Waiver_");
                    break;
                case 17:
                    sTitle = SkinResourcesUtils.resolveString("setting_17__General_");
                    break;
            }
            // The body key always ends in three digits. For example, i = 7 gives
            // "setting_Legal_About_007" and i = 12 gives "setting_Legal_About_012".
            String sKey = "setting_Legal_About_0";
            if(i < 10){
                sKey = sKey + "0" + i;
            }else {
                sKey = sKey + i;
            }
            String sContant = SkinResourcesUtils.resolveString(sKey);
            // Each section is laid out as title, blank line, body, blank line.
            contentText.append(sTitle);
            contentText.append("\n");
            contentText.append("\n");
            contentText.append(sContant);
            contentText.append("\n");
            contentText.append("\n");
        }


        contentTitle.setText(SkinResourcesUtils.resolveString("setting_END_USER_LICENSE_AGREEMENT"));
    }

    public void initListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the page through the shared tab back-stack helper.
                FragTabUtils.popBackStack2(getActivity());
            }
        });
    }

    public void refreshTheme()
    {
        applyTheme();
    }

    public void applyTheme()
    {
        // applyTheme is public and may be called before any view exists, so it does nothing until
        // then.
        if(rootView == null) {
            return;
        }

        // The base theme must run first so that the alternate colours below overwrite its header
        // and page background.
        applyBaseTheme();
        if (AppConfig.useAltTheme) {
            if (header != null) {
                header.setBackgroundColor(GlobalUIConfig.altHeaderBackgroundColor);
            }
            rootView.setBackgroundColor(GlobalUIConfig.altBackgroundColor);
        }

    }

    private void applyBaseTheme()
    {
        // The header and title are null-checked before they are coloured.
        rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

        if(header != null)
            header.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        if(titleText != null)
            titleText.setTextColor(GlobalUIConfig.headerTextColor);

        // The back icon and text use header text colours for the normal and pressed states. Both
        // are left unchanged if the state list or the drawable is null.
        Drawable resBack = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        final ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextPressedColor);
        if (csl != null && resBack != null) {
            resBack = SkinResourcesUtils.tintDrawableWithList(resBack, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(resBack);
        }
    }
}
