/*
 * Fills numbered track rows from a list of DeezerEntry, showing a two-digit track number, the
 * title and a formatted duration, with no thumbnail. setEntries stores the list and triggers a
 * redraw, getCount sizes the list, and getView binds each row. Title color follows the same rule
 * as the other track rows: playing album first, then the entry's selected flag. Row and "more"
 * taps are forwarded, with the position and the current list, to listeners held by the base class.
 */
package com.galsaza.adapter.deezer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

public class DeezerTrackAdapter1 extends DeezerBaseAdadpter{
	
	/**
	 * Shared by getCount, getView and the click handlers. It may be null before setEntries is
	 * called.
	 */
	private List<DeezerEntry> entries;
	private LayoutInflater inflater = null;
	/**
	 * Nothing in this class changes this value, so it stays -1.
	 */
	private int limit = -1;

	private class ViewHolder {
		TextView number;
		TextView title;
		TextView duration;
		ImageView moreIcon;
	}
	
	public DeezerTrackAdapter1() {
		super();
		inflater = LayoutInflater.from(WAApplication.instance);
	}
	
	public void setEntries(List<DeezerEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	
	public List<DeezerEntry> getEntries() {
		return entries;
	}

	/**
	 * With limit at -1 the count is the list size, or 0 for a null list.
	 */
	@Override
	public int getCount() {
		int c = 0;
		
		if(limit<0) {
			c = entries==null? 0: entries.size();
		}
		else {
			if(entries!=null) {
				if(entries.size()>limit) {
					c = limit;
				}
				else {
					c = entries.size();
				}
			}
		}
		
		return c;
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
		
		// Uses the deezer_tracks_item1 layout, which has a number view instead of a thumbnail and
		// subtitle. The ViewHolder is cached in the tag for reuse.
		if(convertView==null) {			
			convertView = inflater.inflate(R.layout.deezer_tracks_item1, null);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.vnum);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.item_more);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Position must be below getCount, so the list is non-null and the index is valid.
		DeezerEntry entry = entries.get(position);
		
		// track number, zero-padded to two digits
		String _n = ""+(position+1);
		// Numbering comes from the row position, not from the entry. Position 0 shows "01",
		// position 11 shows "12", and position 99 shows "100", since only one-digit numbers are
		// padded.
		holder.number.setText(_n.length()<2? "0".concat(_n): _n);
		holder.number.setTextColor(WAApplication.instance.getResources().getColor(R.color.percent_40_white));
		holder.title.setText(entry.title);
		// Playing album takes the highlight. Otherwise selected entries use the main text color
		// and the rest use the secondary color.
		if(isPlayingAlbum(entry)){
        	holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
		}
		else{
			holder.title.setTextColor(isHighlighted(entry)? GlobalUIConfig.textColor: GlobalUIConfig.secondaryTextColor);
		}
		
		holder.duration.setText(DlnaPlayerStatus.formatMinutesSeconds(entry.duration));
		holder.duration.setTextColor(GlobalUIConfig.secondaryTextColor);
		
		// tint the "more" icon with the skin's text colors
		Resources res = WAApplication.instance.getResources();
		// The icon drawable is fetched and tinted again on every bind, so reused rows use the
		// current skin colors.
		Drawable draw = res.getDrawable(R.drawable.select_icon_search_more);
		Drawable d_draw = SkinResourcesUtils.wrapDrawable(draw);
		ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.textColor,
				GlobalUIConfig.secondaryTextColor);
		d_draw = SkinResourcesUtils.tintDrawableWithList(d_draw, colorStateList);
		holder.moreIcon.setBackground(d_draw);

		
		holder.moreIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(moreClickListener!=null) {
					moreClickListener.onItemMoreClick(position, entries);
				}
			}
		});
		
		convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
		
		// The handler passes the entries field as it is at tap time, together with the position
		// captured for this bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(clickListener!=null) {
					clickListener.onItemClick(position, entries);
				}				
			}
		});
		
		return convertView;
    }
	
	/**
	 * A null entry counts as not highlighted.
	 */
	private boolean isHighlighted(DeezerEntry entry) {
		if(entry!=null && entry.selected) {
			return true;
		}
		else {			
			return false;
		}
	}

	/**
	 * Both setter overrides only delegate to the base class, which stores the listeners used in
	 * getView.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	@Override
	public void setOnItemMoreClickListener(OnItemMoreClickListener listener) {
		super.setOnItemMoreClickListener(listener);
	}
	
	
}
