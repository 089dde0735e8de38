/*
 * Binds vTuner search results to rows of item_vtuner_search_main in the same way as the main
 * vTuner list. "Dir" rows show a directory name with the first cover and a hidden more button.
 * "Station" rows show the station name, the second cover and the more button, and are highlighted
 * when they match the current device's album title. Row taps and more-button taps are forwarded
 * with position and item to the two listener interfaces when those listeners are set.
 */
package com.galsaza.adapter.vtuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

import java.util.List;

public class VTunerSearchMainAdapter extends ScrollImageBaseAdapter {

	Context context;
	/**
	 * Starts null, unlike the main adapter; getCount treats null as empty, so no rows show until
	 * setItems is called.
	 */
	List<VTunerBaseItem> items;

	public IOnItemMoreClicked moreClickListener = null;
	public IOnItemClicked clickListener = null;

	public VTunerSearchMainAdapter(Context c) {
		context = c;
	}

	public void setItems(List<VTunerBaseItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		View itemView;
		ImageView cover;
		TextView title;
		ImageView moreButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (null == convertView) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_vtuner_search_main, null);

			holder.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
			holder.title = (TextView) convertView.findViewById(R.id.bar_title);
			holder.moreButton = (ImageView) convertView
					.findViewById(R.id.vmore);
			holder.itemView = convertView;
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();

		final VTunerBaseItem item = items.get(position);

		// Reset before the type checks so a recycled row that was highlighted does not keep that
		// colour.
		holder.title.setTextColor(GlobalUIConfig.normalTextColor);
		// A title other than "Dir" or "Station" leaves the text, cover and more-button state from
		// the row's previous use.
		if (item.title.equals("Dir")) {
			// Every "Dir" row here is cast to VTunerDirItem; empty category falls back to
			// fallbackName.
			VTunerDirItem vitem = (VTunerDirItem) item;
			if (StringUtils.isEmpty(vitem.category))
				holder.title.setText(vitem.fallbackName);
			else
				holder.title.setText(vitem.category);

			holder.moreButton.setVisibility(View.GONE);
			holder.cover.setBackgroundResource(R.drawable.sourcemanage_vtuner_001);
		} else if (item.title.equals("Station")) {
			VTunerStationItem vitem = (VTunerStationItem) item;
			holder.title.setText(vitem.stationName);
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.cover.setBackgroundResource(R.drawable.sourcemanage_vtuner_002);
            // The match uses trimmed strings: station "Jazz FM " against album title "Jazz FM" is
            // highlighted.
            if( WAApplication.instance.currentDevice != null ) {
            	if (WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo().getTitle().trim().equals(vitem.stationName.trim())) {
    				holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
    			}
            }
		}

		/**
		 * 更多处理
		 */
		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreClickListener != null)
					moreClickListener.onItemMoreClick(position, item);
			}
		});

		// Both listeners capture the position and item of this bind, and they are replaced on each
		// bind, so a recycled row never reports its old item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.onItemClick(position, item);
			}
		});

		return convertView;
	}

	/**
	 * The stored listeners are read when a tap happens, so setting one after the rows are shown
	 * still works.
	 */
	public void setOnItemMoreClickedListener(IOnItemMoreClicked i) {
		moreClickListener = i;
	}

	public interface IOnItemMoreClicked {
		public void onItemMoreClick(int index, VTunerBaseItem item);
	}

	public void setOnItemClickedListener(IOnItemClicked i) {
		clickListener = i;
	}

	public interface IOnItemClicked {
		public void onItemClick(int index, VTunerBaseItem item);
	}
}
