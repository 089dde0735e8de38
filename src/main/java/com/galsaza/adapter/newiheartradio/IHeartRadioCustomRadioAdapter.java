/*
 * Fills list rows from a list of CustomRadio items, showing label, description and image, and
 * colors the title when the item's contentId is what the current iHeartRadio device is playing.
 * The add button and the whole row call the base class's more and click listeners with the row
 * position and the full list.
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
import com.galsaza.model.newiheartradio.model.CustomRadio;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioCustomRadioAdapter extends IHeartRadioBaseAdapter {

	/**
	 * Stays null until setRadios; getCount then reports an empty list.
	 */
	private List<CustomRadio> radios = null;
	
	private Fragment fragment;
	
	public IHeartRadioCustomRadioAdapter(Fragment f) {
		fragment = f;
	}
	
	/**
	 * Keeps the caller's list reference and redraws; the adapter reads the list again on every
	 * bind.
	 */
	public void setRadios(List<CustomRadio> radios) {
		this.radios = radios;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(radios == null) return 0;
		return radios.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no null guard and relies on positions below getCount, which is zero while radios is
		// null.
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
		
		// Listeners are set on every bind, not only on inflate, because a recycled row must report
		// its new position; the listener field is read at click time, so one set later still
		// works.
		holderView.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(moreClickListener != null) {
					moreClickListener.onItemMoreClick(position, radios);
				}
			}
		});
		holderView.addButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
		
		holderView.rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onItemClick4(position, radios);
				}
			}
		});
				
		CustomRadio obj = radios.get(position);
		// Both text rows are set visible on each bind; the same layout is used by
		// IHeartRadioPerfectForAdapter, which hides the description row.
		holderView.titleLayout.setVisibility(View.VISIBLE);
		holderView.descLayout.setVisibility(View.VISIBLE);
		holderView.titleView.setText(obj.label);
		holderView.descView.setText(obj.description);
		
		loadImage(fragment, holderView.iconView, obj.imageUrl);
		
		// The title takes the playing color only when contentId matches the device's current album
		// itemId.
		if (isPlayingAlbum(obj.contentId)) {
			holderView.titleView.setTextColor(IHeartRadioUIConfig.playingTextColor);
        } else {
        	holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
        }
		holderView.descView.setTextColor(IHeartRadioUIConfig.descTextColor);
		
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
