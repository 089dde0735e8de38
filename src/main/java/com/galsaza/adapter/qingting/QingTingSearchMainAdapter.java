/*
 * Binds search results into list rows, in one of four layouts chosen by displayMode. The caller
 * supplies the results with setItems and the mode with setDisplayMode, and picks up row taps
 * through setOnAdapterItemClickListener. getView reuses each row's views through a HolderView kept
 * in the view tag, fills the texts for the current mode and starts a Glide image load. In modes 0
 * and 3 the title is highlighted when it matches what the current device reports as playing.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qingting.search.QingTingSearchBaseItems;
import com.galsaza.model.qingting.search.QingTingSearchProgramOnDemandItem;
import com.galsaza.utils.FontManager;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QingTingSearchMainAdapter extends ImageLoader_BaseAdapter
{
	OnAlbumItemClickListener albumItemClickListener;
	
	OnAdapterItemClickListener adapterItemClickListener;
	
	public interface OnAlbumItemClickListener
	{
		
	}
	
	public static interface OnAdapterItemClickListener
	{
		/**
		 * Receives the tapped row's position together with the adapter's live item list, so the
		 * caller can read any neighbouring result as well.
		 */
		public abstract void onItemClick(int position, List<QingTingSearchBaseItems> items);
	}
	
	/**
	 * The list passed to setItems is held as is, so changes the caller makes to it appear in the
	 * rows after the next refresh.
	 */
	private List<QingTingSearchBaseItems> items = new ArrayList<QingTingSearchBaseItems>();
	
	/**
	 * Only the values 0 to 3 have a branch in getView; any other value skips the per-mode text,
	 * colour and visibility setup and only loads the image and sets the click handler.
	 */
	private int displayMode = 0;
	
	private Context context;
	
	public QingTingSearchMainAdapter(Context c)
	{
		context = c;
	}
	
	public List<QingTingSearchBaseItems> getItems()
	{
		return items;
	}
	
	public void setItems(List<QingTingSearchBaseItems> items)
	{
		this.items = items;
	}
	
	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}
	
	@Override
	public int getCount()
	{
		// A null list is shown as an empty list instead of failing.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the result object; callers that need the data use
		// getItems().get(position).
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HolderView holder = null;
		
		if (convertView == null)
		{
			holder = new HolderView();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_niheartradio_search_main, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.vsong_img);
			holder.durationText = (TextView) convertView.findViewById(R.id.vsong_duration);
			holder.moreButton = (Button) convertView.findViewById(R.id.vmore);
			holder.singerText = (TextView) convertView.findViewById(R.id.vsong_singername);
			holder.nameText = (TextView) convertView.findViewById(R.id.vsong_name);
			holder.rootView = convertView;
			
			convertView.setTag(holder);
			// Fonts are applied only when the row is first inflated; recycled rows keep the fonts
			// they already have.
			FontManager.applyFonts((ViewGroup) convertView);
		}
		else
		{
			holder = (HolderView) convertView.getTag();
		}
		
		// 更新数据
		QingTingSearchBaseItems item = items.get(position);
		
		// Mode 0: on-demand programs show their start time under the name, other results show
		// their keyword, and the name is highlighted when it matches the device's current track.
		if (displayMode == 0)
		{
			holder.durationText.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.moreButton.setVisibility(View.GONE);
			holder.nameText.setText(item.name);
			holder.singerText.setTextColor(GlobalUIConfig.secondaryTextColor);
			if (item instanceof QingTingSearchProgramOnDemandItem)
			{
				QingTingSearchProgramOnDemandItem tmpItem = (QingTingSearchProgramOnDemandItem) item;
				holder.singerText.setText(tmpItem.startTime);
			}
			else
			{
				holder.singerText.setText(item.keyword);
			}
			
			holder.nameText.setCompoundDrawables(null, null, null, null);
			
			// The placeholder is shown first so a recycled row does not keep the previous row's
			// picture while the new image loads.
			holder.imageView.setImageResource(R.drawable.global_images);
			
			if (WAApplication.instance.currentDevice != null)
			{
				DeviceInfoExt exInfo = WAApplication.instance.currentDevice.deviceInfoExt;
				
				// The match is crossed over: the device title must equal item.name, its album must
				// equal item.artist and its artist must equal item.sourceType, all compared
				// exactly and case-sensitively.
				if (exInfo.albumInfo.title.equals(item.name) && 
						exInfo.albumInfo.album.equals(item.artist) &&
						exInfo.albumInfo.artist.equals(item.sourceType))
				{
					holder.nameText.setTextColor(GlobalUIConfig.highlightTextColor);
				}
				else
				{
					holder.nameText.setTextColor(GlobalUIConfig.normalTextColor);
				}
			}
		}
		else if (displayMode == 1)
		{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.singerText.setVisibility(View.VISIBLE);
			holder.durationText.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
			holder.nameText.setText(item.name);
			holder.singerText.setText(item.keyword);
			holder.nameText.setCompoundDrawables(null, null, null, null);
			holder.nameText.setTextColor(GlobalUIConfig.normalTextColor);
			holder.imageView.setImageResource(R.drawable.global_images);
		}
		else if (displayMode == 2)
		{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.singerText.setVisibility(View.VISIBLE);
			holder.moreButton.setVisibility(View.GONE);
			if (holder.durationText != null)holder.durationText.setVisibility(View.GONE);
			
			holder.nameText.setText(item.name);
			holder.nameText.setCompoundDrawables(null, null, null, null);
			holder.nameText.setTextColor(GlobalUIConfig.normalTextColor);
			
			holder.singerText.setText(item.keyword);
		}
		else if (displayMode == 3)
		{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.singerText.setVisibility(View.VISIBLE);
			holder.durationText.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
			
			// Mode 3 casts every result to an on-demand program, so in this mode the list has to
			// contain only that type.
			QingTingSearchProgramOnDemandItem tmpItem = (QingTingSearchProgramOnDemandItem) item;
			holder.nameText.setText(item.name);
			holder.singerText.setText(tmpItem.startTime);
			
			holder.nameText.setCompoundDrawables(null, null, null, null);
			
			holder.imageView.setImageResource(R.drawable.global_images);
			
			// Without a device the now-playing highlight is skipped; the image load and click
			// binding below still run.
			if (WAApplication.instance.currentDevice != null)
			{
				DeviceInfoExt exInfo = WAApplication.instance.currentDevice.deviceInfoExt;
				
				String artist = exInfo.albumInfo.artist;
				// Any field containing "<unknown>" in any letter case becomes "", so it can still
				// match a result whose matching field is empty; "Live <Unknown>" becomes ""
				// because toUpperCase gives "LIVE <UNKNOWN>".
				if (artist.toUpperCase().contains("<UNKNOWN>"))
				{
					artist = "";
				}
				
				String album = exInfo.albumInfo.album;
				if (album.toUpperCase().contains("<UNKNOWN>"))
				{
					album = "";
				}
				
				String title = exInfo.albumInfo.title;
				if (title.toUpperCase().contains("<UNKNOWN>"))
				{
					title = "";
				}
				
				if (title.equals(item.name) && 
						album.equals(item.artist) &&
						artist.equals(item.sourceType))
				{
					holder.nameText.setTextColor(GlobalUIConfig.highlightTextColor);
				}
				else
				{
					holder.nameText.setTextColor(GlobalUIConfig.normalTextColor);
				}
			}
		}
		
		// Memory caching stays on, the image is decoded as a bitmap, the same drawable serves as
		// placeholder and error image, and the source image is cached on disk.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
		GlideMgtUtil.loadStringRes(context, holder.imageView, item.imageUrl, config, null);	
		
		// A new listener is set on every bind so that a recycled row reports its current position
		// and not the one it was first created for.
		holder.rootView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) 
			{
				if (adapterItemClickListener != null)
				{
					// Passes the adapter's own list, so the listener receives whatever list was
					// last given to setItems.
					adapterItemClickListener.onItemClick(position, getItems());
				}
			}
		});
		
		return convertView;
	}	
		
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener)
	{
		albumItemClickListener = listener;
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener)
	{
		adapterItemClickListener = listener;
	}
	
	static class HolderView
	{
		ImageView imageView;
		
		Button moreButton;
		
		TextView singerText;
		
		TextView nameText;
		
		TextView durationText;
		
		View rootView;
	}
}
