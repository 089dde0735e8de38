/*
 * Shows the albums of a station as rows with a thumbnail, a title, a description and a preset
 * button. setAlbums supplies the data, setPresetHidden together with a global flag decides whether
 * the preset button shows, and setMoreBtnClickListener receives taps on that button. Each bind
 * fills the texts, starts a Glide load of the small thumbnail, tints the button and highlights the
 * title when it matches the current device's playing track.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QingTingStationDetailAdapter extends ImageLoader_BaseAdapter
{
	public interface IOnItemMoreBtnClickListener
	{
		/**
		 * Called with the row position and its album when that row's preset button is tapped.
		 */
		public void onMoreBtnClick(int position, QingTingBaseAlbumInfoItem item);
	}
	
	private Context context = null;
	
	private List<QingTingBaseAlbumInfoItem> albums = new ArrayList<QingTingBaseAlbumInfoItem>();
	
	public IOnItemMoreBtnClickListener moreBtnClickListener;
	
	/**
	 * Local switch that hides the preset button; it is checked together with
	 * GlobalConstant.presetDisabled.
	 */
	private boolean presetHidden = false;
	
	public QingTingStationDetailAdapter(Context c)
	{
		context = c;
	}
	
	public void setAlbums(List<QingTingBaseAlbumInfoItem> alistBums)
	{
		albums = alistBums;
	}
	
	public List<QingTingBaseAlbumInfoItem> getAlbums()
	{
		return albums;
	}
	
	@Override
	public int getCount()
	{
		// With a null album list the adapter shows no rows.
		return (albums == null ? 0 : albums.size());
	}

	@Override
	public Object getItem(int arg0)
	{
		return arg0;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HolderView holder = null;
		
		if (convertView == null) {
			holder = new HolderView();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_station_detail, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
			holder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
			holder.descText = (TextView)convertView.findViewById(R.id.vdescription);
			holder.presetButton = (Button)convertView.findViewById(R.id.vpreset);
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView)convertView.getTag();
		}
		
		// Final so the preset click handler created below can use this row's album.
		final QingTingBaseAlbumInfoItem item = albums.get(position);
		
		holder.titleText.setText(item.name);
		
		holder.descText.setText(item.description);
		
		// Resets the icon before the asynchronous load so a recycled row does not show the
		// previous album's picture.
		holder.iconView.setImageResource(R.drawable.global_images);
		
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
		// The thumbnail URL is looked up under the "small_thumb" key in the album's extras map, so
		// extras must not be null for any album.
		String url = item.extras.get("small_thumb");
		GlideMgtUtil.loadStringRes(context, holder.iconView, url, config, null);
		
        Drawable selector = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset));
        // The preset icon is tinted through a colour state list built from the normal and
        // secondary text colours.
        selector = SkinResourcesUtils.tintDrawableWithList(selector, SkinResourcesUtils.createColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.secondaryTextColor));
    	holder.presetButton.setBackground(selector);
		
    	// 计算是否显示预置按钮
    	if (!GlobalConstant.presetDisabled && presetHidden == false) 
    	{
        	holder.presetButton.setVisibility(Button.VISIBLE);
		} 
    	else 
    	{
    		holder.presetButton.setVisibility(Button.INVISIBLE);
		}
    	
    	// Without a current device the title takes the normal colour; the preset click listener
    	// is set on every bind.
    	if (WAApplication.instance.currentDevice != null) 
    	{
    		DeviceInfoExt exInfo = WAApplication.instance.currentDevice.deviceInfoExt;
			
			// "<unknown>" in any letter case is turned into "" before comparing, so it can match
			// empty album fields.
			String artist = exInfo.albumInfo.artist;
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
			
			// Device title is compared with the album name, device album with item.artist and
			// device artist with item.description; all three must be exactly equal for the
			// highlight.
			if (title.equals(item.name) && 
					album.equals(item.artist) &&
					artist.equals(item.description))
			{
				holder.titleText.setTextColor(GlobalUIConfig.highlightTextColor);
			}
			else
			{
				holder.titleText.setTextColor(GlobalUIConfig.normalTextColor);
			}
		}
		else
		{
			holder.titleText.setTextColor(GlobalUIConfig.normalTextColor);
		}
	    	
	    	// Set again on every bind so the handler refers to the album now shown in this
	    	// recycled row.
	    	holder.presetButton.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View view) 
				{
					if (moreBtnClickListener != null) 
					{
						moreBtnClickListener.onMoreBtnClick(position, item);
					}
				}
			});
		
		return convertView;
	}
	
	public void setMoreBtnClickListener(IOnItemMoreBtnClickListener listener)
	{
		moreBtnClickListener = listener;
	}
	
	/**
	 * Read only in getView, so a change shows once the rows are bound again.
	 */
	public void setPresetHidden(boolean hidden)
	{
		presetHidden = hidden;
	}
	
	public static class HolderView
	{
		public TextView titleText = null;
		
		public TextView descText = null;
		
		public Button presetButton = null;
		
		public ImageView iconView = null;
	}
}
