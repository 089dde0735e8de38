/*
 * Shows announcer entries in the same album-list row layout used for stations: nickname, follower
 * count, public track count and avatar. Every item is cast to XmlyNewZhuboAnnouncersItemInfo, so
 * the list must hold only that class. getView reuses rows through a HolderView tag and loads the
 * avatar only when the list is not scrolling. Row clicks go to an optional listener along with the
 * position and the live item list.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhuboDetailAdapter extends ScrollImageBaseAdapter
{
	private Context context = null;
	private List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
	
	OnAdapterItemClickListener itemClickListener;
	
	int selectedPosition = 0;
	
	public interface OnAdapterItemClickListener {
		void onItemClick(int position, List<XmlyNewBaseItem> items);
	}
	
	public void setItemClickListener(OnAdapterItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Both start empty and are filled once in the constructor from skin resources.
	 */
	private String fansLabel = "", publicSongsLabel = "";

	public XmlyNewZhuboDetailAdapter(Context c) {
		this.context = c;
		fansLabel = SkinResourcesUtils.resolveString("zhubo_fans");
		publicSongsLabel = SkinResourcesUtils.resolveString("zhubo_public_songs_account");
	}

	public void setItems(List<XmlyNewBaseItem> items) {
		this.items = items;
	}
	
	/**
	 * Returns the live list, not a copy, and the click listener receives this same list.
	 */
	public List<XmlyNewBaseItem> getItems() {
		return this.items;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	// 1 hot, 2 latest, 3 most fans: the order the page asked the announcers in
	private int listType = 1;

	public void setListType(int listType) {
		this.listType = listType;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class HolderView
	{
		public View root = null;
		public Button moreButton = null;
		
		public ImageView icon = null;
		public TextView title = null;
		public TextView count = null;
		public TextView updateTime = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			
			// The shared layout may lack vmore, so moreButton can be null; getView checks it
			// before hiding it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
			holder.icon 		= (ImageView) convertView.findViewById(R.id.vicon);
			holder.title		= (TextView) convertView.findViewById(R.id.vtitle);
			holder.count	  	= (TextView) convertView.findViewById(R.id.vnum);
			holder.updateTime   = (TextView) convertView.findViewById(R.id.vupdtime);
			holder.moreButton 	= (Button) convertView.findViewById(R.id.vmore);
			holder.root = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		// Casts without checking, so an item of another class throws ClassCastException.
		XmlyNewZhuboAnnouncersItemInfo info = (XmlyNewZhuboAnnouncersItemInfo) items.get(position);
		
		if (holder.moreButton != null)
			holder.moreButton.setVisibility(View.GONE);
		
		// The position tag is refreshed on every bind so a reused row carries its current
		// position.
		holder.title.setTag(position);
		holder.title.setText(info.nickname);
		// Gives the fans label, one space, then followerCount.
		holder.count.setText(fansLabel + " " + info.followerCount);
		
		// trackCount is compared as the string "0" and hides the line only then. The else branch
		// restores visibility that a recycled row may have lost.
		if ("0".equals(info.trackCount)) {
			holder.updateTime.setVisibility(View.GONE);
		}
		else {
			holder.updateTime.setVisibility(View.VISIBLE);
			holder.updateTime.setText(publicSongsLabel + " " + info.trackCount);
		}

		if (!isScrolling()) {
			// Uses the announcer's avatar rather than a cover, and keeps the same cache settings
			// as the other adapters.
			String url = info.avatarUrl;
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(getDefaultImageResId())
					.setErrorResId(getDefaultImageResId())
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			GlideMgtUtil.loadStringRes(context, holder.icon, url, config, null);
		}
		
		// Rebuilt on every bind so the captured position matches the item the row shows now.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, getItems());
				}
			}
		});
		
		return convertView;
	}
}
