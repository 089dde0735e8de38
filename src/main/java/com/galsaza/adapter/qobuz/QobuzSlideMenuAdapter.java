/*
 * Fills a side menu where each row shows a title, an icon and a selection marker. The row is
 * marked as selected when its title equals the name given to setSelectedName. The icon is picked
 * from one of two item fields depending on that match. When tinting is on, the marker gets a
 * theme-coloured drawable. Taps are passed on as row positions.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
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
import com.galsaza.model.qobuz.QobuzSlideMenuItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class QobuzSlideMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stays null until a non-empty list is set, and getCount returns 0 while it is null.
	 */
	private List<QobuzSlideMenuItem> menuItems;
	/**
	 * Compared by equals against each item's title, so null selects no row.
	 */
	String selectedName=null;

	public QobuzSlideMenuAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		this.context=c;
	}

	public void setMenuItems(List<QobuzSlideMenuItem> list) {
		// A null or empty list is ignored and the previous menu stays in place.
		if (list == null || list.size() <= 0) {
			return;
		}
		menuItems = list;
	}

	public void setSelectedName(String name){
		this.selectedName=name;
	}
	
	IOptionListViewItemClickListener itemClickListener = null;

	@Override
	public int getCount() {
		if (menuItems == null) {
			return 0;
		}

		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_qobuz_slidemenu, null);

			holder = new HolderView();
			holder.title = (TextView) convertView.findViewById(R.id.id_txt);
			holder.selectedIcon=(ImageView)convertView.findViewById(R.id.iv_selected);
			holder.icon=(ImageView)convertView.findViewById(R.id.vicon);
			holder.itemView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		final QobuzSlideMenuItem item = menuItems.get(position);
		holder.title.setText(item.title);
		// The item's count field is used as the drawable resource for the selected row, and its
		// position field for the other rows.
		if(selectedName!=null && selectedName.equals(item.title)){
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.count);
		}else{
			// INVISIBLE keeps the marker's space, so titles stay aligned whether or not a row is
			// selected.
			holder.selectedIcon.setVisibility(View.INVISIBLE);
			holder.icon.setImageResource(item.position);
		}
		// The tinted drawable is built again on every bind of every row. A null tint result leaves
		// the marker background unchanged.
		if(AppConfig.isTintEnabled){
			Drawable drawable =context.getResources().getDrawable(R.drawable.icon_menu_choosed);
			Drawable drawableTintColor = SkinResourcesUtils.tintDrawableWithColor (WAApplication.instance, drawable, GlobalUIConfig.themeColor);
			
			if(drawableTintColor!=null){
				holder.selectedIcon.setBackground(drawableTintColor);
			}
			
		}
		// Replaced on each bind so recycled rows report the position they now show.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClicked(position);
				}
			}
		});
		return convertView;
	}

	private class HolderView {
		public View itemView = null;
		public TextView title;
		public ImageView icon;
		public ImageView selectedIcon;
	}

	public interface IOptionListViewItemClickListener {
		public void onItemClicked(int position);
	}

	public void setItemClickListener(
			IOptionListViewItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
