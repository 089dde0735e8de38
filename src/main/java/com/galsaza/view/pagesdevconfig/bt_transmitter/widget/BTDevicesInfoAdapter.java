/*
 * Backs a ListView of Bluetooth devices. getView recycles rows through a HolderView tag, labels
 * each row with the device name or its address, and styles it by connected and deviceType. A row
 * whose connected flag is set shows the action strip; deviceType 1 marks the active link and is
 * the only type that enables Disconnect. Taps on the row, the arrow, Forget and Disconnect are
 * passed by position to the single listener from setOnItemClickListener, which uses them to index
 * its own list.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class BTDevicesInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, but setDevices may replace it with null; getCount then reports zero rows.
	 */
	private List<BTDeviceItem> devices = new ArrayList<BTDeviceItem>();
	private IOnItemClickImpl listener;
	
	class HolderView{
		public View rootView;
		public ImageView iconView;
		public TextView nameText;
		public TextView moreText;
		public LinearLayout actionLayout;
		public TextView disconnectText;
		public TextView forgetText;
	}
	public BTDevicesInfoAdapter(Context context) {
		this.context = context;
	}
	
	public void setDevices(List<BTDeviceItem> devices) {
		// Keeps the caller's list by reference, so later changes to that list show on the next
		// redraw.
		this.devices = devices;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return devices == null?0:devices.size();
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
		HolderView holder;
		if(convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_btdevices, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.moreText = (TextView) convertView.findViewById(R.id.tv_more);
			holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.vlayout_02);
			holder.disconnectText = (TextView) convertView.findViewById(R.id.tv_disconnect);
			holder.forgetText = (TextView) convertView.findViewById(R.id.tv_forget);
			holder.rootView = convertView;
			// The holder is stored as the view tag, so recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		final BTDeviceItem item = devices.get(position);
		holder.forgetText.setText(SkinResourcesUtils.resolveString("devicelist_Forget"));
		holder.disconnectText.setText(SkinResourcesUtils.resolveString("devicelist_Disconnect"));
		
		if(StringUtils.isEmpty(item.name)) {
			holder.nameText.setText(item.address);
		} else {
			holder.nameText.setText(item.name);
		}
		
		// Here connected means the row is expanded, not that the link is up; the fragment's More
		// handling flips it.
		if(item.connected) {
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.forgetText.setVisibility(View.VISIBLE);
			if(1 == item.deviceType) {
				holder.disconnectText.setVisibility(View.VISIBLE);
			} else {
				holder.disconnectText.setVisibility(View.GONE);
			}
			
			holder.moreText.setText("↓");
		} else {
			holder.actionLayout.setVisibility(View.GONE);
			holder.forgetText.setVisibility(View.GONE);
			holder.disconnectText.setVisibility(View.GONE);
			holder.moreText.setText("→");
		}
		
		// Types other than 0 and 1 leave the colour and icon as the recycled view last had them.
		if(1 == item.deviceType) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.prog_fg));
			holder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_selected);
		} else if (item.deviceType == 0) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
			holder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_default);
		}
		
		// Listeners are rebuilt on every bind so each one captures the current position; with no
		// listener set, taps are ignored.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		
		holder.moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onMoreClick(position);
				}
			}
		});
		
		holder.forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onForgetClick(position);
				}
			}
		});
		
		holder.disconnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onDisconnectClick(position);
				}
			}
		});
		return convertView;
	}
	/**
	 * Each callback gets the adapter position, which indexes the same list passed to setDevices.
	 */
	public interface IOnItemClickImpl{
		void onItemClick(int position);
		void onMoreClick(int position);
		void onForgetClick(int position);
		void onDisconnectClick(int position);
	}
	public void setOnItemClickListener(IOnItemClickImpl listener){
		this.listener = listener;
	}
}
