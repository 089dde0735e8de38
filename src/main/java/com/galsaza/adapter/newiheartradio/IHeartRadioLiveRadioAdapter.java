/*
 * Fills list rows from a list of LiveRadio stations with name, description and image, and colors
 * the title when the station id matches what the current iHeartRadio device is playing. Both the
 * add button and the whole row forward clicks, with the position and the full list, to the more
 * and click listeners of the base class.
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
import com.galsaza.model.newiheartradio.model.LiveRadio;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioLiveRadioAdapter extends IHeartRadioBaseAdapter {

	/**
	 * Null until setRadios; getCount treats null as empty, while getItem and getView assume a list
	 * is set.
	 */
	private List<LiveRadio> radios = null;
	
	private Fragment fragment;
	
	public IHeartRadioLiveRadioAdapter(Fragment f) {
		fragment = f;
	}
	
	public void setRadios(List<LiveRadio> radios) {
		this.radios = radios;
		notifyDataSetChanged();		
	}
	
	@Override
	public int getCount() {
		if(radios == null) return 0;
		return radios.size();
	}
	
	@Override
	public Object getItem(int position) {
		return radios.get(position);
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
			// Inflated without a parent, so layout parameters from a parent are not applied at
			// inflate time.
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			holderView.titleLayout = (RelativeLayout) convertView.findViewById(R.id.vtitlelayout);
			holderView.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
			holderView.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holderView.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holderView.descView = (TextView) convertView.findViewById(R.id.vdesc);
			holderView.addButton = (ImageView) convertView.findViewById(R.id.add2like);
			holderView.rootView = convertView;
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		LiveRadio obj = radios.get(position);
		// Forced visible on every bind so the row does not depend on state left by an earlier
		// binding.
		holderView.titleLayout.setVisibility(View.VISIBLE);
		holderView.descLayout.setVisibility(View.VISIBLE);
		holderView.titleView.setText(obj.name);
		holderView.descView.setText(obj.description);
		
		// Matches on the station id, compared with the playing album's itemId.
		if (isPlayingAlbum(obj.id)) {
			holderView.titleView.setTextColor(IHeartRadioUIConfig.playingTextColor);
        } else {
        	holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
        }
		holderView.descView.setTextColor(IHeartRadioUIConfig.descTextColor);
		
		loadImage(fragment, holderView.iconView, obj.imageUrl);
		// Set again on each bind because a recycled view must report the position it now shows.
		holderView.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(moreClickListener != null) {
					moreClickListener.onItemMoreClick(position, radios);
				}
			}
		});
		
		holderView.addButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
		
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is checked at click time, so setting it after the rows are drawn
				// still takes effect.
				if(clickListener != null) {
					clickListener.onItemClick4(position, radios);
				}
			}
		});
		return convertView;
	}
	
	public static class HolderView{
		public View rootView;
		public ImageView addButton;
		
		private RelativeLayout titleLayout = null;
		private RelativeLayout descLayout = null;
		private TextView titleView = null;
		private ImageView iconView = null;
		private TextView descView = null;
	}

}
