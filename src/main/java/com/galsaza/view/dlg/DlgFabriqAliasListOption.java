/*
 * Lets the user type a new alias for the selected device or pick one from a list, and sends it to
 * the device. Tapping a row stores it in selectedName and posts a message that copies it into the
 * input; typing posts a message that redraws the list. Confirm falls back to the first list item
 * on empty input, rejects a name any known master or slave already uses, then renames directly or
 * through the master. On success the local records are updated, the listener gets the name and the
 * dialog closes; failures retry while the shared counter allows.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceAliasAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.AliasListItem;

import java.util.List;

public class DlgFabriqAliasListOption extends Dialog {
	private Context context = null;
	private View contentView = null;
	private EditText nameInput;
	private Button confirmButton;

	private OnConfirmClickListener confirmListener;

	private ListView listView = null;
	private OptionAdapter adapter;
	TextView titleView;
	protected Handler handler = new Handler();

	private String selectedName = "";
	private DeviceAliasAction aliasAction = new DeviceAliasAction();
	private List<AliasListItem> aliasItems;

	/**
	 * Counts failed requests across both send paths; with maxRetries 3, requests go out at counts
	 * 0 through 3, so at most four are sent before the fourth failure ends the attempts.
	 */
	private int retryCount = 0;
	private final int maxRetries = 3;

	public DlgFabriqAliasListOption(Context context, List<AliasListItem> items) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
		aliasItems = items;

		Window window = this.getWindow();
		// Must precede setContentView, since a window feature cannot be requested after content is
		// set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable());
		this.setCancelable(true);

		// bindListeners relies on the fields that bindViews fills, so the two must run in this
		// order.
		if (context != null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.dlg_fabriq_alias_option, null);
			this.setContentView(contentView);
			this.bindViews();
			this.bindListeners();
			initPlaceholder();
		}
	}

	private void initPlaceholder() {

	}

	public void setAliasText(String text) {
		// Empty text is ignored; otherwise the cursor is moved to the end of the new text so
		// typing appends to it.
		if (nameInput != null && !StringUtils.isEmpty(text)) {
			nameInput.setText(text);
			nameInput.setSelection(text.length());
		}
	}

	public void setNameTextColor(int color) {
		if (nameInput != null) {
			nameInput.setTextColor(color);
		}
	}

	public void setTitleText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}

	}

	public void setConfirmText(String text) {
		if (confirmButton != null) {
			confirmButton.setText(text);
		}

	}

	private void bindViews() {
		nameInput = (EditText) contentView.findViewById(R.id.tv_dev_name);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		confirmButton.setText(SkinResourcesUtils.resolveString("content_Confirm").toUpperCase());

		listView = (ListView) contentView.findViewById(R.id.list_view);
		// With a null list the dialog is dismissed during construction and the ListView gets no
		// adapter.
		if(aliasItems == null){
			this.dismiss();
		}else{
			adapter = new OptionAdapter(context, aliasItems);
			listView.setAdapter(adapter);
		}
	}

	private void bindListeners() {

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit posts message 10, which redraws the rows so that a selected row's
				// highlight tracks whether the input still equals its name.
				uiHandler.sendEmptyMessage(10);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedName = nameInput.getText().toString();
				// An empty input falls back to the first list entry, so the list needs at least
				// one item here.
				if (TextUtils.isEmpty(selectedName)) {
					selectedName = aliasItems.get(0).getName();
				}

				// The check ignores case, so "Kitchen" is rejected when any device, the selected
				// one included, is named "kitchen".
				if (isAliasTaken(selectedName)) {
					WAApplication.instance.showToast((Activity) context, true, SkinResourcesUtils.resolveString("adddevice_Name_exists"));
				} else {
					submitAlias(selectedName);
				}
			}
		});
	}

	/**
	 * Bound to taps on the dialog background; it hides the keyboard that the name input opened.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		boolean status = imm.isActive();
		if (imm != null & status) {
			imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void submitAlias(String newName) {
		if (newName == null || newName.length() == 0) {
			this.dismiss();
			return;
		}
		DeviceItem currentDevice = WAApplication.instance.selectedDevice;
		if (currentDevice != null) {
			WAApplication.instance.showLoading((Activity) context, true, SkinResourcesUtils.resolveString("devicelist_Setting____"));
			// pendingSlave must be non-null; values other than "slave" or "master" send nothing
			// and clear the loading indicator.
			if (currentDevice.pendingSlave.equals("slave")) {
				// While Wi-Fi is connected a slave is renamed directly like a master; only when it
				// is disconnected does the request go through the master found by the slave's
				// router field.
				if (!WAApplication.instance.wifiDisconnected) {
					sendAliasToDevice(currentDevice, newName);
					return;
				} else {
					DeviceItem slave = WASlaveListDeviceManager.getInstance().getDevice(currentDevice.uuid);
					if (slave != null) {
						// Slaves are renamed through their master device
						DeviceItem master = WAUpnpDeviceManager.getInstance().getDevice(currentDevice.router);
						if (master != null) {
							sendAliasViaMaster(master, currentDevice, newName);
							return;
						}
					}
				}
			} else if (currentDevice.pendingSlave.equals("master")) {
				sendAliasToDevice(currentDevice, newName);
				return;
			}
			// Reached when no request was started, for example a disconnected slave whose slave
			// record or master is not found.
			WAApplication.instance.showLoading((Activity) context, false, null);
		}
	}

	/**
	 * Scans masters first, then slaves. An exception from any single item, such as a null name, is
	 * swallowed and the scan goes on; a null argument returns false.
	 */
	public boolean isAliasTaken(String newName) {
		if (newName != null) {

			List<DeviceItem> masters = WAUpnpDeviceManager.getInstance().getAllDevices();
			// toArray gives a separate array, so the loop reads a fixed copy of the slave list.
			DeviceItem[] slaves = WASlaveListDeviceManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);
			for (int ii = 0; ii < masters.size(); ii++) {
				try {
					DeviceItem item = masters.get(ii);
					// Devices with empty names are skipped, so they never count as a match.
					if (item != null && item.name.length() > 0) {
						if (newName.equalsIgnoreCase(item.name)) {
							return true;
						}
					}
				} catch (Exception e) {
				}
			}
			for (int ii = 0; ii < slaves.length; ii++) {
				try {
					DeviceItem item = slaves[ii];
					if (item != null && item.name.length() > 0) {
						if (newName.equalsIgnoreCase(item.name)) {
							return true;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	// Message 10 refreshes the list; any other message shows the picked name in the input
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// Setting the text fires the TextWatcher, which posts message 10; the redraw then
				// highlights the tapped row, because the input now equals its name.
				nameInput.setText(selectedName);
				nameInput.setSelection(selectedName.length());
			}
		}
	};

	/**
	 * Sends the name to the device itself; each failure increments retryCount and calls this
	 * method again, until the limit clears the loading indicator and closes the dialog.
	 */
	private void sendAliasToDevice(final DeviceItem item, final String newName) {
		if (retryCount > maxRetries) {
			WAApplication.instance.showLoading((Activity) context, false, null);
			this.dismiss();
			return;
		}

		SlaveDeviceAction.setDeviceName(item, newName, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				applyAlias(newName, item);
				item.name = newName;
				WAApplication.instance.showLoading((Activity) context, false, null);
				// The listener receives selectedName, which the confirm handler set to the same
				// value that arrives here as newName.
				if (confirmListener != null && !TextUtils.isEmpty(selectedName)) {
					confirmListener.onConfirm(selectedName);
				}
				dismiss();
			}

			@Override
			public void onError2(Exception error) {
				retryCount++;
				sendAliasToDevice(item, newName);
			}
		});
	}

	/**
	 * Follows the same retry and success flow as sendAliasToDevice, but the request goes to the
	 * master and names the slave as its target.
	 */
	private void sendAliasViaMaster(final DeviceItem master, final DeviceItem item, final String newName) {
		if (retryCount > maxRetries) {
			WAApplication.instance.showLoading((Activity) context, false, null);
			this.dismiss();
			return;
		}

		SlaveDeviceAction.setSlaveDeviceName(master, item, newName, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				applyAlias(newName, item);
				item.name = newName;
				WAApplication.instance.showLoading((Activity) context, false, null);
				if (confirmListener != null && !TextUtils.isEmpty(selectedName)) {
					confirmListener.onConfirm(selectedName);
				}
				dismiss();
			}

			@Override
			public void onError2(Exception error) {
				retryCount++;
				sendAliasViaMaster(master, item, newName);
			}
		});
	}

	/**
	 * Saves the renamed device through the alias action and copies the new name into the
	 * routerAlias of every slave grouped under it. An empty name or a null item changes nothing.
	 */
	private void applyAlias(final String newName, final DeviceItem item) {
		if (!newName.equals("") && item != null) {
			item.name = newName;
			aliasAction.updateAliasDevice(item.uuid, item);
			// Slaves are looked up by the renamed device's uuid, which their router holds.
			List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(item.uuid);
			for (int ii = 0; ii < slaves.size(); ii++) {
				DeviceItem slave = slaves.get(ii);
				slave.routerAlias = newName;
			}
		}
	}

	/**
	 * True only when the input is non-empty and exactly equal to txt, case included; the adapter
	 * uses it to decide which row to highlight.
	 */
	private boolean isCurrentName(String txt) {
		String currentName = nameInput.getText().toString();
		if (!StringUtils.isEmpty(currentName) && currentName.equals(txt)) {
			return true;
		} else {
			return false;
		}
	}

	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		this.confirmListener = listener;
	}

	public interface OnConfirmClickListener {
		void onConfirm(String name);
	}

	/**
	 * Caches the row's text view in the row's tag so that reused rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView nameText;
	}

	private class OptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AliasListItem> items;

		public OptionAdapter(Context context, List<AliasListItem> data) {
			inflater = LayoutInflater.from(context);
			items = data;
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dlg_fabriq_alias_list_option_item, null);
				holder = new ViewHolder();

				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AliasListItem item = items.get(position);
			final String name = item.getName();
			holder.nameText.setText(name);
			// A row is highlighted only if it is the tapped one and the input still holds exactly
			// its name; for example, after tapping "Den" and then typing "Dens", the next redraw
			// shows it unhighlighted.
			if (item.isSelected() && isCurrentName(name)) {
				holder.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
				convertView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.gray));
			} else {
				holder.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray));
				convertView.setBackgroundColor(Color.WHITE);
			}

			// The click listener is set again on every bind, because a reused row view gets a new
			// position and name.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedName = name;
					selectItem(position);
					notifyDataSetChanged();
					uiHandler.sendEmptyMessage(0);
				}
			});

			return convertView;
		}

		/**
		 * Leaves exactly one item selected and clears any earlier selection.
		 */
		private void selectItem(int position) {
			for (int i = 0; i < items.size(); i++) {
				AliasListItem data = items.get(i);
				if (i == position) {
					data.setSelected(true);
				} else {
					data.setSelected(false);
				}
			}
		}
	}
}
