/*
 * Turns a list of XmlyNewBaseItem into rows of one shared layout, where contentType decides which
 * item subclass is read and whether the icon shows. The caller sets items and contentType before
 * the list draws. getView reuses rows through a HolderView kept in the row's tag. Only content
 * type 1 loads a cover image through GlideMgtUtil; types 2 and 3 show a name alone.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewMainAdapter extends ScrollImageBaseAdapter
{
	Context context;
	List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
	
	/**
	 * 1 shows category name and cover, 2 and 3 hide the icon and show a name. Any other value
	 * leaves a recycled row exactly as its last bind left it.
	 */
	private int contentType = 1;

	public XmlyNewMainAdapter(Context c) {
		this.context = c;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy. A null list is allowed and makes
	 * getCount return 0.
	 */
	public void setItems(List<XmlyNewBaseItem> items) {
		this.items = items;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the position, not the item, so callers must index the items list themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	static class HolderView
	{
		ImageView icon 		= null;
		TextView title 		= null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		
		if (convertView == null) {
			holder = new HolderView();
			// Inflating with a null parent means layout params on the XML root are not applied to
			// the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalay_new_main, null);
			holder.icon		 		= (ImageView) convertView.findViewById(R.id.vicon);
			holder.title			= (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		if (contentType == 1) {
			// Visibility is set on every bind because a recycled row keeps whatever state its
			// previous bind gave it.
			holder.icon.setVisibility(View.VISIBLE);
			XmlyNewBaseItem i = items.get(position);
			
			// An item of another subclass is skipped, so the row keeps the title and image of
			// whatever it showed before.
			if (i instanceof XmlyNewCategoriesListItem) {
				XmlyNewCategoriesListItem ii = (XmlyNewCategoriesListItem) i;
				holder.title.setText(ii.categoryName);
				
				String imgUrl = ii.coverUrl;
				// Keeps the memory cache on, decodes as a bitmap, uses global_images as both
				// placeholder and error image, and caches the source on disk.
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false).setAsBitmap(true)
						.setPlaceHolderResId(R.drawable.global_images)
						.setErrorResId(R.drawable.global_images)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				GlideMgtUtil.loadStringRes(context, holder.icon, imgUrl, config, null);
			}
		} else if (contentType == 2) {
			holder.icon.setVisibility(View.GONE);
			XmlyNewBaseItem i = items.get(position);
			if (i instanceof XmlyNewZhiboItemInfo) {
				XmlyNewZhiboItemInfo ii = (XmlyNewZhiboItemInfo) i;
				holder.title.setText(ii.name);
			}
			
		} else if (contentType == 3) {
			holder.icon.setVisibility(View.GONE);
			XmlyNewBaseItem i = items.get(position);
			if (i instanceof XmlyNewZhuboItemInfo) {
				XmlyNewZhuboItemInfo ii = (XmlyNewZhuboItemInfo) i;
				holder.title.setText(ii.name);
			}
		}
		
		return convertView;
	}
	
	
}
