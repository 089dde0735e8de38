/*
 * Re-applies the current skin to the fragment's header and list. The root, content area, header
 * and pause-all label get the content background colour; the title gets the default font colour;
 * and the add, refresh and back buttons get the skin's drawables. It does nothing while the
 * fragment has no root view, and it touches views, so it must run on the UI thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.widget.RelativeLayout;

import com.galsaza.R;
import com.galsaza.action.skin.ResourcesUtils;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.WAApplication;

class SkinRefreshTask implements Runnable {

    FragMenuContentRT fragment;
	@Override
	public void run() {
		if (fragment.rootView != null) {
			// 背景色 color_content_bg
			int bgColor = ResourcesUtils.getSkinColor(WAApplication.instance, R.color.color_content_bg, "color_content_bg");
			fragment.rootView.setBackgroundColor(bgColor);

			// 字体颜色 color_font_default
			int fontColor = ResourcesUtils.getSkinColor(WAApplication.instance, R.color.color_font_default,
					"color_font_default");
			fragment.titleView.setTextColor(fontColor);

			// 添加
			SkinUpdateAction.applySkinBackground(fragment.addButton, "select_icon_link_add");

			// 搜索更多
			SkinUpdateAction.applySkinBackground(fragment.moreButton, "select_icon_refresh_dev");

			// 返回
			SkinUpdateAction.applySkinBackground(fragment.backButton, "select_audioplay_playhome_001");

			// The content area is looked up on every run and gets the same colour as the root.
			RelativeLayout vcontent = (RelativeLayout) fragment.rootView.findViewById(R.id.vcontent);
			vcontent.setBackground(null);
			vcontent.setBackgroundColor(bgColor);
			if (fragment.headerView != null) {
				fragment.headerView.setBackground(null);
				fragment.headerView.setBackgroundColor(bgColor);
			}

			fragment.pauseAllView.setBackground(null);
			fragment.pauseAllView.setBackgroundColor(bgColor);

			// After its background is replaced, the pause-all label is handed to SkinUpdateAction
			// for the rest of its skin update.
			SkinUpdateAction.updateView(fragment.pauseAllView);

		}
	}

}
