/*
 * Binds a list of Station into rows showing an image, a name, an artist name and a "more" button,
 * and highlights the station the current device is playing. setStations stores the list and
 * redraws. setShowArtist and setHideMore only flip flags that getView reads on later binds; they
 * do not redraw by themselves. Taps on the more button go to the listener from
 * setMoreClickListener, with the row position and the whole list. isPlayingAlbum links a row to
 * playback state by comparing the station id with the current device's album info.
 */
package com.galsaza.adapter.rhapsody;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyStationAdapter extends RhapsodyBaseAdadpter {
	private boolean showArtist = true;
	private boolean hideMore = false;
	private List<Station> stations;
	private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
	private RhapsodyStationAdapterImtemMoreClickListener moreClickListener;
	private Fragment fragment;
	
	public RhapsodyStationAdapter(Fragment f){
		fragment = f;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
		notifyDataSetChanged();
	}
	
	/**
	 * Takes effect on rows bound after the call, so call it before setStations, whose notify
	 * rebinds the rows already shown.
	 */
	public void setShowArtist(boolean showArtist){
		this.showArtist = showArtist;
	}

	@Override
	public int getCount() {
		return stations == null ? 0 : stations.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rhapsody_station_item, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.vimg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.artist = (TextView) convertView.findViewById(R.id.tv_artist);
			holder.more = (ImageView) convertView.findViewById(R.id.item_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// GONE removes the artist line from the layout entirely instead of leaving a blank gap.
		if (showArtist){
			holder.artist.setVisibility(View.VISIBLE);
		}else {
			holder.artist.setVisibility(View.GONE);
		}
		
		final Station station = stations.get(position);
		
		String url = station.image;
		loadImage(fragment, url, holder.image);
		
		holder.name.setText(station.name);
		
		
		// The name turns highlightColor when the device reports this station as playing; the
		// artist line uses subTextColor in both cases.
		if (isPlayingAlbum(station.id)) {
			holder.name.setTextColor(GlobalUIConfig.highlightColor);
			holder.artist.setTextColor(GlobalUIConfig.subTextColor);
		} else {
			holder.name.setTextColor(GlobalUIConfig.textColor);
			holder.artist.setTextColor(GlobalUIConfig.subTextColor);
		}
		
		holder.artist.setText(station.artistName);
	
		// position is final and captured per bind, while stations is read at tap time, so the
		// listener receives whatever list is current then.
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreClickListener !=null){
					moreClickListener.onMoreClick(position, stations);
				}
			}
		});
		
		// The more icon is rebuilt and tinted on every bind from a colour state list made from
		// textColor and subTextColor.
		Drawable imagePause = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable drawablePause = SkinResourcesUtils.wrapDrawable(imagePause);
	   	ColorStateList colorStatePause = SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.subTextColor);
	   	Drawable tintDrawablePause = SkinResourcesUtils.tintDrawableWithList(drawablePause, colorStatePause);
	   	holder.more.setBackground(tintDrawablePause);
	   	// INVISIBLE keeps the button's space in the row, so the layout does not shift when it is
	   	// hidden.
	   	holder.more.setVisibility(hideMore?View.INVISIBLE:View.VISIBLE);
	   	
		return convertView;
	}
	
	public void setMoreClickListener(RhapsodyStationAdapterImtemMoreClickListener listener){
		this.moreClickListener = listener;
	}
	
	public interface RhapsodyStationAdapterImtemMoreClickListener{
		void onMoreClick(int itemPosition, List<Station> stations);
	}
	
	
	class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView artist;
		ImageView more;
	}
	
	/**
	 * Returns true only when all of these hold: a current device exists, its source name contains
	 * the inherited provider name, its album info is a RhapsodyAlbumInfo, and that info's
	 * ownerName equals the given value. getView passes the station id as ownerName.
	 */
	private boolean isPlayingAlbum(String ownerName) {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;

		if (null != deviceItem) {
			DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
			String source = deviceInfoExt.getSourceName();
			if (source.contains(getProviderName())) {
				if (deviceInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
					RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo) deviceInfoExt.albumInfo;
					if (albumInfo != null
							&& albumInfo.ownerName.equals(ownerName)) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	public void setHideMore(boolean hide){
		hideMore = hide;
	}
}
