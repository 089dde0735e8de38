/*
 * Shows a list of SettingActItem rows in the item_setting_act layout, caching each row's child
 * views in a HolderView stored as the view tag. Every bind fills the row's text and arrow,
 * restyles it for the current AppConfig mode through applySkin, and installs a click handler. That
 * handler passes the row's position and item to the listener registered with
 * setOnItemClickListener.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class SettingActivityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, but setItems may replace it with null, which getCount treats as an empty list.
	 */
	private List<SettingActItem> items = new ArrayList<SettingActItem>();

	public SettingActivityAdapter(Context c) {
		context = c;
	}

	/**
	 * Stores the caller's list reference as given and does not notify the view; the list is only
	 * read on the next getCount or getView.
	 */
	public void setItems(List<SettingActItem> songNameList) {
		items = songNameList;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Returns the boxed position, not the SettingActItem; the click callback is where the item
	 * itself is handed out.
	 */
	public Object getItem(int position) {
		return position ;
	}

	public long getItemId(int position) {
		return position ;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final SettingActItem item;
		final HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_act, null);
			holder.rootView = convertView;
			holder.descView = (TextView) convertView.findViewById(R.id.vdesc);
			holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holder.moreView = (ImageView) convertView.findViewById(R.id.vmore);
			holder.divider = convertView.findViewById(R.id.divide);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		// The position comes from the list view and stays below getCount, which indexes into the
		// same list.
		item = this.items.get(position);
		holder.titleView.setText(item.title);
		holder.descView.setText(item.description);
		// INVISIBLE keeps the arrow's space, so titles line up whether or not a row shows the
		// arrow.
		holder.moreView.setVisibility(item.showMore ? View.VISIBLE : View.INVISIBLE);

		// Runs on every bind, including recycled rows, so each row matches the current style
		// flags.
		applySkin(holder);
		
		// A new listener is set on each bind and captures this bind's position and item, so a
		// recycled row reports its current data. The listener field is read at click time, so a
		// listener registered later still receives clicks.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, item);
				}
			}
		});
		
		return convertView;
	}
	
	class HolderView {
		public View rootView;
		public TextView titleView;
		public TextView descView;
		ImageView moreView;
		View divider;
	}

	/**
	 * White-page mode only recolors the title. Themed mode recolors the title and description,
	 * sets the title size in pixels from the font_18 dimension, and colors the divider. Otherwise
	 * the title and description get the primary and secondary colors, and the arrow is tinted with
	 * the secondary color in both states.
	 */
	private void applySkin(HolderView holder) {
		if (AppConfig.whitePageStyle) {
			holder.titleView.setTextColor(GlobalUIConfig.whitePageTextColor);

		} else if (AppConfig.themedPageStyle) {
			holder.titleView.setTextColor(GlobalUIConfig.themedPageTextColor);
			holder.descView.setTextColor(GlobalUIConfig.themedPageTextColor);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WAApplication.instance.getResources().getDimension(R.dimen.font_18));
			holder.divider.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.color_10ffffff));
		} else {
			holder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
			holder.descView.setTextColor(GlobalUIConfig.secondaryTextColor);

			Drawable drawableNormal = context.getResources().getDrawable(R.drawable.global_next_highlighted);
			Drawable tempDrawable = SkinResourcesUtils.wrapDrawable(drawableNormal);
			ColorStateList colorStateListN = SkinResourcesUtils
					.createColorStateList(GlobalUIConfig.secondaryTextColor, GlobalUIConfig.secondaryTextColor);
			Drawable tempDrawable1 = SkinResourcesUtils.tintDrawableWithList(tempDrawable, colorStateListN);
			// If tinting yields null, the layout's own arrow image is kept.
			if (tempDrawable1 != null) {
				holder.moreView.setImageDrawable(tempDrawable1);
			}

		}
	}

	public interface OnItemClickImp {
		void onItemClick(int position, SettingActItem item);
	}
	
	public void setOnItemClickListener(OnItemClickImp l) {
		listener = l;
	}

	/**
	 * Null until setOnItemClickListener is called; row clicks are ignored while it is null.
	 */
	OnItemClickImp listener;
}
