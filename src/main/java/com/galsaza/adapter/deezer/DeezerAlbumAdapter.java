/*
 * Shows Deezer album entries as square cover tiles, each with a title and the album title beneath,
 * optionally capped to a maximum count. Image loading and tile size come from the shared Deezer
 * base adapter. setEntries refreshes the list at once.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

public class DeezerAlbumAdapter extends DeezerBaseAdadpter {
	private LayoutInflater inflater = null;
	private List<DeezerEntry> entries;
	private Fragment fragment = null;
	/**
	 * -1 means no cap. setLimit stores only positive values, so this field is either -1 or at
	 * least 1.
	 */
	private int limit = -1;

	public DeezerAlbumAdapter(Fragment fragment) {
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

	public void setLimit(int limit) {
		if (limit <= 0)
			return;
		this.limit = limit;
	}

	@Override
	public int getCount() {
		// With a cap, returns the smaller of the list size and the cap: 10 entries with a cap of 6
		// show 6, and 4 entries show 4. A null list counts as empty.
		if (limit < 0) {
			int count = entries == null ? 0 : entries.size();
			return count;
		} else {
			if (entries == null) {
				return 0;
			} else {
				return entries.size() > limit ? limit : entries.size();
			}
		}
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
		TextView subtitle;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deezer_album_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.vimg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeezerEntry entry = entries.get(position);
		String subTitle = "";
		// Entries without an album show an empty subtitle, which also clears text left in a
		// recycled row.
		if (entry.album != null)
			subTitle = entry.album.title;
		viewHolder.title.setText(entry.title);
		viewHolder.title.setTextColor(GlobalUIConfig.primaryTextColor);
		viewHolder.subtitle.setText(subTitle);
		viewHolder.subtitle.setTextColor(GlobalUIConfig.secondaryTextColor);
		loadImage(fragment, getImageUrl(entry.images), viewHolder.cover);
		// Positions 0 and 1 get extra top padding, matching the two tiles per row that the base
		// width calculation assumes. The else branch resets padding on recycled views.
		if (position == 0 || position == 1) {
			int topPadding = WAApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.width_3);
			convertView.setPadding(0, topPadding, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		// The cast requires the cover's parent in this layout to be a RelativeLayout. The base
		// item height equals its width, so covers come out square.
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) viewHolder.cover
				.getLayoutParams();
		ps.height = this.itemHeight;
		viewHolder.cover.setLayoutParams(ps);

		return convertView;
	}

	/**
	 * Delegates to the base, which returns 0 for ids and null for items.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Only stores the listener in the base; getView here attaches no click handler.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		super.setOnItemClickListener(clickListener);
	}

}
