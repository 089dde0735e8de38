/*
 * Binds a list of album entries to reusable rows showing a cover, title, play count and
 * last-update time, and reports row clicks through a listener. Callers hand over the list with
 * setItems and a listener with setClickListener. getView then reads each entry and fills a cached
 * holder. It loads the cover only when the base class says the list is not scrolling, and attaches
 * a click handler that passes the row position and the whole list to the listener. The two label
 * prefixes are resolved once in the constructor and reused for every row.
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
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhuboDetailInfoAdapter extends ScrollImageBaseAdapter{
	
		private Context context = null;
		/**
		 * Starts empty, but setItems replaces the reference with the caller's list, which may be
		 * null; getCount treats null as zero rows.
		 */
		private List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
		int selectedIndex = 0;
		private String playCountLabel = "";
	    private String lastUpdateLabel = "";
	    
		public XmlyNewZhuboDetailInfoAdapter(Context context) {
			this.context = context;
			playCountLabel = SkinResourcesUtils.resolveString("ximalaya_Play_count__");
			lastUpdateLabel = SkinResourcesUtils.resolveString("ximalaya_Last_update");
		}

		public void setItems(List<XmlyNewBaseItem> items) {
			this.items = items;
		}
		
		public List<XmlyNewBaseItem> getItems() {
			return items;
		}
		
		@Override
		public int getCount() {
			return (null == items) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed as an Integer, not the list entry; callers that
			// want the entry use getItems().
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
				holder.titleView = (TextView)convertView.findViewById(R.id.vtitle);
				holder.countView = (TextView)convertView.findViewById(R.id.vnum);
				holder.updateTimeView = (TextView)convertView.findViewById(R.id.vupdtime);
				holder.moreButton = (Button)convertView.findViewById(R.id.vmore);
				holder.rootView = convertView;
				convertView.setTag(holder);
			} else {
				holder = (HolderView)convertView.getTag();
			}

			// Every entry must be an XmlyNewAlbumListHotItem; any other XmlyNewBaseItem subtype
			// fails this cast.
			XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) items.get(position);

			// The more button is hidden on every row, and the null check lets the same code run
			// against a layout without it.
			if (null != holder.moreButton) {
				holder.moreButton.setVisibility(View.GONE);
			}
			holder.titleView.setTag(position);
			holder.titleView.setText(item.title);
			holder.countView.setText(playCountLabel + item.playCount);
			holder.updateTimeView.setText(lastUpdateLabel+XmlyNewHttpRequestAction.formatTimestamp(item.updatedAt));

			// Cover images are only loaded while the list is not scrolling
			if (!isScrolling()) {
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false)
						.setAsBitmap(true)
						.setPlaceHolderResId(getDefaultImageResId())
						.setErrorResId(getDefaultImageResId())
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				GlideMgtUtil.loadStringRes(context, holder.icon, item.coverUrl, config, null);
			}

			// A new listener is set on each bind so a recycled row reports its current position
			// rather than the one it first showed; clicks do nothing until setClickListener has
			// been called.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView)
				{
					if (clickListener != null) {
						clickListener.onItemClick(position, getItems());
					}
				}
			});

			return convertView;
		}

		/**
		 * Stored as the row's tag so a recycled row skips the findViewById lookups.
		 */
		static class HolderView {
			public View rootView = null;
			public Button moreButton = null;
			public ImageView icon = null;
			public TextView titleView = null;
			public TextView countView = null;
			public TextView updateTimeView = null;
		}

		OnAdapterItemClickListener clickListener;

		public void setClickListener(OnAdapterItemClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public interface OnAdapterItemClickListener {
			void onItemClick(int position, List<XmlyNewBaseItem> list);
		}
}
