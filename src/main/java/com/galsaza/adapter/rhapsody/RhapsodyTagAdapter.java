/*
 * Binds tag rows from a list given at construction, each row a single tinted TextView, with an
 * optional cap on the row count. The constructor fixes both the list and the limit, and getCount
 * applies the cap. getView sets the text, tinted background and colour, then wires a click to the
 * listener if one has been set.
 */
package com.galsaza.adapter.rhapsody;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tag;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyTagAdapter extends BaseAdapter {
	public interface OnItemClickListener {
		public void onTagClick(int position, List<Tag> tags);
	}

	OnItemClickListener itemClickListener;
	private List<Tag> tags = null;
	/**
	 * Stays -1 (no cap) unless the constructor receives zero or more; negative arguments leave it
	 * at -1.
	 */
	private int limit = -1;

	public RhapsodyTagAdapter(List<Tag> tags, int limit) {
		this.tags = tags;
		if (limit >= 0) {
			this.limit = limit;
		}
	}

	private LayoutInflater mLayoutInflater = LayoutInflater.from(WAApplication.instance);

	@Override
	public int getCount() {
		if (limit == -1) {
			return tags != null ? tags.size() : 0;
		} else {
			if (tags == null) {
				return 0;
			} else {
				// With 12 tags and a limit of 8 there are 8 rows; with 5 tags and a limit of 8
				// there are 5.
				return tags.size() > limit ? limit : tags.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView stag = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.rhapsody_tag_item, null);
			stag = (TextView) convertView.findViewById(R.id.featured_tag);

			// The TextView itself is the row tag, because it is the only child view that gets
			// bound.
			convertView.setTag(stag);
		} else {
			stag = (TextView) convertView.getTag();
		}
		Tag tag = tags.get(position);
		stag.setText(tag.name);
		
		Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcehome_raphsody_004");
		if (drawable != null){
			Drawable tintDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.textColor);
			if (tintDrawable != null){
				stag.setBackground(tintDrawable);
			}
		}
		
		stag.setTextColor(GlobalUIConfig.textColor);

		// A click handler is attached only when a listener exists at bind time, so
		// setItemClickListener must be called before rows are drawn for them to respond.
		if (itemClickListener != null){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onTagClick(position, tags);
				}
			});
		}
		return convertView;
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
