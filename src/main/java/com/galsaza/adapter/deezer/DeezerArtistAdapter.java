/*
 * Shows Deezer artist entries as square cover tiles with only a title, optionally capped to a
 * maximum count. It uses the same item layout as albums, with the subtitle hidden.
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

public class DeezerArtistAdapter extends DeezerBaseAdadpter {
	private LayoutInflater inflater = null;
	private List<DeezerEntry> entries;
	private Fragment fragment = null;
	/**
	 * -1 means no cap. setLimit accepts zero, and a cap of 0 makes getCount return 0, so nothing
	 * is shown.
	 */
	private int limit = -1;

	public DeezerArtistAdapter(Fragment fragment) {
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
		if (limit < 0)
			return;
		this.limit = limit;
	}

	@Override
	public int getCount() {
		if (limit < 0) {
			int count = entries == null ? 0 : entries.size();
			return count;
		} else {
			if (entries == null) {
				return 0;
			} else {
				// The smaller of the size and the cap: 8 entries with a cap of 5 give 5.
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
		viewHolder.title.setText(entry.title);
		viewHolder.title.setTextColor(GlobalUIConfig.primaryTextColor);
		// Hidden on every bind because the shared layout includes a subtitle that artist tiles do
		// not use.
		viewHolder.subtitle.setVisibility(View.GONE);
		loadImage(fragment, getImageUrl(entry.images), viewHolder.cover);
		// Top padding goes to positions 0 and 1 only; other positions reset it to zero so recycled
		// tiles lose it.
		if (position == 0 || position == 1) {
			int topPadding = WAApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.width_3);
			convertView.setPadding(0, topPadding, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		// Cover height follows the base item height, which keeps tiles square; the cast needs a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) viewHolder.cover
				.getLayoutParams();
		ps.height = this.itemHeight;
		viewHolder.cover.setLayoutParams(ps);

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

	/**
	 * Stores the listener in the base only; no handler is attached in getView.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		super.setOnItemClickListener(clickListener);
	}

}
