/*
 * Lists an artist's albums, optionally capped by setMaxCount, with cover, title, description and
 * two info labels. setItems supplies the albums, which getView casts to ArtistAlbumTracks; the
 * labels show a hi-res tag and any extra info. Cover images load through Glide, and views are
 * reused through a HolderView kept in each row's tag.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DiscographyAdapter  extends QobuzBaseAdapter 
{
	private Context context = null;
	
	/**
	 * A cap on shown rows; zero or a negative value means no cap.
	 */
	private int maxCount = 0;
	
	private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
	
	public DiscographyAdapter(Context c)
	{
		context = c;
	}
	
	public void setItems(List<QobuzBaseItem> lists)
	{
		items = lists;
	}
	
	public void setMaxCount(int count)
	{
		maxCount = count;
	}
	
	@Override
	public int getCount() {
		if (maxCount > 0) {
			// The smaller of list size and cap: with 12 albums and a cap of 5 the list shows 5,
			// with 3 albums it shows 3.
			return items == null ? 0 : items.size() > maxCount ? maxCount : items.size();
		} else {
			return items == null ? 0 : items.size();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		HolderView holder = null;
		
		if (convertView == null) 
		{
			holder = new HolderView();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
			
			holder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
			holder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
			holder.descText = (TextView)convertView.findViewById(R.id.vdesc);
			holder.info1Text = (TextView)convertView.findViewById(R.id.vinfo1);
			holder.info2Text = (TextView)convertView.findViewById(R.id.vinfo2);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HolderView)convertView.getTag();
		}
		
		// Every item has to be an ArtistAlbumTracks, otherwise this cast throws.
		ArtistAlbumTracks album = (ArtistAlbumTracks)items.get(position);
				
		holder.titleText.setText(album.title);
		// Colours are reset on each bind so recycled rows pick up the current theme colours.
		holder.titleText.setTextColor(GlobalUIConfig.normalTextColor);
		holder.info1Text.setTextColor(GlobalUIConfig.normalTextColor);
		holder.info2Text.setTextColor(GlobalUIConfig.normalTextColor);
		holder.descText.setText(album.description);
		
		if (album.hires) 
		{
			holder.info1Text.setVisibility(View.VISIBLE);
			// The label text comes from the skin's "HI-RES" string, upper-cased.
			holder.info1Text.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
		}
		else
		{
			holder.info1Text.setVisibility(View.GONE);
			// Text is cleared as well as hidden so a recycled row keeps no stale label.
			holder.info1Text.setText("");
		}
		
		// Unlike the hi-res label, this one keeps its old text when hidden; only its visibility
		// changes.
		if (album.extraInfo != null) 
		{
			holder.info2Text.setVisibility(View.VISIBLE);
			holder.info2Text.setText(album.extraInfo);
		}
		else
		{
			holder.info2Text.setVisibility(View.GONE);
		}
		
		// Same-drawable placeholder and error image, memory cache on, bitmap decoding and source
		// images cached on disk.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
		GlideMgtUtil.loadStringRes(context, holder.iconView, album.imageUrl, config, null);	
		
		return convertView;
	}
	
	public class HolderView
	{
		public ImageView iconView = null;
		
		public TextView titleText = null;
		
		public TextView descText = null;
		
		public ImageView badgeView = null;
		
		public TextView info1Text = null;
		
		public TextView info2Text = null;
	}
}
