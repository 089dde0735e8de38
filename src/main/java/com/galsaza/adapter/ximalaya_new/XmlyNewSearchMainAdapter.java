/*
 * Renders search results in one of three row layouts, and mode applies to the whole list at once:
 * hot albums, station entries or tracks. getItemViewType maps mode to a view type, so the list
 * only hands back recycled rows built for the same layout. getView then inflates or reuses a
 * HolderView for that layout and fills it by casting each item to the class the mode implies.
 * Covers load only while isScrolling from ScrollImageBaseAdapter reports false. Row clicks and the
 * track more button reach the caller through two listener interfaces, each given the position and
 * the current item list.
 */
package com.galsaza.adapter.ximalaya_new;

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
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewSearchMainAdapter extends ScrollImageBaseAdapter
{
	private Context context;
	/**
	 * Resolved once in the constructor from skin resources and put in front of the formatted
	 * dates.
	 */
	final String lastUpdateLabel;
	final String createTimeLabel;
	
	/**
	 * Every item must be of the class the current mode expects, because getView casts without an
	 * instanceof check and a mismatch throws ClassCastException.
	 */
	List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
	
	/**
	 * 0: items of type XmlyNewAlbumListHotItem;
	 * 1: items of type XmlyNewZhiboStationItemInfo;
	 * 2: items of type XmlyNewAlbumListDetailItem;
	 */
	private int mode = 0;
	
	OnAdapterItemClickListener itemClickListener;
	
	/**
	 * Gets the whole list along with the position, so the listener can read neighbouring items as
	 * well.
	 */
	public interface OnAdapterItemClickListener {
		void onItemClick(int position, List<XmlyNewBaseItem> items);
	}
	
	public void setItemClickListener(OnAdapterItemClickListener listener) {
		this.itemClickListener = listener;
	}

	OnTrackMoreClickListener trackMoreListener;
	/**
	 * Fired only by the more button, which exists only in the track layout used in mode 2.
	 */
	public interface OnTrackMoreClickListener {
		void onTrackMoreClick(int position, List<XmlyNewBaseItem> items);
	}
	
	public void setTrackMoreListener(OnTrackMoreClickListener listener) {
		this.trackMoreListener = listener;
	}
	
	public XmlyNewSearchMainAdapter(Context c) {
		this.context = c;
		lastUpdateLabel = SkinResourcesUtils.resolveString("ximalaya_Last_update");
		createTimeLabel = SkinResourcesUtils.resolveString("ximalaya_Creat_time__");
	}
	
	/**
	 * Returns the live list, the same one handed to both listeners.
	 */
	public List<XmlyNewBaseItem> getItems() {
		return this.items;
	}
	
	public void setItems(List<XmlyNewBaseItem> items) {
		this.items = items;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items == null ? 0: items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The type depends only on mode and never on position, so every row in the list shares one
	 * type. For example, mode 2 gives TYPE_TRACK, which is 2.
	 */
	@Override
	public int getItemViewType(int position) {
		final int TYPE_SUBSCRIBE = 0;
		final int TYPE_ZHUBO = 1;
		final int TYPE_TRACK = 2;
		
		int type = -1;
		if (this.mode == 0) {
			type = TYPE_SUBSCRIBE;
		} else if (this.mode == 1) {
			type = TYPE_ZHUBO;
		} else if (this.mode == 2) {
			type = TYPE_TRACK;
		}
		
		return type;
	}

	/**
	 * BaseAdapter needs every value from getItemViewType to lie between 0 and this count minus
	 * one, so 3 covers types 0, 1 and 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 3; 
	}
	
	/**
	 * One holder class serves all three layouts. nickname, duration and moreButton are looked up
	 * only for the track layout and stay null in the other two.
	 */
	static class HolderView
	{
		View root = null;
		ImageView icon = null;
		ImageView moreButton = null;
		/**
		 * Gets the row's current position on every bind, so code that reads this tag can tell
		 * which row a view belongs to.
		 */
		View posTag = null; 
		
		TextView title = null;
		TextView details = null;
		TextView nickname = null;
		TextView duration = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int rowType = getItemViewType(position);
		 
		HolderView holder = null;
		
		// Each case inflates its own layout. A convertView passed back here always matches the
		// case, because the list recycles rows by view type.
		switch (rowType) {
		
		case 0 : // album list item
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_new_search_main, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
				holder.title = (TextView) convertView.findViewById(R.id.vtitle);
				holder.details= (TextView) convertView.findViewById(R.id.vdetails);
				holder.posTag = convertView.findViewById(R.id.vpos_tag);
				holder.root = convertView;
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Done on both new and reused rows, since a reused row still holds the position it had
			// before.
			holder.posTag.setTag(position);
			break;
			
		case 1: // zhibo list item
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_zhubo, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
				holder.title = (TextView) convertView.findViewById(R.id.vtitle);
				holder.details = (TextView) convertView.findViewById(R.id.vdetails);
				holder.posTag = convertView.findViewById(R.id.vpos_tag);
				holder.root = convertView;
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.posTag.setTag(position);
			break;
			
		case 2:// track item
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_track, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
				holder.title = (TextView) convertView.findViewById(R.id.vtitle);
				holder.details = (TextView) convertView.findViewById(R.id.vdetails);
				holder.nickname = (TextView) convertView.findViewById(R.id.vxmly_nickname);
				holder.duration = (TextView) convertView.findViewById(R.id.vxmly_duration);
				holder.moreButton = (ImageView) convertView.findViewById(R.id.vxmly_more);
				holder.posTag = convertView.findViewById(R.id.vpos_tag);
				holder.root = convertView;
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.posTag.setTag(position);
			break;
			
		default:
			break;
		}
		
		
			
		// The cast follows mode: 0 expects XmlyNewAlbumListHotItem, 1 XmlyNewZhiboStationItemInfo
		// and 2 XmlyNewAlbumListDetailItem.
		XmlyNewBaseItem i = items.get(position);
		if (this.mode == 0) {
			XmlyNewAlbumListHotItem ii = (XmlyNewAlbumListHotItem) i;
			holder.title.setText(ii.title);
			// Produces the last-update label, one space, then updatedAt formatted by
			// XmlyNewHttpRequestAction.formatTimestamp.
			holder.details.setText(lastUpdateLabel + " " + XmlyNewHttpRequestAction.formatTimestamp(ii.updatedAt));
			
			// No load is started while scrolling, so during a scroll the icon keeps whatever image
			// the recycled row last showed.
			if (!isScrolling()) {
				String url = ii.coverUrl;
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false).setAsBitmap(true)
						.setPlaceHolderResId(R.drawable.global_images)
						.setErrorResId(R.drawable.global_images)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				GlideMgtUtil.loadStringRes(context, holder.icon, url, config, null);
			}
		} else if (this.mode == 1) {
			XmlyNewZhiboStationItemInfo ii = (XmlyNewZhiboStationItemInfo) i;
			holder.title.setText(ii.name);
			holder.details.setText(ii.description);
			
			if (!isScrolling()) {
				String url = ii.coverUrl;
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false).setAsBitmap(true)
						.setPlaceHolderResId(R.drawable.global_images)
						.setErrorResId(R.drawable.global_images)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				
				GlideMgtUtil.loadStringRes(context, holder.icon, url, config, null);
			}
		} else if (this.mode == 2) {
			XmlyNewAlbumListDetailItem ii = (XmlyNewAlbumListDetailItem) i;
			
			// Made visible on every bind, so the button shows whatever state the layout gives it.
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.title.setText(ii.trackTitle);
			holder.nickname.setText("by "+ ii.nickname);
			// Unlike mode 0, no space is added between the label and the formatted time.
			holder.details.setText(createTimeLabel + XmlyNewHttpRequestAction.formatTimestamp(ii.createdAt));
			// The numeric duration is turned into a string first, because formatDuration is handed
			// a string.
			holder.duration.setText(XmlyNewHttpRequestAction.formatDuration(""+ii.duration));
			
			// A new listener is made on each bind so it captures this bind's final position; a
			// recycled row never reports its old position.
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (trackMoreListener != null) {
						trackMoreListener.onTrackMoreClick(position, XmlyNewSearchMainAdapter.this.items);
					}
				}
			});
			
			if (!isScrolling()) {
				String url = ii.coverUrl;
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false).setAsBitmap(true)
						.setPlaceHolderResId(R.drawable.global_images)
						.setErrorResId(R.drawable.global_images)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				
				GlideMgtUtil.loadStringRes(context, holder.icon, url, config, null);
			}
			// A track is highlighted when its title equals the device's album title and its
			// nickname equals both artist and creator. The color is set in both branches so a
			// recycled row drops any old highlight. With no current device the color is left
			// untouched.
			if (WAApplication.instance.currentDevice != null) {
				DeviceInfoExt idi = WAApplication.instance.currentDevice.deviceInfoExt;
				
				if (idi.albumInfo.title.equals(ii.trackTitle) &&
						idi.albumInfo.artist.equals(ii.nickname) &&
						idi.albumInfo.creator.equals(ii.nickname)) {
					holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
				} else {
					holder.title.setTextColor(GlobalUIConfig.normalTextColor);
				}
			}
		}
		
		// Set again on each bind for the same reason as the more button, so the click reports the
		// current position.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, XmlyNewSearchMainAdapter.this.getItems());
				}
			}
		});
		
		return convertView;
	}
	
	
}
