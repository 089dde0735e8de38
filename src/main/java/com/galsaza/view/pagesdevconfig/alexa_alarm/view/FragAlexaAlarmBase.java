/*
 * Base class for the Alexa alarm pages that colors a page from GlobalUIConfig: the page
 * background, the header bar, the back and search buttons and the title text. initPageView accepts
 * a null page and any missing header child. It restyles a button only when both the wrapped
 * drawable and the color list can be built. rootView is where subclasses keep the inflated layout
 * so it is built only once.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.GlobalUIConfig;

/**
 * @ClassName FragAlexaAlarmBase
 * @Description Alexa闹钟页面基类
 */
public class FragAlexaAlarmBase extends FragTabBackBase {


    @Override
    public void initPageView(View page) {
        if (page != null) {
            // root view
            page.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

            // 标题栏
            View vheader = page.findViewById(R.id.vheader);
            if (vheader != null) {
                vheader.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);

                // 返回键
                View vback = vheader.findViewById(R.id.vback);
                // The back icon is tinted with a normal and pressed color pair, and the same pair
                // colors the button text.
                if (vback != null && vback instanceof Button) {
                    Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
                    drawable = SkinResourcesUtils.wrapDrawable(drawable);
                    ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextPressedColor);
                    if (colors != null && drawable != null) {
                        ((Button) vback).setTextColor(colors);
                        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colors);
                        vback.setBackground(drawable);
                    }
                }

                // 标题
                View vtitle = vheader.findViewById(R.id.vtitle);
                // The title gets only the plain header text color, with no pressed state.
                if (vtitle != null && vtitle instanceof TextView) ((TextView) vtitle).setTextColor(GlobalUIConfig.headerTextColor);

                // 搜索
                View vmore = vheader.findViewById(R.id.vmore);
                // The search button is styled the same way as the back button, using its own icon.
                if (vmore != null && vmore instanceof Button) {
                    Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_search);
                    drawable = SkinResourcesUtils.wrapDrawable(drawable);
                    ColorStateList colors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextPressedColor);
                    if (colors != null && drawable != null) {
                        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colors);
                        ((Button) vmore).setTextColor(colors);
                        vmore.setBackground(drawable);
                    }
                }
            }
        }
    }

    /**
     * Set by subclasses in onCreateView. A non-null value means the layout was already inflated
     * and is reused.
     */
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the parent class.
        super.onCreate(savedInstanceState);
    }
}
