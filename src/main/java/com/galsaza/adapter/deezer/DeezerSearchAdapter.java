/*
 * Turns a list of DeezerEntry search results into recycled list rows, each with a title, an
 * artist/album subtitle and a thumbnail, and can cap how many rows are shown. setEntries stores
 * the list and asks the list view to redraw. getCount then decides how many rows exist, and
 * getView fills each row from that same list. Taps on a row and on its "more" icon go to the click
 * listeners held by the base class, along with the row position and the whole current list.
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
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

import java.util.List;

public class DeezerSearchAdapter extends DeezerBaseAdadpter{
	
	/**
	 * Read by getCount, getView and both click handlers. It is null until setEntries is called,
	 * and getCount reports zero rows while it is null.
	 */
	private List<DeezerEntry> entries;
	private LayoutInflater inflater = null;
	private Fragment fragment = null;
	/**
	 * Row cap: -1 means no cap, and any value of zero or more limits getCount.
	 */
	private int limit = -1;
	
	/**
	 * Holds the child views of one inflated row and is stored as the row's tag, so a recycled row
	 * skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView subtitle;
		TextView duration;
		ImageView moreIcon;
		View divider;
	}
	
	public DeezerSearchAdapter(Fragment f) {
		super();
		inflater = LayoutInflater.from(WAApplication.instance);		
		this.fragment = f;
	}
	
	public void setEntries(List<DeezerEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	
	public List<DeezerEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Negative values are ignored, so a cap can be changed but not removed through this method.
	 */
	public void setLimit(int l) {
		if(l>=0) {
			this.limit = l;
		}
	}

	/**
	 * Example: with a cap of 3, a list of 5 gives 3 rows and a list of 2 gives 2. With no cap the
	 * count is the list size, and a null list gives 0.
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

	/**
	 * This and getItem defer to the base adapter instead of reading entries.
	 */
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
		
		// A null convertView means no row can be reused, so one is inflated and its children are
		// cached. A reused row must have been built here, so its tag is a ViewHolder.
		if(convertView==null) {			
			convertView = inflater.inflate(R.layout.deezer_tracks_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.vimg);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.item_more);
			holder.divider = convertView.findViewById(R.id.vline);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DeezerEntry entry = entries.get(position);

		holder.title.setText(entry.title);
		// The else branch resets the color because a recycled row may still carry the highlight
		// from an entry that was playing.
		if(isPlayingAlbum(entry)){
        	holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
		}
		else{
			holder.title.setTextColor(GlobalUIConfig.textColor);
		}
		
		holder.subtitle.setTextColor(GlobalUIConfig.secondaryTextColor);
		
		// The subtitle is the artist followed by " - album". With no artist it starts with " - ",
		// and with neither part it is empty and hidden.
		String subtitle = "";
		if(entry.artist!=null)
			subtitle += entry.artist.title;
		if(entry.album!=null)
			subtitle += " - "+entry.album.title;
		if(StringUtils.isEmpty(subtitle)) {
			holder.subtitle.setVisibility(View.GONE);
		}
		else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		}
		
		// Search rows never show a duration, so the view in the shared layout is hidden on every
		// bind.
		holder.duration.setVisibility(View.GONE);
		loadImage(fragment, getImageUrl(entry.images), holder.thumbnail);
		
		// tint the "more" icon with the skin's text colors
		Resources res = WAApplication.instance.getResources();
		Drawable draw = res.getDrawable(R.drawable.select_icon_search_more);
		Drawable d_draw = SkinResourcesUtils.wrapDrawable(draw);
		ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
				GlobalUIConfig.textColor,
				GlobalUIConfig.secondaryTextColor);
		d_draw = SkinResourcesUtils.tintDrawableWithList(d_draw, colorStateList);
		holder.moreIcon.setBackground(d_draw);
		
		// The handler reads the entries field when the tap happens, so it passes whatever list
		// setEntries last stored.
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
				
		holder.divider.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.vlist_sperator_gray));		
		
		return convertView;
    }  
}
