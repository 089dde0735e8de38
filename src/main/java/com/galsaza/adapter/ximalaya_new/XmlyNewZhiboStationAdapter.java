/*
 * Shows station entries as album-list rows: name, play count, last update time and a cover image.
 * Every item is cast to XmlyNewZhiboStationItemInfo, so the list must hold only that class.
 * getView reuses rows through a HolderView tag. It highlights the row whose name equals the
 * current device's album title. Row clicks go to an optional listener along with the position and
 * the live item list.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhiboStationAdapter extends ScrollImageBaseAdapter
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
	 * Empty until the constructor replaces it with the skin-resolved string.
	 */
	private String playCountLabel = "";
	
	private String updateTimeLabel = "";
	

	public XmlyNewZhiboStationAdapter(Context c) {
		this.context = c;
		playCountLabel = SkinResourcesUtils.resolveString("ximalaya_Play_count__");
		updateTimeLabel = SkinResourcesUtils.resolveString("ximalaya_Last_update");
	}

	public void setItems(List<XmlyNewBaseItem> items) {
		this.items = items;
	}
	
	public List<XmlyNewBaseItem> getItems() {
		return this.items;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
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
			
			// Inflating with a null parent means layout params on the XML root are not applied to
			// the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
			holder.icon 		= (ImageView) convertView.findViewById(R.id.vicon);
			holder.title		= (TextView) convertView.findViewById(R.id.vtitle);
			holder.count	  	= (TextView) convertView.findViewById(R.id.vnum);
			holder.updateTime   = (TextView) convertView.findViewById(R.id.vupdtime);
			// May be null if the layout has no vmore view, which is why getView checks it before
			// hiding it.
			holder.moreButton 	= (Button) convertView.findViewById(R.id.vmore);
			holder.root = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		// Casts without checking, so an item of any other class throws ClassCastException.
		XmlyNewZhiboStationItemInfo info = (XmlyNewZhiboStationItemInfo) items.get(position);
		if (holder.moreButton != null)
			holder.moreButton.setVisibility(View.GONE);
		
		// Tags the title with its position, refreshed on every bind so reused rows stay correct.
		holder.title.setTag(position);
		holder.title.setText(info.name);
		// The label and count are joined directly with no separator.
		holder.count.setText(playCountLabel + info.playCount);
		
		// An updatedAt of 0 hides the time line. The else branch makes it visible again because a
		// recycled row may have hidden it for an earlier item.
		if (info.updatedAt == 0) {
			holder.updateTime.setVisibility(View.GONE);
		}
		else {
			holder.updateTime.setVisibility(View.VISIBLE);
			holder.updateTime.setText(updateTimeLabel + XmlyNewHttpRequestAction.formatTimestamp(info.updatedAt));
		}

		if (!isScrolling()) {
			String url = info.coverUrl;
			// Uses the base class's getDefaultImageResId for both placeholder and error image
			// instead of a fixed drawable.
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(getDefaultImageResId())
					.setErrorResId(getDefaultImageResId())
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			
			GlideMgtUtil.loadStringRes(context, holder.icon, url, config, null);
		}
		
		// Rebuilt on each bind so the click reports the position of the item shown now.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, getItems());
				}
			}
		});
		
		// Only the title is compared. The color is set in both branches to clear a recycled row's
		// highlight, and it is left as is when no device is current.
		if (WAApplication.instance.currentDevice != null) {
			if (WAApplication.instance.currentDevice.deviceInfoExt.albumInfo.title.equals(info.name)) {
				holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
			} else {
				holder.title.setTextColor(GlobalUIConfig.normalTextColor);
			}
		}
		
		return convertView;
	}
}
