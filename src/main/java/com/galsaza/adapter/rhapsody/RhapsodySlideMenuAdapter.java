/*
 * Backs a two-row side menu, My Music and Featured, whose labels come from skin string resources.
 * The row whose label matches the current selection is marked with a check icon. The constructor
 * tints the skin's "icon_menu_choosed" drawable with the highlight colour once. setSelectedMenu
 * stores the new label and redraws, and getView compares that label against each row's resolved
 * label.
 */
package com.galsaza.adapter.rhapsody;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.GlobalUIConfig;

public class RhapsodySlideMenuAdapter extends BaseAdapter {
	private String selectedMenu = "";
	private LayoutInflater inflater = LayoutInflater
			.from(WAApplication.instance);

	public RhapsodySlideMenuAdapter() {
		Drawable drawable = SkinResourcesUtils.getDrawable(
				WAApplication.instance, 0, "icon_menu_choosed");

		if (drawable != null) {
			selectedIcon = SkinResourcesUtils.tintDrawableWithColor(
					WAApplication.instance, drawable, GlobalUIConfig.highlightColor);
		}
	}

	/**
	 * Matching uses String.equals against the resolved label text, so callers must pass the same
	 * resolved string, not the resource key.
	 */
	public void setSelectedMenu(String selectedMenuNew) {
		selectedMenu = selectedMenuNew;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    /**
     * Stays null when the skin has no such drawable; rows then keep the layout's own check
     * background.
     */
    Drawable selectedIcon;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rhapsody_menu_item, null);

			viewHolder = new ViewHolder();

			viewHolder.check = (ImageView) convertView
					.findViewById(R.id.isSelected);

			viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (selectedIcon != null) {
			viewHolder.check.setBackground(selectedIcon);
		}
		viewHolder.name.setTextColor(GlobalUIConfig.textColor);

		if (position == 0) {
			viewHolder.name.setText(SkinResourcesUtils
					.resolveString("napster_My_Music"));
			if (selectedMenu.equals(SkinResourcesUtils
					.resolveString("napster_My_Music"))) {

				// INVISIBLE rather than GONE keeps the check's space in the row layout.
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.check.setVisibility(View.INVISIBLE);
			}
		} else if (position == 1) {
			viewHolder.name.setText(SkinResourcesUtils
					.resolveString("napster_Featured"));
			if (selectedMenu.equals(SkinResourcesUtils
					.resolveString("napster_Featured"))) {
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.check.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView check;
		public TextView name;
	}

}
