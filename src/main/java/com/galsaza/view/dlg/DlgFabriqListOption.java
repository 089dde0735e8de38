/*
 * Shows a device list whose rows can be checked or unchecked, along with an editable group name,
 * and passes both to a confirm listener. The constructor sets up an untitled window and inflates
 * the layout. Only when the context is non-null does it run initViews and then bindListeners, so
 * the views exist before listeners are attached. initViews picks a default name and builds an
 * OptionAdapter over the same list object the caller passed in. Row clicks change the checked
 * flags on those DeviceListItem objects in place, and the confirm button hands that list and the
 * edited name to OnConfirmClickListener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.DeviceListItem;

import java.util.List;

/**
 * 一键配置列表中选择 添加的设备
 */
public class DlgFabriqListOption extends Dialog {
	private Context context = null;
	private View contentView = null;
	

	/**
	 * The dialog, the adapter and the caller all hold this same list, so checked flags set in the
	 * dialog are visible through the caller's reference.
	 */
	private List<DeviceListItem> deviceItems;
	protected Handler handler = new Handler();
	
	private OnConfirmClickListener confirmListener;

	private ListView listView = null;
	private Button confirmButton;
	private EditText deviceNameEdit;
	
	private OptionAdapter adapter;

	public DlgFabriqListOption(Context context, List<DeviceListItem> deviceItems) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
		this.deviceItems = deviceItems;
		Window dlgWindow = this.getWindow();
		dlgWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dlgWindow.setBackgroundDrawable(new ColorDrawable());
		this.setCancelable(true);
		if (context != null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.dlg_fabriq_device_list_option, null);
			setContentView(contentView);

			initViews();
			bindListeners();
			setupExtras();
		}
	}

	private void setupExtras() {
		
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the button does nothing, and the dialog is not dismissed here
				// in either case, so the listener has to close it.
				if (confirmListener != null) {
					confirmListener.onConfirm(adapter.getItems(), deviceNameEdit.getText().toString());
				}

			}
		});
	}

	private void initViews() {
		deviceNameEdit = (EditText)contentView.findViewById(R.id.et_dev_name);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		
		confirmButton
				.setText(SkinResourcesUtils.resolveString("OK"));
		
		// A null or empty list dismisses at once, so get(0) below always has an item.
		if (deviceItems == null || deviceItems.isEmpty()) {
			dismiss();
		} else {
			DeviceItem firstItem = deviceItems.get(0).getDevice();
			// When the first device already leads a group with slaves, its own label is kept as
			// the default name.
			List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(firstItem.uuid);
			String defaullname = "";
			if (slaves != null && slaves.size() > 0) {
				defaullname = firstItem.label;
			} else {
				// Otherwise a numbered name is chosen. Each master that has slaves is compared
				// once, in list order, with the current candidate, and a match moves the candidate
				// to the next number. Example: masters labeled "Group 1" and then "Group 2" give
				// "Group 2" after the first and "Group 3" after the second.
				int index = 1;
				defaullname = "Group" + " " + index;
				
				List<DeviceItem> items = WAUpnpDeviceManager.getInstance().getMasterDevices();
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						DeviceItem temp = items.get(i);
						List<DeviceItem> tempSlaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(temp.uuid);
						if (tempSlaves != null && tempSlaves.size() >0) {
							String tempName = temp.label;
							if (tempName.equals(defaullname)) {
								index += 1;
								defaullname = "Group" + " " + index;
							}
						}
					
					}
				}
				
			}
			deviceNameEdit.setText(defaullname);
			// Puts the cursor after the default name so that typing appends to it.
			deviceNameEdit.setSelection(defaullname.length());
			adapter = new OptionAdapter(context, deviceItems);
			listView.setAdapter(adapter);
		}
	}

	public final class ViewHolder {
		public TextView nameText;
		public ImageView iconView;
	}

	private class OptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DeviceListItem> items;

		public OptionAdapter(Context context,
				List<DeviceListItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		/**
		 * Returns the list given to the constructor, so the confirm callback sees the live checked
		 * flags.
		 */
		public List<DeviceListItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row is inflated, and its views cached in a ViewHolder tag,
			// only when no old view is offered.
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.dlg_fabriq_device_list_option_item,
								null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_check_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DeviceListItem listItem = items.get(position);
			DeviceItem item = listItem.getDevice();
			String itemName = item.name;
			// A name that is empty or only whitespace falls back to the device's ssidName.
			itemName = itemName.trim().length() == 0 ? item.ssidName : itemName;
			holder.nameText.setText(itemName);
			// The color is reset to black on every bind because a recycled row may still carry the
			// gray of a disabled item.
			holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
			holder.iconView
					.setImageResource(listItem.isChecked() ? R.drawable.devicemanage_devicelist_fabriq_013
							: R.drawable.devicemanage_devicelist_fabriq_014);
			// Disabled items always show the unchecked icon in gray, whatever their checked flag,
			// and the row click below leaves them as they are.
			if (!items.get(position).isEnabled()) {
				holder.iconView
						.setImageResource(R.drawable.devicemanage_devicelist_fabriq_014);
				holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
			}

			// The listener is set on the row view itself on every bind and captures this
			// position's item, so a recycled view toggles the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!listItem.isEnabled()) {
						return;
					}
					// Flips the flag on the shared item and then redraws the list so the icon
					// follows the new state.
					if (listItem.isChecked()) {
						listItem.setChecked(false);
					} else {
						listItem.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	public static interface OnConfirmClickListener {
		public void onConfirm(List<DeviceListItem> items, String name);
	}
	
	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		confirmListener = listener;
	}
}
