/*
 * Fills a list with one row per DeviceItem and styles each row's button, progress bar and version
 * line from that item's UpdateInfo state. A tap on a row's button first switches the button to its
 * "updating" look, then passes the whole list and the row position to the IUpdate listener. Every
 * getView call inflates a new row instead of reusing convertView.
 */
package com.galsaza.view.pagesdevconfig;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DeviceUpdateAdapter extends BaseAdapter {
	/**
	 * setDevices replaces this reference without copying and does not call notifyDataSetChanged,
	 * so the caller must refresh the list.
	 */
	public List<DeviceItem> devices = new ArrayList<DeviceItem>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Must be set before any row button is tapped, because the click handler calls it directly.
	 */
	IUpdate updateListener;

	public DeviceUpdateAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDevices(List<DeviceItem> devices) {
		this.devices = devices;
	}

	public void setUpdateListener(IUpdate listener) {
		this.updateListener = listener;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row per call means a drawable changed in one state, such as the red progress bar
		// of state 3, never carries into another row.
		final View view = LayoutInflater.from(context).inflate(R.layout.item_update_device, null);
		TextView nameText = (TextView) view.findViewById(R.id.devicename);
		TextView versionText = (TextView) view.findViewById(R.id.update_version);
		final Button button = (Button) view.findViewById(R.id.btn_state);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.INVISIBLE);

		DeviceItem device = devices.get(position);
		UpdateInfo info = device.updateInfo;

		// State 1 shows an enabled, tinted "Update" button. State 2 shows progress with a disabled
		// "Updating" button. State 3 shows red progress with "Try Again". State 4 shows a blank,
		// disabled button. Any other value keeps the layout defaults.
		switch (info.state) {
		case 1: {
			progressBar.setVisibility(View.INVISIBLE);
			button.setEnabled(true);
			button.setText(SkinResourcesUtils.resolveString("devicelist_Update").toUpperCase());
			Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.update_list_fabriq));
			// The tint is applied only when a color list is returned; otherwise the wrapped
			// drawable is used untinted.
			ColorStateList colorList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonHighlightColor);
			if (colorList != null) {
				drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorList);
			}

			if (drawable != null && button != null)
				button.setBackgroundDrawable(drawable);

		}
			break;
		case 2:
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(info.progress);
			button.setEnabled(false);
			button.setText(SkinResourcesUtils.resolveString("devicelist_Updating").toUpperCase());
			button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_008_default);
			break;
		case 3:
			button.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
			button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_006_default);
			button.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(info.progress);
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_fabriqupdate_red));
			break;
		case 4:
			progressBar.setVisibility(View.INVISIBLE);
			button.setText("");
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_005);
			break;
		default:
			break;
		}

		nameText.setText(info.deviceName);
		// Only state 2 shows the target version; every other state shows the current version.
		if (info.state == 2) {
			versionText.setText(SkinResourcesUtils.resolveString("Upgrading to version") + " " + info.targetVersion);
		} else {
			versionText.setText(SkinResourcesUtils.resolveString("Current Version:") + " " + info.currentVersion);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button changes at once, before the listener updates the model. The next
				// getView redraws it from info.state, which overrides this look.
				button.setEnabled(false);
				button.setText(SkinResourcesUtils.resolveString("devicelist_Updating").toUpperCase());
				button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_008_default);
				updateListener.onUpdateRequested(devices, position);
			}
		});
		return view;
	}

}
