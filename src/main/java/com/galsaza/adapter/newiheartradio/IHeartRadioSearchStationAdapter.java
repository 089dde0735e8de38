/*
 * Renders station search results as rows with an image, a name, a description and a more button,
 * using the shared search result row layout. setStations only stores the list, so a
 * notifyDataSetChanged must follow it, as IHeartRadioSearchAdapter does on reuse. The name is
 * highlighted when the inherited isPlayingAlbum check matches the station id. Row clicks and
 * more-button clicks report the position along with the whole station list.
 */
package com.galsaza.adapter.newiheartradio;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.SearchStationItem;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioSearchStationAdapter extends IHeartRadioBaseAdapter {
	private List<SearchStationItem> stations = null;
	private Fragment fragment;
	
	public IHeartRadioSearchStationAdapter(Fragment frag)
	{
		fragment = frag;
	}
	
	public void setStations(List<SearchStationItem> mystations)
	{
		// Does not redraw; the caller must notify after setting the list.
		stations = mystations;
		
	}
	@Override
	public int getCount() {
		return (stations == null ? 0 : stations.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the station.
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
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_search_result_item,
					null);
			holder = new HolderView();
			holder.image = (ImageView)convertView.findViewById(R.id.vimg);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
			holder.moreButton = (Button)convertView.findViewById(R.id.vmore);
			
			holder.rootView = convertView;
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView) convertView.getTag();
		}
		
		SearchStationItem station = stations.get(position);
		holder.titleView.setText(station.name);
		holder.subtitleView.setText(station.description);
		
		// Recomputed on every bind, so a recycled row loses any highlight from the station it
		// showed before.
		if(isPlayingAlbum(station.stationId))
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.highlightTextColor);
		}
		else
		{
			holder.titleView.setTextColor(IHeartRadioUIConfig.titleTextColor);
		}
		holder.subtitleView.setTextColor(IHeartRadioUIConfig.subtitleTextColor);
		
		loadImage(fragment, holder.image, station.imageUrl);
		
		// Reads moreClickListener at click time, so a listener set after binding still works and a
		// null one makes the click do nothing.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != moreClickListener)
					moreClickListener.onItemMoreClick(position, stations);
				
			}
		});
		
		
		// INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
		// text.
		holder.moreButton.setVisibility(this.moreHidden ? View.INVISIBLE : View.VISIBLE);
		// The handler sends the position with the whole list; for example, a click on row 0 means
		// stations.get(0) to the receiver.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != clickListener)
					clickListener.onItemClick4(position, stations);
				
			}
		});
		
		return convertView;
	}
	
	class HolderView {
		ImageView image;
		TextView titleView;
		TextView subtitleView;
		Button moreButton;
		View rootView;
	}
}
