/*
 * Lists radio stations with icon, name, description and a like button. It uses isPlayingAlbum,
 * loadImage, the click listener fields and moreHidden, which are not declared in this class.
 * setStations replaces the data and redraws. getView reuses rows through a HolderView tag,
 * highlights the station whose id is reported as playing, and wires icon and like-button clicks to
 * listeners that receive the position and the whole station list.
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
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class IHeartRadioStationAdapter extends IHeartRadioBaseAdapter {
	
	
	private Fragment fragment = null;
	
	private List<IHeartRadioStation> stations = null;

	public IHeartRadioStationAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setStations(List<IHeartRadioStation> stations) {
		this.stations = stations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null station list yields zero rows, so getItem and getView are not called before
		// setStations.
		return stations == null ? 0 : stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across setStations calls.
		return position;
	}
	
	public static class HolderView {
		ImageView icon;
		TextView title;
		TextView description;
		ImageView likeButton;
		View root;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			// Inflated from the application context with no parent; the fragment is kept only for
			// loadImage.
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.title = (TextView) convertView.findViewById(R.id.vtitle);
			holder.description = (TextView) convertView.findViewById(R.id.vdesc);
			holder.likeButton = (ImageView) convertView.findViewById(R.id.add2like);
			holder.root = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		IHeartRadioStation station = stations.get(position);
		holder.title.setText(station.name);
		holder.description.setText(station.description);
		holder.description.setTextColor(IHeartRadioUIConfig.subTextColor);
		// The title colour is set in both branches so a recycled row never keeps an old highlight.
		if (isPlayingAlbum(station.id)) {
			holder.title.setTextColor(IHeartRadioUIConfig.highlightTextColor);
		} else {
			holder.title.setTextColor(IHeartRadioUIConfig.textColor);
		}
		loadImage(fragment, holder.icon, station.imageUrl);
		
		if (holder.icon != null) {
			// Listeners are rebuilt on every bind so a recycled row reports its current position,
			// not the one it was first created for.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is checked at click time, so it can be set after rows are
					// already bound.
					if (clickListener != null) {
						clickListener.onItemClick4(position, stations);
					}
				}
			});
		}
		
		if (holder.likeButton != null) {
			holder.likeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (moreClickListener != null) {
						moreClickListener.onItemMoreClick(position, stations);
					}
				}
			});
			// INVISIBLE rather than GONE keeps the button's space, so row layout does not shift
			// when it is hidden.
			holder.likeButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
		}
		
		return convertView;
	}

}
