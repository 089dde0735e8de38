/*
 * Shows Deezer genre entries as square tiles with a title sized to match the cover, with no cap on
 * the count. A tap on a tile is reported with its position and the full list.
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

public class DeezerGenreAdapter extends DeezerBaseAdadpter {
	private LayoutInflater inflater = null;
	private List<DeezerEntry> entries;
	private Fragment fragment = null;

	public DeezerGenreAdapter(Fragment fragment) {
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

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		int count = entries == null ? 0 : entries.size();
		return count;
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deezer_genre_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.vimg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeezerEntry entry = entries.get(position);
		viewHolder.title.setText(entry.title);
		viewHolder.title.setTextColor(GlobalUIConfig.primaryTextColor);
		loadImage(fragment, getImageUrl(entry.images), viewHolder.cover);
		// Positions 0 and 1 get the larger width_20 top padding; the rest reset to zero for
		// recycled views.
		if (position == 0 || position == 1) {
			int topPadding = WAApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.width_20);
			convertView.setPadding(0, topPadding, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		// Set on every bind so the captured position follows the item after the view is recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onItemClick(position, entries);
				}
			}
		});
		// Cover and title both take the base item height, so the title box spans the same square
		// as the image. Both casts need RelativeLayout parents.
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) viewHolder.cover
				.getLayoutParams();
		ps.height = this.itemHeight;
		viewHolder.cover.setLayoutParams(ps);

		RelativeLayout.LayoutParams ps2 = (RelativeLayout.LayoutParams) viewHolder.title
				.getLayoutParams();
		ps2.height = this.itemHeight;
		viewHolder.title.setLayoutParams(ps2);
		return convertView;
	}

	/**
	 * The base returns 0 for ids and null for items.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

}
