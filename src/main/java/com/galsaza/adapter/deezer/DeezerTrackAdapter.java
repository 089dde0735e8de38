/*
 * Fills track rows from a list of DeezerEntry, showing title, artist/album subtitle, a formatted
 * duration and a thumbnail, with an optional row cap. setEntries stores the list and triggers a
 * redraw. getCount applies the cap, and getView binds each row from the same list. The title color
 * follows a three-way rule: playing album, then the entry's selected flag, then the default. Row
 * and "more" taps go to listeners registered through the base class, with the position and the
 * whole current list.
 */
package com.galsaza.adapter.deezer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

public class DeezerTrackAdapter extends DeezerBaseAdadpter{
	
	/**
	 * Null until setEntries is called. getCount treats null as zero rows, but getView expects a
	 * non-null list.
	 */
	private List<DeezerEntry> entries;
	private LayoutInflater inflater = null;
	private Fragment fragment = null;
	/**
	 * -1 means no cap; setLimit only accepts values of zero or more.
	 */
	private int limit = -1;
	
	private class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView subtitle;
		TextView duration;
		ImageView moreIcon;
	}
	
	public DeezerTrackAdapter(Fragment fragment) {
		super();
		inflater = LayoutInflater.from(WAApplication.instance);
		this.fragment = fragment;
	}
	
	public void setEntries(List<DeezerEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	
	public List<DeezerEntry> getEntries() {
		return entries;
	}
	
	/**
	 * A negative argument leaves the current cap unchanged.
	 */
	public void setLimit(int l) {
		if(l>=0) {
			this.limit = l;
		}
	}

	/**
	 * Example: with a cap of 4, a list of 10 gives 4 rows and a list of 3 gives 3. A null list
	 * gives 0 whatever the cap.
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
		
		// Inflates and caches the children only when no row is offered for reuse. Otherwise the
		// cached ViewHolder is taken from the tag.
		if(convertView==null) {			
			convertView = inflater.inflate(R.layout.deezer_tracks_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.vimg);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.item_more);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DeezerEntry entry = entries.get(position);
		
		// When the artist is missing but the album is present, the subtitle begins with " - ".
		// Unlike the search rows, an empty subtitle stays visible.
		String subtitle = "";
		if(entry.artist!=null)
			subtitle += entry.artist.title;
		if(entry.album!=null)
			subtitle += " - "+entry.album.title;

		holder.title.setText(entry.title);
		// A playing album wins. Otherwise a selected entry gets the main text color and every
		// other entry the dimmer secondary color. Every branch sets a color, so no color is
		// carried over from a recycled row.
		if(isPlayingAlbum(entry)){
        	holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
		}
		else{
			holder.title.setTextColor(isHighlighted(entry)? GlobalUIConfig.textColor: GlobalUIConfig.secondaryTextColor);
		}
		
		holder.subtitle.setText(subtitle);
		holder.subtitle.setTextColor(GlobalUIConfig.secondaryTextColor);
		
		// entry.duration is handed to DlnaPlayerStatus for minutes-and-seconds text.
		holder.duration.setText(DlnaPlayerStatus.formatMinutesSeconds(entry.duration));
		holder.duration.setTextColor(GlobalUIConfig.secondaryTextColor);
		
		loadImage(fragment, getImageUrl(entry.images), holder.thumbnail);
		
		// tint the "more" icon with the skin's text colors
		Resources res = WAApplication.instance.getResources();
		// The icon is rebuilt and tinted on each bind, so reused rows use the current
		// GlobalUIConfig colors.
		Drawable draw = res.getDrawable(R.drawable.select_icon_search_more);
		Drawable d_draw = SkinResourcesUtils.wrapDrawable(draw);
		ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.textColor,
				GlobalUIConfig.secondaryTextColor);
		d_draw = SkinResourcesUtils.tintDrawableWithList(d_draw, colorStateList);
		holder.moreIcon.setBackground(d_draw);
		
		// Listeners are reattached on each bind so a recycled row reports its new position. The
		// entries field is read at tap time.
		holder.moreIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(moreClickListener!=null) {
					moreClickListener.onItemMoreClick(position, entries);
				}
			}
		});
		
		
		convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
		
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
	 * Returns false for a null entry instead of throwing.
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
	 * Both setter overrides simply delegate to the base class, which holds the listeners read in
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
