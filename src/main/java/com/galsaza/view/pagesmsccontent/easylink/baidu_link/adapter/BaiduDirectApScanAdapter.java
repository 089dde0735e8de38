/*
 * Adapter for a list view of access points found by the Baidu DuerOS direct-AP scan, with one row
 * per DuerApDevice. Rows are recycled through a ViewHolder stored in the view's tag. getView shows
 * each device's SSID and marks the row at selectedIndex as chosen.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.galsaza.R;
import com.galsaza.utils.ByteIntConverter;

import config.GlobalUIConfig;

import java.util.List;

/**
 * 百度AP直连搜索热点module使用的Adapter
 *
 */
public class BaiduDirectApScanAdapter extends BaseAdapter {
	Context context;
	List<DuerApDevice> devices;

	private int selectedIndex;


	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return devices == null? 0:devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this reads devices without a null check.
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold = null;

		// Child views are looked up once per inflated row and cached in the holder. Recycled rows
		// skip the findViewById calls.
		if (convertView == null) {
			hold = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wifi_config_new_ui, null);

			hold.levelIcon = (ImageView) convertView
					.findViewById(R.id.wifi_level);
			hold.nameText = (TextView) convertView.findViewById(R.id.wifi_name);
			hold.checkedIcon = (ImageView) convertView
					.findViewById(R.id.wifi_checked);
			hold.checkedIcon.setImageResource(R.drawable.icon_wifi_check);
			hold.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		hold.nameText.setTextColor(GlobalUIConfig.defaultTextColor);
		DuerApDevice device = devices.get(position);
		// The SSID from the device is passed through ByteIntConverter.hexToString before display.
		hold.nameText.setText(ByteIntConverter.hexToString(device.getSsid()));
		hold.levelIcon.setVisibility(View.VISIBLE);
		hold.checkedIcon.setVisibility(View.INVISIBLE);

		int blue = context.getResources().getColor(R.color.white);
		int gray = GlobalUIConfig.unselectedTextColor;
		// Both branches set the text colour and check visibility. A recycled row would otherwise
		// keep the previous row's selected look.
		if(position==selectedIndex){
			hold.nameText.setTextColor(blue);
			hold.checkedIcon.setVisibility(View.VISIBLE);
		}else{
			hold.nameText.setTextColor(gray);
			hold.checkedIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView levelIcon;
		public TextView nameText;
		public ImageView checkedIcon;
		public ImageView lockIcon;

	}
}
