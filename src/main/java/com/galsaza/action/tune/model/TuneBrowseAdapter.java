/*
 * Backs a list of radio browse entries. getView inflates a row or reuses one through a view
 * holder, then fills in its title and colours. Only entries whose type is "audio" get a tinted
 * preset button with a click callback. The cover comes from a fixed icon table or from an image
 * loaded by URL through Glide. setAdapterType chooses the cover source, and setItems swaps the
 * list and asks the list view to redraw.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;

public class TuneBrowseAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows and read drawables; Glide is given its application context instead.
	 */
	Context context = null;
	
	public TuneBrowseAdapter(Context _context) {
		this.context = _context;
	}
	
	/**
	 * Stays null until setItems is called; getCount then returns 0, so the list view asks for no
	 * rows.
	 */
	List<TuneRadioItem> items;
	
	OnTuneItemClickListener itemClickListener;
	
	/**
	 * Filled only by setAdapterType(TYPE_MAIN), with seven icons indexed by row position.
	 */
	int [] iconResIds = null;
	
	public List<TuneRadioItem> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list reference and calls notifyDataSetChanged, so visible rows are
	 * rebuilt through getView.
	 */
	public void setItems(List<TuneRadioItem> items) {
		this.items = items;
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;
		// A new row is inflated once and its three views are cached in the tag, so reused rows
		// skip findViewById. Because rows are reused, the steps below set visibility, colour and
		// image on every path, so a row does not keep another item's state.
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tune_browse, null);
			hv.cover = (ImageView)convertView.findViewById(R.id.bar_cover);
			hv.title = (TextView)convertView.findViewById(R.id.bar_title);
			hv.moreButton = (ImageView)convertView.findViewById(R.id.vmore);
			convertView.setTag(hv);
		} else {
			hv = (HolderView)convertView.getTag();
		}
		
		// getCount keeps requested positions below items.size(), so this lookup stays in range.
		final TuneRadioItem item = items.get(position);
		
		hv.title.setText(item.text);
		convertView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
		hv.title.setTextColor(GlobalUIConfig.contentTextColor);
		
		// The null check comes before equals, so entries with no type take the else branch and
		// hide the button.
		if(item.type != null && item.type.equals("audio")) {
			Drawable d = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.contentTextColor, GlobalUIConfig.pressedTextColor));
			if (d != null) {
				hv.moreButton.setImageDrawable(d);
			}
			// Either the global flag or setHideMoreButton(true) hides the button; INVISIBLE still
			// keeps its layout space.
			if(GlobalConstant.hidePresetButton || hideMoreButton) {				
				hv.moreButton.setVisibility(View.INVISIBLE);				
			} else {
				hv.moreButton.setVisibility(View.VISIBLE);
			}
			// The listener is set again on each bind, so the captured position matches the item
			// this row now shows. The callback receives the whole current list, not just the item.
			hv.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position, getItems());
					}
				}
			});
			
			// highlight the item that is currently playing
			if(WAApplication.instance.currentDevice != null) {
				// Both sides are trimmed before comparing, so stray spaces do not stop a match.
				// With no current device, the content colour set above stays.
				if(WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo().getTitle().trim().equals(item.text.trim())) {
					hv.title.setTextColor(GlobalUIConfig.highlightTextColor);
				} else {
					hv.title.setTextColor(GlobalUIConfig.contentTextColor);
				}
			}
		} else {
			// A reused row may still hold an earlier click listener, but an invisible view
			// receives no clicks.
			hv.moreButton.setVisibility(View.INVISIBLE);
		}
		
		// This runs after the audio branch for every row and replaces the button drawable. In the
		// alternative skin it also replaces the title colour, so the playing highlight set above
		// is overwritten.
		if(AppConfig.useAltSkin) {
			Drawable d = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.highlightTextColor, GlobalUIConfig.pressedTextColor));
			hv.moreButton.setImageDrawable(d);
			hv.title.setTextColor(GlobalUIConfig.altSkinTextColor);
		} else {
			Drawable d = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.contentTextColor, GlobalUIConfig.pressedTextColor));
			if (d != null) {
				hv.moreButton.setImageDrawable(d);
			}
		}
		
		hv.cover.setVisibility(View.VISIBLE);
		// For the main type the row position indexes the icon table. For example, position 3 gets
		// icon_tunein_02_04, and position 7 or higher falls back to global_images.
		if(adapterType == TuneBroweAdapterType.TYPE_MAIN) {
			if(iconResIds != null) {
				if(position < iconResIds.length) {
					hv.cover.setImageResource(iconResIds[position]);
				} else {
					hv.cover.setImageResource(R.drawable.global_images);
				}
			} else {
				hv.cover.setImageResource(R.drawable.global_images);
			}
		} else {
	        ImageView image = hv.cover;
	        TextView text = hv.title;
	        
	        // Built for each row from the shared default config, with the memory cache enabled,
	        // bitmap decoding and source-level disk caching.
	        ImageLoadConfig tempConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
	        
	        image.setVisibility(View.VISIBLE);
	        // The load is asynchronous: success sets the decoded bitmap, and any error shows the
	        // global_images placeholder.
	        GlideMgtUtil.loadBitmap(context.getApplicationContext(), item.image, tempConfig, new BitmapLoadingListener() {

	            @Override
	            public void onSuccess(Bitmap bmp) {
	                LogsUtil.logVerbose("picpicpic", "onsuccess "+item.text);
	                image.setImageBitmap(bmp);
	            }

	            @Override
	            public void onError() {
	            	LogsUtil.logVerbose("picpicpic", "onError "+item.text);
	                image.setImageResource(R.drawable.global_images);
	            }
	        });		
		}
		
		return convertView;
	}
	
	/**
	 * Cached in each row's tag by getView.
	 */
	class HolderView
	{
		ImageView cover;
		TextView title;
		ImageView moreButton;
	}
	
	public void setOnTuneItemClickListener(OnTuneItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	/**
	 * Called from the preset button with the row position and the adapter's current list.
	 */
	public static interface OnTuneItemClickListener {
		public void onItemClick(int position, List<TuneRadioItem> items);
	}
	
	public static enum TuneBroweAdapterType {
		TYPE_MAIN,
		TYPE_LINKS,
		TYPE_TUNE_SEARCH
	}
	
	/**
	 * Defaults to TYPE_LINKS, so covers load from item.image unless setAdapterType(TYPE_MAIN) is
	 * called.
	 */
	TuneBroweAdapterType adapterType = TuneBroweAdapterType.TYPE_LINKS;
	
	/**
	 * Each TYPE_MAIN call rebuilds the seven-entry table. Other types leave any earlier table in
	 * place, but getView reads it only for TYPE_MAIN.
	 */
	public void setAdapterType(TuneBroweAdapterType type) {
		adapterType = type;
		if(adapterType == TuneBroweAdapterType.TYPE_MAIN) {
			iconResIds = new int[7];
			iconResIds[0] = R.drawable.icon_tunein_02;
			iconResIds[1] = R.drawable.icon_tunein_02_02;
			iconResIds[2] = R.drawable.icon_tunein_02_03;
			iconResIds[3] = R.drawable.icon_tunein_02_04;
			iconResIds[4] = R.drawable.icon_tunein_02_05;
			iconResIds[5] = R.drawable.icon_tunein_02_06;
			iconResIds[6] = R.drawable.icon_tunein_02_07;
		}
	}
	
	/**
	 * Checked in getView together with GlobalConstant.hidePresetButton. Setting it does not
	 * notify, so it shows on the next bind.
	 */
	private boolean hideMoreButton = false;
	public void setHideMoreButton(boolean hide) {
		this.hideMoreButton = hide;
	}
}
