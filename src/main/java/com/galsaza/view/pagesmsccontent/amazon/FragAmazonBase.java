/*
 * Provides the shared look and footer handling for the Alexa screens. initPageView, called by
 * subclasses with their inflated root, sets the background and tints the device name, back icon
 * and settings icon from global UI config. onResume shows the menu footer when hosted by
 * MusicContentPagersActivity, and onDestroyView hides it again.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragAmazonBase extends FragTabBackBase {

    @Override
    public void initPageView(View view) {
        if (view != null) {
            Drawable drawable;
            // A flat backgroundColor is used when useColorBackground is set; otherwise a launch
            // image drawable is used.
            if (GlobalConstant.useColorBackground) {
                drawable = new ColorDrawable(GlobalUIConfig.backgroundColor);
            } else {
                drawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (null != drawable) {
                view.setBackground(drawable);
            }
            // Each view lookup is optional, and layouts without that ID simply skip the step.
            TextView textView = (TextView) view.findViewById(R.id.device_name);
            if (textView != null) {
                textView.setTextColor(GlobalUIConfig.primaryTextColor);
            }


            ImageView imageView = (ImageView) view.findViewById(R.id.alexa_back);
            if (imageView != null) {
                Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
                d1 = SkinResourcesUtils.wrapDrawable(d1);
                // Defaults are iconColor when normal and themePressedColor when pressed.
                // altBackIconStyle is checked first, so it wins when both style flags are set.
                int state_normal = GlobalUIConfig.iconColor;
                int state_pressed = GlobalUIConfig.themePressedColor;
                if (AppConfig.altBackIconStyle) {
                    state_normal = GlobalUIConfig.primaryTextColor;
                    state_pressed = GlobalUIConfig.secondaryTextColor;
                } else if (AppConfig.solidBackgroundStyle) {
                    state_normal = GlobalUIConfig.headerTextColor;
                    state_pressed = GlobalUIConfig.themePressedColor;
                }
                // The drawable is wrapped before tinting, and the state list gives separate normal
                // and pressed colours, so the icon changes colour when touched.
                ColorStateList csl1 = SkinResourcesUtils.createColorStateList(state_normal, state_pressed);
                d1 = SkinResourcesUtils.tintDrawableWithList(d1, csl1);
                imageView.setImageDrawable(d1);
            }


            imageView = (ImageView) view.findViewById(R.id.alexa_setting);
            if (imageView != null) {
                Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting);
                d1 = SkinResourcesUtils.wrapDrawable(d1);
                // The settings icon uses the primary/secondary text colours, except under
                // solidBackgroundStyle where header and pressed theme colours apply.
                int state_normal = GlobalUIConfig.primaryTextColor;
                int state_pressed = GlobalUIConfig.secondaryTextColor;
                if (AppConfig.solidBackgroundStyle) {
                    state_normal = GlobalUIConfig.headerTextColor;
                    state_pressed = GlobalUIConfig.themePressedColor;
                }
                ColorStateList csl1 = SkinResourcesUtils.createColorStateList(state_normal, state_pressed);
                d1 = SkinResourcesUtils.tintDrawableWithList(d1, csl1);
                imageView.setImageDrawable(d1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.getActivity() != null && this.getActivity()
                instanceof MusicContentPagersActivity) {
            // Paired with onDestroyView: the footer stays visible only while this fragment's view
            // exists in the pager activity.
            FragMenuContentCT.setFooterVisible(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.getActivity() != null && this.getActivity()
                instanceof MusicContentPagersActivity) {
            FragMenuContentCT.setFooterVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
