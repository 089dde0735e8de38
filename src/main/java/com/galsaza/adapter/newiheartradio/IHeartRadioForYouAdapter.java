/*
 * Fills list rows from a list of ForYouItem entries with label, sub-label and image, using the
 * same row layout as the radio adapters. The title is colored when the item's contentId matches
 * the playing album. Only the add button reports clicks, through the more listener with the
 * position and full list; the row itself gets no click listener here.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.ForYouItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioForYouAdapter extends IHeartRadioBaseAdapter {

	/**
	 * Starts empty rather than null, but setItems may replace it with null, which getCount
	 * handles.
	 */
	private List<ForYouItem> items = new ArrayList<ForYouItem>();
	
	private Fragment fragment;
	
	public IHeartRadioForYouAdapter(Fragment f) {
		fragment = f;
	}
	
	public void setItems(List<ForYouItem> r) {
		items = r;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(items == null) return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			holderView.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holderView.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holderView.descView = (TextView) convertView.findViewById(R.id.vdesc);
			holderView.addButton = (ImageView) convertView.findViewById(R.id.add2like);
			holderView.rootView = convertView;
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		ForYouItem item = items.get(position);
		
		holderView.titleView.setText(item.label);
		holderView.descView.setText(item.subLabel);
				
		// An item whose contentId is "0" is never highlighted, even if the playing album's itemId
		// is also "0".
		if (isPlayingAlbum(item.contentId) && !item.contentId.equals("0")) {
			holderView.titleView.setTextColor(IHeartRadioUIConfig.playingTextColor);
        } else {
        	holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
        }		
		holderView.descView.setTextColor(IHeartRadioUIConfig.descTextColor);
		
		if(item.link.contains("LINK")) {
			holderView.addButton.setVisibility(View.INVISIBLE);
		} else {
			holderView.addButton.setVisibility(View.VISIBLE);
		}
		
		loadImage(fragment, holderView.iconView, item.imagePath);		
		
		// Set on every bind so a recycled row reports its current position; the listener field is
		// read at click time.
		holderView.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(moreClickListener != null) {
					moreClickListener.onItemMoreClick(position, items);
				}
			}
		});
		
		// Runs after the link check above, so moreHidden decides the button's final visibility.
		holderView.addButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
		
		return convertView;
	}
	
	/**
	 * titleLayout and descLayout are not looked up here, so their visibility stays as inflated.
	 */
	public static class HolderView{
		
		private View rootView;
		
		private TextView titleView = null;
		private ImageView iconView = null;
		private TextView descView = null;
		
		public ImageView addButton;
	}

}
