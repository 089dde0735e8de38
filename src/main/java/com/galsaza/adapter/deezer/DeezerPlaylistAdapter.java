/*
 * Shows Deezer playlists as square cover tiles with a title, optionally capped to a maximum count.
 * When enabled, a line under the title shows the track count.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

/**
 * 播放列表adapter
 */
public class DeezerPlaylistAdapter extends DeezerBaseAdadpter {
	private LayoutInflater inflater = null;
	private List<DeezerEntry> entries;
	private Fragment fragment = null;
	/**
	 * Read only at bind time. Setting it does not refresh the list, so it must be set before
	 * setEntries or before rows are next drawn.
	 */
	private boolean showSubtitle = false;
	/**
	 * -1 means no cap. setLimit ignores negative values but accepts zero, which hides every item.
	 */
	private int limit = -1;

	public DeezerPlaylistAdapter(Fragment fragment) {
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

	public void setShowSubtitle(boolean b) {
		this.showSubtitle = b;
	}
	
	public void setLimit(int limit) {
		if(limit < 0)
			return;
		this.limit = limit;
	}

	@Override
	public int getCount() {
		if(limit < 0) {
			int count = entries == null ? 0 : entries.size();
			return count;
		} else {
			if(entries == null) {
				return 0;
			} else {
				// The smaller of the list size and the cap: 30 playlists with a cap of 6 show 6.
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

		viewHolder.subtitle.setTextColor(GlobalUIConfig.secondaryTextColor);
		// The text is the entry count, a space, then the skin string named deezer_Tracks in lower
		// case. A count of 25 gives "25 " followed by that word.
		if (showSubtitle) {
			viewHolder.subtitle.setVisibility(View.VISIBLE);
			String desc = entry.count + " "
					+ SkinResourcesUtils.getResourceString(
							WAApplication.instance, 0, "deezer_Tracks")
							.toLowerCase();
			viewHolder.subtitle.setText(desc);
		} else {
			viewHolder.subtitle.setVisibility(View.GONE);
		}

		loadImage(fragment, getImageUrl(entry.images), viewHolder.cover);
		// Top padding goes to the first two positions and is reset elsewhere for recycled tiles.
		if (position == 0 || position == 1) {
			int topPadding = WAApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.width_3);
			convertView.setPadding(0, topPadding, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		// Cover height is the base item height, which keeps tiles square; the cast needs a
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
	 * Stores the listener in the base; getView here attaches no click handler.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		super.setOnItemClickListener(clickListener);
	}

}
