/*
 * Fills list rows from a list of Episode items with title, subtitle and formatted duration, and
 * colors the title of the episode the current iHeartRadio device is playing. Unlike the other
 * adapters it checks the whole episode rather than one id. Only the row itself is clickable, and
 * it reports the position and the full list.
 */
package com.galsaza.adapter.newiheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class IHeartRadioEpisodeAdapter extends IHeartRadioBaseAdapter{

	/**
	 * Null until setEpisodes; getCount treats null as empty.
	 */
	private List<Episode> episodes;
	
	public void setEpisodes(List<Episode> episodes) {
		this.episodes = episodes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(episodes == null) return 0;
		return episodes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Episode; the episode itself is reached through the
		// list handed to the click listener.
		return position;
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
			convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_episode_item, null);
			holderView.titleView = (TextView) convertView.findViewById(R.id.title);
			holderView.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
			holderView.durationView = (TextView) convertView.findViewById(R.id.duration);
			holderView.rootView = convertView;
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		Episode item = episodes.get(position);
		holderView.titleView.setText(item.title);
		holderView.subtitleView.setText(item.subTitle);
		holderView.durationView.setText(ModelUtil.toTimeString(item.duration));
		if (isCurrentEpisode(item)) {
			holderView.titleView.setTextColor(IHeartRadioUIConfig.playingTextColor);
        } else {
        	holderView.titleView.setTextColor(IHeartRadioUIConfig.normalTextColor);
        }
		holderView.subtitleView.setTextColor(IHeartRadioUIConfig.descTextColor);
		// 点击事件
		if(clickListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.onItemClick4(position, episodes);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Runs the same device and album checks as isPlayingAlbum. A match then requires episodeId to
	 * equal the album's episodeId both directly and in its string form, title to equal the album
	 * title and subTitle to equal the album artist; any mismatch gives false.
	 */
	protected boolean isCurrentEpisode(Episode episode) {
		boolean ret = false;

		DeviceItem currentDevice = WAApplication.instance.currentDevice;

		if (currentDevice == null) {
			return ret;
		}

		DeviceInfoExt deviceInfoExt = currentDevice.deviceInfoExt;

		String iheart = deviceInfoExt.getSourceName();

		if (!IPlayQueueTypeImpl.isIHeartRadio(iheart)) {
			return ret;
		}

		IHeartRadioAlbumInfo currentAlbum = null;

		if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
			currentAlbum = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
		}

		if (currentAlbum != null) {
			ret = episode.episodeId.equals(currentAlbum.episodeId);
			ret = ret && episode.episodeId.equals("" + currentAlbum.episodeId);
			ret = ret && episode.title.equals(currentAlbum.title);
			ret = ret && episode.subTitle.equals(currentAlbum.artist);
		}

		return ret;
	}

	/**
	 * Inner class, created once per inflated row and kept as the view tag.
	 */
	class HolderView{
		View rootView;
		TextView titleView;
		TextView subtitleView;
		TextView durationView;
	}
	
}
