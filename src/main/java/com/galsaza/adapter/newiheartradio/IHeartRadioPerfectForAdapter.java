/*
 * Fills a list of activity tiles from IHeartRadioActivity entries using the shared row layout with
 * the description row and add button hidden. Each row shows only a text and an image, in normal
 * text color. This adapter installs no click listeners, so the listeners and moreHidden inherited
 * from the base class have no effect on its rows.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioActivity;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioPerfectForAdapter extends IHeartRadioBaseAdapter {

	/**
	 * Null until setActivities; getCount reports zero then.
	 */
	private List<IHeartRadioActivity> activities = null;
	
	Fragment fragment = null;
	
	public IHeartRadioPerfectForAdapter(Fragment f) {
		fragment = f;
	}
	
	public void setActivities(List<IHeartRadioActivity> activities) {
		this.activities = activities;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(activities == null)
			return 0;
		else
			return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(convertView == null){
			holderView = new HolderView();
			// Only the views this adapter touches are looked up; titleLayout stays as inflated.
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			holderView.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
			holderView.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holderView.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holderView.addButton = (ImageView) convertView.findViewById(R.id.add2like);
			holderView.rootView = convertView;
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		IHeartRadioActivity obj = activities.get(position);
		holderView.descLayout.setVisibility(View.GONE);
		// Hidden with GONE on every bind, so moreHidden is ignored here.
		holderView.addButton.setVisibility(View.GONE);
		// The title text comes from the activity's id field.
		holderView.titleView.setText(obj.id);
		holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
		
		// The image URL is taken from the activity's title field.
		loadImage(fragment, holderView.iconView, obj.title);
		
		return convertView;
	}
	
	public static class HolderView{
		private View rootView;
		private RelativeLayout descLayout = null;
		private TextView titleView = null;
		private ImageView iconView = null;
		public ImageView addButton;
	}

}
