/*
 * Grid adapter that draws radio items as tiles with an icon, a title and a description, styled by
 * the type string given at construction. The playlists type shows track count and total duration
 * under the title; every other type, albums included, shows the artist. Each tile first sets a
 * type-specific placeholder image, then asks GlideMgtUtil to load albumArtUri into it. The item
 * count is capped by the constructor count unless that count is -1.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class RadionetGridViewAdapter extends ImageLoader_BaseAdapter {
	private Context context = null;
	private Resources resources = null;
	private List<RadioItem> items = new ArrayList<RadioItem>();
	/**
	 * Compared with "playlists" and "albums" in getView; any other value is drawn like albums.
	 */
	private String type = "";
	/**
	 * -1 shows every item; any other value caps the count, so 4 with 10 items gives 4 tiles.
	 */
	private int maxCount = -1;

	static class HolderView {
		public TextView titleView = null;
		public ImageView iconView = null;
		public TextView descView = null;
	}

	public RadionetGridViewAdapter(Context c, String type, int count) {
		context = c;
		this.type = type;
		maxCount = count;
		resources = WAApplication.instance.getResources();
	}

	public void setItems(List<RadioItem> list) {
		items = list;
	}

	@Override
	public int getCount() {
		if (maxCount == -1) {
			return items != null ? items.size() : 0;
		} else {
			if (items != null) {
				return items.size() >= maxCount ? maxCount : items.size();
			} else {
				return 0;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RadioItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView baseHolder = null;
		// New tiles inflate the layout and cache their three views in a holder stored as the view
		// tag; recycled tiles reuse that holder.
		if (convertView == null) {
			baseHolder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_radionet_gridview, null);

			baseHolder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			baseHolder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			baseHolder.descView = (TextView) convertView.findViewById(R.id.vdescription);
			convertView.setTag(baseHolder);
		} else {
			baseHolder = (HolderView) convertView.getTag();
		}

		RadioItem item = items.get(position);
		if (type.equals("playlists")) {
			baseHolder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
			baseHolder.descView.setTextColor(GlobalUIConfig.secondaryTextColor);
			// For 12 tracks the text is "12 ", then the lowercased tracks string, then the
			// duration from ModelUtil.toTimeString in brackets.
			baseHolder.descView.setText(item.trackCount + " "
					+ SkinResourcesUtils.resolveString("radionet_Tracks").toLowerCase() + "("
					+ ModelUtil.toTimeString(item.duration) + ")");
			baseHolder.titleView.setText(item.title);
			// Setting the placeholder before the load stops a recycled tile from keeping the
			// previous item's artwork while the new image loads.
			baseHolder.iconView.setImageResource(R.drawable.sourcemanage_tidalhome_014);
			// The memory cache stays on and the image is decoded as a bitmap. The source file is
			// cached on disk, and the same drawable serves as placeholder and error image.
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_014)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			GlideMgtUtil.loadStringRes(context, baseHolder.iconView, item.albumArtUri, config, null);
		} else if (type.equals("albums")) {
			baseHolder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
			baseHolder.descView.setTextColor(GlobalUIConfig.secondaryTextColor);
			baseHolder.descView.setText(item.artist);
			baseHolder.titleView.setText(item.title);
			baseHolder.iconView.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_013)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			GlideMgtUtil.loadStringRes(context, baseHolder.iconView, item.albumArtUri, config, null);
		} else {
			baseHolder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
			baseHolder.descView.setTextColor(GlobalUIConfig.secondaryTextColor);
			baseHolder.descView.setText(item.artist);
			baseHolder.titleView.setText(item.title);
			baseHolder.iconView.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_013)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			GlideMgtUtil.loadStringRes(context, baseHolder.iconView, item.albumArtUri, config, null);
		}
		return convertView;
	}
}
