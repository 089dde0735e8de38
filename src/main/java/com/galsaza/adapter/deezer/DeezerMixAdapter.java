/*
 * Shows Deezer mix entries as rows with cover art, a title and a tinted more button, with subtitle
 * and duration hidden. The title is highlighted for the station the connected device is playing. A
 * tap on the row goes to the item listener and a tap on the more button to the more listener. Each
 * gets the position and the full entry list.
 */
package com.galsaza.adapter.deezer;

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
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

/**
 * Deezer mix列表adapter
 */
public class DeezerMixAdapter extends DeezerBaseAdadpter {
	private LayoutInflater inflater = null;
	/**
	 * Null until setEntries; getCount treats null as empty, but getView reads the list directly.
	 */
	private List<DeezerEntry> entries;
	private Fragment fragment = null;

	public DeezerMixAdapter(Fragment fragment) {
		inflater = LayoutInflater.from(WAApplication.instance);
		this.fragment = fragment;
	}

	public void setEntries(List<DeezerEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}

	public List<DeezerEntry> getEntries() {
		return this.entries;
	}

	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
		TextView subtitle;
		TextView duration;
		ImageView moreButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deezer_tracks_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.vimg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.duration);
			viewHolder.moreButton = (ImageView) convertView
					.findViewById(R.id.item_more);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeezerEntry entry = entries.get(position);
		viewHolder.title.setText(entry.title);
		// Worked out from device state on each bind, so the highlight only changes when rows are
		// redrawn, such as after setEntries.
		if(isPlayingStation(entry)){
			viewHolder.title.setTextColor(GlobalUIConfig.highlightTextColor);
		}else{
			viewHolder.title.setTextColor(GlobalUIConfig.primaryTextColor);
		}
		viewHolder.subtitle.setVisibility(View.GONE);
		viewHolder.duration.setVisibility(View.GONE);

		// The icon is wrapped before tinting with a state list of the primary and secondary text
		// colours. It is set as the button background rather than its image.
		Drawable drawable = WAApplication.instance.getResources().getDrawable(
				R.drawable.select_icon_search_more);
		ColorStateList csl = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor);
		drawable = SkinResourcesUtils.wrapDrawable(drawable);
		drawable = SkinResourcesUtils.tintDrawableWithList(drawable, csl);
		viewHolder.moreButton
				.setBackground(drawable);
		// 更换皮肤部分 end

		loadImage(fragment, getImageUrl(entry.images), viewHolder.cover);

		// Both listeners are replaced on each bind so a recycled row reports the position it now
		// shows.
		viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (moreClickListener != null) {
					moreClickListener.onItemMoreClick(position, entries);
				}
			}
		});

		// Applied on every bind, replacing any background the recycled view had.
		convertView
				.setBackgroundResource(R.drawable.select_playing_item_bg);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onItemClick(position, entries);
				}
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

}
