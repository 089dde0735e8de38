/*
 * Shared base for the DuerOS setup pages. It holds the data, profile and login info that each page
 * passes on to the next page it opens. It restyles the common header over a launch-image
 * background and opens the extension page. Subclasses call initPageView from their own view setup
 * after inflating rootView, so the header is looked up in the inflated layout. The setters have to
 * be called before the fragment builds its view, because the tip pages read dataInfo while
 * building it.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;

import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosBase extends FragTabBackBase {

    public View rootView;

    /**
     * These stay null until the matching setter runs. Each page hands the same objects to the next
     * page it creates, so the flow's state moves forward page by page.
     */
    DuerosDataInfo dataInfo = null;
    DuerosProfileInfo profileInfo = null;
    DuerosLoginInfo loginInfo = null;

    public void setProfileInfo(DuerosProfileInfo info)
    {
        profileInfo = info;
    }

    public void setDataInfo(DuerosDataInfo info)
    {
        dataInfo = info;
    }

    public void setLoginInfo(DuerosLoginInfo info)
    {
        loginInfo = info;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        // The whole page gets the launch image as its background, and the header is then made
        // transparent so the image shows through it.
        view.setBackground(WAApplication.resources.getDrawable(R.drawable.launchflow_launchimage_001_an));
        View innerView = view.findViewById(R.id.vheader);
        // Header styling is skipped when the layout has no vheader view.
        if(innerView!=null && innerView!=null) {
            styleHeader(innerView);
        }
    }

    private void styleHeader(View headerView) {
        headerView.setBackgroundColor(WAApplication.resources.getColor(R.color.transparent));
        View backButton = headerView.findViewById(R.id.vback);
        // The back button is tinted with the normal and pressed colors from the DuerOS UI config
        // and is then hidden, so these pages show no back arrow. This only happens when both the
        // tinted drawable and the color list were created.
        if(backButton!=null && backButton instanceof Button) {
            Drawable backDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
            ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(DuerosUIConfig.headerBackNormalColor, DuerosUIConfig.headerBackPressedColor);
            if(colorStateList!=null && backDrawable!=null) {
                ((Button) backButton).setTextColor(colorStateList);
                backButton.setBackground(SkinResourcesUtils.tintDrawableWithList(backDrawable, colorStateList));
                backButton.setVisibility(View.GONE);
            }
        }
        // The title keeps its default color unless the view exists and is a TextView.
        View vtitle = headerView.findViewById(R.id.vtitle);
        if(vtitle!=null && vtitle instanceof TextView) {
            ((TextView) vtitle).setTextColor(DuerosUIConfig.headerTitleColor);
        }
    }

    /**
     * Opens the DuerOS extension page in the current tab.
     */
    protected void openExtension() {
        FragmentActivity activity = getActivity();
        // This does nothing when the fragment is detached or has no dataInfo, because the tab to
        // replace comes from dataInfo.tabIndex.
        if ( activity!=null && dataInfo!=null) {
            FragDuerosExtension frag = new FragDuerosExtension();
            frag.setDataInfo(dataInfo);
            FragTabUtils.replaceFragment(activity, dataInfo.tabIndex, frag, true);
        }
    }

}
