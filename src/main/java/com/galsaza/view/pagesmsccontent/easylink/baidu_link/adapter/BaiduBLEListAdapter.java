package com.galsaza.view.pagesmsccontent.easylink.baidu_link.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.List;

/**
 * 百度BLE配网搜索到的设备列表使用的Adapter, one row per device showing its BLE name.
 */
public class BaiduBLEListAdapter extends BaseAdapter {
	Context context;
	List<DuerBleDevice> devices;

	public BaiduBLEListAdapter(Context context, List<DuerBleDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows. getItem and getView index the list directly without that
		// guard.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled. A reused view keeps its old text until the setText below replaces
			// it.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		DuerBleDevice device = devices.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getBleDeviceName());
		return convertView;
	}
}
