/*
 * Base fragment for the voice-service pages that restyles the page and header after the parent
 * builds them. initPageView sets a full-page background image. When the layout has a header, it
 * makes the header transparent, tints the back button with the normal and pressed icon colours
 * from DuerosUIConfig and hides it, then colours the title.
 */
package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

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

import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragTencentTVSBase extends FragTabBackBase {

	public View cview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initPageView(View v) {
		super.initPageView(v);
		v.setBackground(WAApplication.resources.getDrawable(R.drawable.launchflow_launchimage_001_an));
		View vHeader = v.findViewById(R.id.vheader);
		if (vHeader != null && vHeader != null) {
			initHeaderView(vHeader);

		}
	}

	private void initHeaderView(View v) {
		v.setBackgroundColor(WAApplication.resources.getColor(R.color.transparent));
		// back
		View vBack = v.findViewById(R.id.vback);
		if (vBack != null && vBack instanceof Button) {
			Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
			dr = SkinResourcesUtils.wrapDrawable(dr);
			ColorStateList list = SkinResourcesUtils.createColorStateList(DuerosUIConfig.iconNormalColor, DuerosUIConfig.iconPressedColor);
			// The back button is tinted and hidden only when both the drawable and the colour list
			// exist; otherwise it keeps its default look and visibility.
			if (list != null && dr != null) {
				((Button) vBack).setTextColor(list);
				vBack.setBackground(SkinResourcesUtils.tintDrawableWithList(dr, list));
				vBack.setVisibility(View.GONE);
			}

		}
		// vtitle
		View vtitle = v.findViewById(R.id.vtitle);
		if (vtitle != null && vtitle instanceof TextView) {
			((TextView) vtitle).setTextColor(DuerosUIConfig.titleTextColor);
		}

	}

}
