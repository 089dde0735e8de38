package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.R;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.DeviceAddAliasAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgAliasEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Names a device: the user picks one of the suggested room names, or types one of his own in
 * the first row, and the name is sent to the device with setDeviceName. Names already used by
 * other devices cannot be picked.
 * <p>
 * Started from the device options (extra "fromOption") for the selected device, or at the end of
 * a setup flow (extra "fromWPS") for the device placed in {@link #currentDevice}. After a
 * successful rename the result carries "Alexa" or "DUEROS" when the device offers that voice
 * service, so the setup flow can go on to its login.
 */
public class AliasSettingActivity extends Activity implements IInitView {

	/**
	 * Set by the setup flows before they start this screen; only read when "fromWPS" is given.
	 */
	public static DeviceWFUPItem currentDevice;

	/**
	 * Suggested names; their keys are resolved through the skin strings.
	 */
	private static final String[] SUGGESTED_NAMES = new String[] {
			"adddevice_Living_Room", "adddevice_Bedroom", "adddevice_Kitchen",
			"adddevice_Dining_Room", "adddevice_Bathroom", "adddevice_Office",
			"adddevice_Study", "adddevice_Kids_Room", "adddevice_Garage" };

	private ImageView backView;
	private TextView titleView;
	private TextView hintView;
	private ListView listView;
	private Button doneButton;

	private DeviceAddAliasAdapter adapter;
	private DeviceItem device;
	/**
	 * Empty means nothing chosen; Done then shows the empty-content toast.
	 */
	private String selectedName = "";
	private boolean fromOption = false;
	/**
	 * A non-empty value selects currentDevice and, after a rename without a voice service, leads
	 * to the success screen.
	 */
	private String fromWps = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_alias_setting);

		Intent intent = getIntent();
		if (intent != null) {
			fromOption = intent.getBooleanExtra("fromOption", false);
			if (intent.hasExtra("fromWPS")) {
				fromWps = intent.getStringExtra("fromWPS");
			}
		}
		// The setup flows hand their device over through the static field; every other caller
		// renames the selected device.
		if (!StringUtils.isEmpty(fromWps) && currentDevice != null) {
			device = currentDevice;
		} else {
			device = WAApplication.instance.selectedDevice;
		}
		LogsUtil.logVerbose("ALIAS", "fromWPS: " + fromWps + ", fromOption: " + fromOption);

		initViews();
		bindListeners();
		initData();
	}

	public void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.vtitle);
		hintView = (TextView) findViewById(R.id.vtxt_label1);
		listView = (ListView) findViewById(R.id.vlist);
		doneButton = (Button) findViewById(R.id.btn_done);

		titleView.setText(SkinResourcesUtils.resolveString("adddevice_Name_Device"));
		// The hint label may be missing from the layout; title and Done button are required.
		if (hintView != null) {
			hintView.setText(SkinResourcesUtils.resolveString("adddevice_Choose_a_name_for_your_speaker"));
		}
		doneButton.setText(SkinResourcesUtils.resolveString("adddevice_Done"));

		adapter = new DeviceAddAliasAdapter(this);
		listView.setAdapter(adapter);
		FontManager.applyFont((ViewGroup) getWindow().getDecorView());
	}

	public void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename(selectedName);
			}
		});

		adapter.setCheckChangedListener(new DeviceAddAliasAdapter.ICheckChangedListener() {
			@Override
			public void onItemChecked(int position, String name) {
				// Done sends whichever name was checked last.
				selectedName = name;
			}

			@Override
			public void onItemUnchecked(int position, String name) {
				// A refused pick, such as a name in use, leaves selectedName as it was.
				WAApplication.instance.showToast(AliasSettingActivity.this, true,
						SkinResourcesUtils.resolveString("adddevice_The_name_is_already_in_use"));
			}
		});

		// Row 0 has no radio button: it opens the editor for a name of the user's own.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					showAliasEditor();
				} else {
					adapter.selectItem(position);
				}
			}
		});
	}

	public void initData() {
		// Index 0 is always the custom-name row that the click listener maps to the editor.
		Vector<String> names = new Vector<String>();
		Map<String, Boolean> states = new HashMap<String, Boolean>();
		names.add(SkinResourcesUtils.resolveString("adddevice_Custom_Name"));
		for (String key : SUGGESTED_NAMES) {
			String name = SkinResourcesUtils.resolveString(key);
			// Two keys that resolve to the same text are listed once.
			if (!names.contains(name)) {
				names.add(name);
				// States are keyed by name text, not position, so inserting rows does not shift
				// them.
				states.put(name, false);
			}
		}
		// The device's present name is listed and checked, unless it is still the factory SSID.
		if (device != null && !StringUtils.isEmpty(device.name) && !device.name.equals(device.ssidName)) {
			if (!names.contains(device.name)) {
				// The present name goes to index 1, as the first real choice below the custom-name
				// row.
				names.add(1, device.name);
			}
			states.put(device.name, true);
			selectedName = device.name;
		}
		adapter.setNames(names);
		adapter.setCheckedStates(states);
		// The device's own entry is left out by uuid, so its present name stays selectable.
		adapter.setDisabledItems(getOtherDeviceNames());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Names of the other devices on the network; the same name twice would make them hard to tell
	 * apart.
	 */
	private List<String> getOtherDeviceNames() {
		List<String> used = new ArrayList<String>();
		List<DeviceItem> all = WAUpnpDeviceManager.getInstance().getAllDevices();
		if (all != null) {
			for (DeviceItem item : all) {
				// Entries without a name cannot clash and are skipped.
				if (item == null || item.name == null) continue;
				if (device != null && item.uuid != null && item.uuid.equals(device.uuid)) continue;
				used.add(item.name);
			}
		}
		return used;
	}

	private void showAliasEditor() {
		DlgAliasEditor editor = new DlgAliasEditor(this);
		editor.setTitle(SkinResourcesUtils.resolveString("adddevice_Custom_Name"));
		editor.setCancelText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
		editor.setConfirmText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
		editor.setHint("");
		editor.setListener(new DlgAliasEditor.IAliasEditorListener() {
			@Override
			public void onAliasConfirmed(Dialog dialog, String alias) {
				if (StringUtils.isEmpty(alias)) {
					WAApplication.instance.showToast(AliasSettingActivity.this, true,
							SkinResourcesUtils.resolveString("adddevice_Content_is_empty"));
					return;
				}
				// A typed name joins the list right below the editor row and is checked.
				List<String> names = adapter.getNames();
				// A name already listed is only selected, never added twice.
				if (!names.contains(alias)) {
					names.add(1, alias);
					adapter.getCheckedStates().put(alias, false);
				}
				// Selected through the adapter by index, the same path a tapped row takes.
				adapter.selectItem(names.indexOf(alias));
			}
		});
		editor.show();
	}

	private void rename(final String name) {
		// Without a device there is nothing to rename; the screen closes with no result.
		if (device == null) {
			finish();
			return;
		}
		if (StringUtils.isEmpty(name)) {
			WAApplication.instance.showToast(this, true,
					SkinResourcesUtils.resolveString("adddevice_Content_is_empty"));
			return;
		}
		// The loading indicator is closed on both the success and the error path.
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("devicelist_Please_wait"));
		SlaveDeviceAction.setDeviceName(device, name, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object obj) {
				super.onSuccess2(obj);
				// The callback may arrive off the main thread; the views and toasts are touched
				// only on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRenamed(name);
					}
				});
			}

			@Override
			public void onError2(final Exception e) {
				super.onError2(e);
				// On failure the screen stays open, so the user can try again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// e may be null, so the message is guarded.
						LogsUtil.logVerbose("ALIAS", "rename failed: " + (e == null ? "" : e.getMessage()));
						WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
						WAApplication.instance.showToast(AliasSettingActivity.this, true,
								SkinResourcesUtils.resolveString("devicelist_Fail"));
					}
				});
			}
		});
	}

	private void onRenamed(String name) {
		WAApplication.instance.showLoading(this, false, null);
		// Local copies change only after the device has accepted the name.
		device.name = name;
		// The list and the selected device hold their own copies of the item.
		DeviceItem known = WAUpnpDeviceManager.getInstance().getDevice(device.uuid);
		if (known != null) {
			known.name = name;
		}
		DeviceItem selected = WAApplication.instance.selectedDevice;
		if (selected != null && selected.uuid != null && selected.uuid.equals(device.uuid)) {
			selected.name = name;
		}
		// The list rows show the name recorded here; the redraw below picks it up.
		FragMenuContentRT.deviceNames.put(device.uuid, name);
		MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();

		Intent result = new Intent();
		boolean voiceService = false;
		// Alexa is checked first, so a device offering both voice services reports only "Alexa".
		if (device.deviceProperty != null && !StringUtils.isEmpty(device.deviceProperty.alexaVersion)) {
			result.putExtra("Alexa", "Alexa");
			voiceService = true;
		} else if (device.deviceProperty != null && !StringUtils.isEmpty(device.deviceProperty.duerosVersion)) {
			result.putExtra("DUEROS", "DUEROS");
			voiceService = true;
		}
		// RESULT_OK is set on every successful rename, with or without voice extras.
		setResult(RESULT_OK, result);

		// At the end of a setup flow without a voice service the success screen closes it.
		if (!StringUtils.isEmpty(fromWps) && !voiceService) {
			Intent success = new Intent(this, AliasSuccessActivity.class);
			success.putExtra("fromWPS", fromWps);
			// Started before finish, so the setup flow carries on in the success screen.
			startActivity(success);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller sees RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
