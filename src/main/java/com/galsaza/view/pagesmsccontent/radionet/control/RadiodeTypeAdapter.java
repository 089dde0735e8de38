/*
 * List adapter that draws radio items as rows with a title and, on the first row of each catalog
 * initial, a catalog header. The row count is capped by the count given to the constructor unless
 * that count is -1. When a current device exists, the row whose title, album and artist equal the
 * device's album info is highlighted. In that case the header is also chosen, by comparing
 * initials across items through getInitialAt and indexOfInitial.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ImageLoader_BaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class RadiodeTypeAdapter extends ImageLoader_BaseAdapter {
	private Context context = null;
	private List<RadioItem> items = new ArrayList<RadioItem>();
	private int maxCount = 0;

	static class HolderView {
		TextView nameView;
		TextView catalogView;
		
		View rootView;
	}

	public RadiodeTypeAdapter(Context c, int count) {
		context = c;
		maxCount = count;
	}

	public void setItems(List<RadioItem> list) {
		items = list;
	}

	public List<RadioItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// -1 means no cap; otherwise the count is the smaller of maxCount and the list size. For
		// example, a cap of 5 gives 5 rows with 8 items and 3 rows with 3 items; a cap of 0 gives
		// no rows.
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
		// Returns the position itself, not the RadioItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holder;
		// Only new rows inflate the layout and cache their views in a holder; recycled rows reuse
		// the holder from their tag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_radiode_type, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.vsong_name);
			holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		RadioItem t = items.get(position);
		if (t.type.equals(RadiodeType.EPISODE)) {
			
		}
			
		holder.nameView.setText(t.title);

		// Without a current device, only the title text is set.
		if (WAApplication.instance.currentDevice != null) {
			DeviceInfoExt deviceInfo = WAApplication.instance.currentDevice.deviceInfoExt;
			if (deviceInfo.albumInfo.title.equals(t.title)
					&& deviceInfo.albumInfo.album.equals(t.album)
					&& deviceInfo.albumInfo.artist.equals(t.artist)) {
				holder.nameView.setTextColor(GlobalUIConfig.highlightTextColor);
			} else {
				holder.nameView.setTextColor(GlobalUIConfig.primaryTextColor);
				holder.rootView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
			}

			// show the catalog header only on the first item of each initial
			int catalog = getInitialAt(position);
			// With catalogs "Alpha", "Beta", "Bravo", row 2 has initial 'B' and
			// indexOfInitial('B') returns 1, so only row 1 shows the B header.
			if (position == indexOfInitial(catalog)) {
				holder.catalogView.setVisibility(View.VISIBLE);
				holder.catalogView.setText(t.getCatalog());
			} else {
				holder.catalogView.setVisibility(View.GONE);
			}

			holder.nameView.setText(items.get(position).title);
		}
		return convertView;
	}
	
	public interface OnMoreItemClickListener {
	}
	
	/**
	 * Returns the first character of the item's catalog as an int character code.
	 */
	public int getInitialAt(int index) {
		return items.get(index).getCatalog().charAt(0);
	}

	/**
	 * Scans only the first getCount rows and compares the uppercased first character of each
	 * non-empty catalog. Returns -1 when no row matches.
	 */
	public int indexOfInitial(int initial) {
		for (int i = 0; i < getCount(); i++) {
			String title = items.get(i).getCatalog();
			if (!StringUtils.isEmpty(title)
					&& title.toUpperCase().charAt(0) == initial) {
				return i;
			}
		}
		return -1;
	}

}
