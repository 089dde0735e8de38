/*
 * List adapter for radio stations, podcasts and episodes. It picks one of two row layouts by item
 * type and fills in station details lazily. When it binds a row with missing now-playing text,
 * bitrate or play URI, it asks RadioNetGetData for the data. Once the callback finds the item
 * filled, refreshItemInfo redraws just that visible row without rebinding the list. Each row's
 * play-state icon and highlight come from isItemPlaying, which compares the item with the current
 * device's album info. Taps on the icon button go to the registered OnMoreItemClickListener.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class RadionetAdapter extends ImageLoader_BaseAdapter {
	private Context context = null;
	private List<RadioItem> items = new ArrayList<RadioItem>();
	private int maxCount = 0;
	/**
	 * Optional; clicks are ignored while it is null.
	 */
	private OnMoreItemClickListener moreClickListener;
	/**
	 * When true, getView skips loading artwork; setItems resets it to false.
	 */
	public boolean skipImages = false;
	/**
	 * One shared fetcher for the now-playing and station-detail requests issued from getView.
	 */
	RadioNetGetData netData;
	
	static class HolderView {
		TextView nameView;
		TextView singerView;
		TextView paramView;
		TextView durationStrView;
		TextView durationView;
		ImageView iconView;
		ImageButton moreButton;
		
		View rootView;
	}

	public RadionetAdapter(Context c, int count) {
		context = c;
		// The count argument is not stored; maxCount -1 makes getCount return the full list size.
		maxCount = -1;
		netData = new RadioNetGetData();
	}

	public void setItems(List<RadioItem> list) {
		items = list;
		skipImages = false;
	}

	public void setMaxCount(int count) {
	}

	public List<RadioItem> getItems() {
		return items;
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final RadioItem item = items.get(position);
		
		final HolderView holder;
		// A recycled view's holder has durationStrView set only if that view was inflated with the
		// episode layout, so comparing this with the item type tells whether the view fits.
		if (convertView == null || item.type.equals(RadiodeType.EPISODE)
				!= (((HolderView) convertView.getTag()).durationStrView != null)) {
			holder = new HolderView();
			
			// The layout is picked by the item type; a recycled view carrying the other layout
			// is inflated anew.
			if (item.type.equals(RadiodeType.EPISODE)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_radiode_list_episodes, null);
				holder.durationStrView = (TextView) convertView.findViewById(R.id.vsong_durationstr);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_radiode_list, null);
			}
			holder.moreButton = (ImageButton) convertView.findViewById(R.id.vmore);
			holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			holder.nameView = (TextView) convertView.findViewById(R.id.vsong_name);
			holder.singerView = (TextView) convertView.findViewById(R.id.vsong_singername);
			holder.paramView = (TextView) convertView.findViewById(R.id.parameter);
			holder.durationView = (TextView) convertView.findViewById(R.id.vsong_duration);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		if (item.type.equals(RadiodeType.EPISODE)) {
			holder.iconView.setVisibility(View.GONE);
			holder.nameView.setText(item.title);
			holder.paramView.setText(item.description);
			// Shows characters 4 to 15 of publishDate; a string shorter than 16 characters makes
			// substring throw.
			holder.singerView.setText(item.publishDate.substring(4, 16));
			holder.durationStrView.setText(item.durationText);
			
			// An expanded item lets its description wrap over several lines; a collapsed one shows
			// a single line.
			if (item.expanded) {
				holder.paramView.setSingleLine(false);
			} else {
				holder.paramView.setSingleLine(true);
			}
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.title);
			
			// The extra info line is set only when bitrate, format and extra info are all
			// non-empty.
			if (!TextUtils.isEmpty(item.bitrate) && !TextUtils.isEmpty(item.format)
					&& !TextUtils.isEmpty(item.getExtraInfo())) {
				holder.paramView.setText(item.getExtraInfo());
			}
			holder.singerView.setText(item.nowPlaying);
			holder.singerView.setTextColor(Color.WHITE);
			// Each bind of a station row without now-playing text starts a request. The callback
			// checks the same item object again and repaints the row only once nowPlaying has been
			// filled.
			if (TextUtils.isEmpty(item.nowPlaying)) {
				netData.getNowPlaying(null, item, item.id, new RadioNetGetData.ResponseLister() {
					
					@Override
					public void onListResultWithPage(String query, int page, int totalPageCount, List<RadioItem> datas) {
					}
					
					@Override
					public void onListResult(String query, int totalCount, List<RadioItem> datas) {
						
						if (!TextUtils.isEmpty(item.nowPlaying)) {
							refreshItemInfo(item, parent, position);
						}
					}
					
					@Override
					public void onError(Throwable error) {
					}
				});
			}
		}
		
		holder.moreButton.setVisibility(View.VISIBLE);
		// The play drawable marks the item that is playing now, and the pause drawable marks every
		// other item.
		if (isItemPlaying(item)) {
			holder.moreButton.setImageResource(R.drawable.select_icon_mymusic_play);
		} else {
			holder.moreButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
		

		holder.durationView.setText(ModelUtil.toTimeString(item.duration));
		
		// The same drawable serves as placeholder while loading and as the image on error.
		if (!skipImages) {
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setPlaceHolderResId(R.drawable.global_images)
					.setErrorResId(R.drawable.global_images)
					.build();
			GlideMgtUtil.loadStringRes(context, holder.iconView, item.albumArtUri, config, null);
		}

		// query missing station details
		boolean isNeedToQuery = false;
		// Runs for any row type, episodes included, whenever bitrate, play URI or now-playing text
		// is empty. The callback repaints unless bitrate and nowPlaying are both still empty.
		if (TextUtils.isEmpty(item.bitrate) || TextUtils.isEmpty(item.playUri) 
				|| TextUtils.isEmpty(item.nowPlaying)) {
			isNeedToQuery = true;
		}
		if (isNeedToQuery) {
			netData.fillStationDetails(null, item, item.id, new RadioNetGetData.ResponseLister() {
				
				@Override
				public void onListResultWithPage(String query, int page, int totalPageCount, List<RadioItem> datas) {
				}
				
				@Override
				public void onListResult(String query, int totalCount, List<RadioItem> datas) {
					boolean isNeedToQuery = false;
					if (TextUtils.isEmpty(item.bitrate) && TextUtils.isEmpty(item.nowPlaying)) {
						isNeedToQuery = true;
					}
					if (!isNeedToQuery) {
						refreshItemInfo(item, parent, position);
					}
				}
				
				@Override
				public void onError(Throwable error) {
				}
			});
		}

		// Highlight colours and the click listener are set only when a device is selected.
		if (WAApplication.instance.currentDevice != null) {
			DeviceInfoExt deviceInfo = WAApplication.instance.currentDevice.deviceInfoExt;
			if (isItemPlaying(item)) {
				holder.nameView.setTextColor(GlobalUIConfig.highlightTextColor);
			} else {
				holder.nameView.setTextColor(GlobalUIConfig.primaryTextColor);
				holder.rootView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
			}
			
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreClickListener != null) {
						// Passes the row position and the adapter's backing list itself.
						moreClickListener.onMoreClick(position, items);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 刷新单个条目,此条目为当前指定的可见条目
	 */
	void refreshItemInfo(final RadioItem item, final ViewGroup parent, final int selectedPosition) {
		// parent must be a ListView or the cast throws. The adapter position becomes a child index
		// by subtracting the first visible position. A parent tagged with text containing
		// FragSearchMain lowers that first position by two, so position 7 with first visible 3
		// gives child 6 instead of 4.
		ListView listView = (ListView)parent;
		if (listView != null) {
			int firstPosition = listView.getFirstVisiblePosition();
			if (parent.getTag() != null) {
				String tag = (String) parent.getTag();
				if (tag.contains("FragSearchMain")) {
					firstPosition -= 2;
				}
			}
			int wantedChild = selectedPosition - firstPosition;
			// 判断指定项是否可见
			if (wantedChild < 0) {
				return;
			}

			View wantedView = listView.getChildAt(wantedChild);
			if (wantedView != null) { // 得到指定项的view
				TextView paramView = (TextView) wantedView.findViewById(R.id.parameter);
				if (paramView != null) {
					// For bitrate 128 and format MP3, the text reads "128 kbps, MP3, " followed by
					// the extra info.
					paramView.setText(item.bitrate + " kbps, " + item.format + ", " + item.getExtraInfo());
				}
				
				TextView singerView = (TextView) wantedView.findViewById(R.id.vsong_singername);
				singerView.setText(item.nowPlaying);
			}
		}
	}

	/**
	 * Same rules as PlayRadiode's check, except that a station also matches when the device title
	 * contains its now-playing text. For example, device title "Artist - Song" matches nowPlaying
	 * "song". An empty title or empty now-playing text never sets its flag.
	 */
	private boolean isItemPlaying(RadioItem item) {
		final DeviceItem deviceItem = WAApplication.instance.currentDevice;

		if (deviceItem == null) {
			return false;
		}

		final DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
		if (item.type.equals(RadiodeType.PODCAST)) {
			if (deviceInfo.albumInfo.title.equalsIgnoreCase(item.title)
					&& deviceInfo.albumInfo.playUri.equalsIgnoreCase(item.playUri)
					&& deviceInfo.getPlayStatus().equals("PLAYING")) {
				return true;
			}
		} else if (item.type.equals(RadiodeType.STATION)){
			
			boolean flag1 = false,flag2 = false;
			if (!TextUtils.isEmpty(item.title)){
				if (deviceInfo.albumInfo.title.toLowerCase().contains(item.title.toLowerCase())) {
					flag1 = true;
				}
			}
			
			if (!TextUtils.isEmpty(item.nowPlaying)){
				if (deviceInfo.albumInfo.title.toLowerCase().contains(item.nowPlaying.toLowerCase())) {
					flag2 = true;
				}
			}
			
			if ((flag1 || flag2) && deviceInfo.getPlayStatus().equals("PLAYING")) {
				return true;
			}
			
		
		} else {
			if (deviceInfo.albumInfo.title.equalsIgnoreCase(item.title)
						&& deviceInfo.albumInfo.playUri.equalsIgnoreCase(item.playUri)
						&& deviceInfo.getPlayStatus().equals("PLAYING")) {
					return true;
			}
		}

		return false;
	}
	
	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.moreClickListener = onMoreItemClickListener;
	}
	
	
	public interface OnMoreItemClickListener {
		/**
		 * Receives the tapped row position and the adapter's current list.
		 */
		public void onMoreClick(int position, List<RadioItem> items);
	}

}
