/*
 * Lists the devices whose deviceInfoExt.getFirmwareVersion() is 1 and runs firmware updates on
 * them, one at a time or all at once. Each onResume rebuilds the list from WAUpnpDeviceManager and
 * marks each device ready (state 1), except devices already updating (state 2).
 * startFirmwareUpdate sets state 2 and starts a WiimuUpdate. Its status callbacks are moved to the
 * UI thread and set state 2 with progress, 4 on success or 3 on failure. The Done button is
 * disabled while any device is in state 2, and the Back key is consumed, so Done is the way out.
 * onDestroy resets the static flags that the update start sets.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.ReplaceXML_URL;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceFabriqUpgradeActivity extends Activity implements IUpdate {

	private TextView titleText;
	private TextView forceTipText;
	private TextView fabriqTipText;
	private Button updateAllButton;
	private Button doneButton;
	private ListView deviceListView;

	DeviceUpdateAdapter updateAdapter;
	LinearLayout stateLayout;
	LinearLayout backgroundLayout;

	/**
	 * Filled in onCreate with the 100 ids 5000 to 5099. Each update start polls the head, and
	 * nothing in this class puts ids back.
	 */
	public ConcurrentLinkedQueue<Integer> requestIds = new ConcurrentLinkedQueue<Integer>();

	boolean upgrading = false;
	private DlgLinkWarning linkWarningDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_fabriq_upgrade);

		backgroundLayout = (LinearLayout) findViewById(R.id.background);
		forceTipText = (TextView) findViewById(R.id.force_tip1);
		fabriqTipText = (TextView) findViewById(R.id.fabriq_tip2);
		deviceListView = (ListView) findViewById(R.id.upgrade_device_list);
		doneButton = (Button) findViewById(R.id.btn_done);
		updateAllButton = (Button) findViewById(R.id.updateAll);
		titleText = (TextView) findViewById(R.id.vtitle);

		titleText.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("devicelist_Update")));
		forceTipText.setText(SkinResourcesUtils.resolveString("force_tip1"));
		updateAllButton.setText(SkinResourcesUtils.resolveString("update_all"));
		doneButton.setText(SkinResourcesUtils.resolveString("devicelist_Done").toUpperCase());

		updateAdapter = new DeviceUpdateAdapter(this);
		updateAdapter.setUpdateListener(this);
		deviceListView.setAdapter(updateAdapter);
		stateLayout = (LinearLayout) findViewById(R.id.statelayout);
		stateLayout.setVisibility(View.VISIBLE);

		requestIds.clear();
		for (int i = 5000; i < 5100; i++) {
			requestIds.offer(i);
		}

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		updateAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled with its highlighted background for the rest of this
				// activity's life; nothing here enables it again.
				updateAllButton.setEnabled(false);
				int resId = AppConfig.useCustomSkin
						? R.drawable.devicemanage_update_fabriq_004_highlighted
						: R.drawable.devicemanage_update_fabriq_013_highlighted;
				updateAllButton.setBackgroundResource(resId);
				List<DeviceItem> list = updateAdapter.devices;
				for (int i = 0; i < list.size(); i++) {
					// Only ready (1) and failed (3) devices are started, so failures are retried,
					// and devices that are updating (2) or done (4) are skipped.
					if (list.get(i).updateInfo.state == 1 || list.get(i).updateInfo.state == 3) {
						startFirmwareUpdate(list, i, requestIds.poll());
					}
				}
			}
		});

		if (AppConfig.useCustomSkin) {
			StateListDrawable btnDrawable = ResourceManage.getInstance(this).createStateListDrawable(
					this.getResources(),
					getPackageName(),
					"deviceaddflow_addfail_fabriq_002_default",
					"deviceaddflow_addfail_fabriq_002_highlighted"
			);
			if (btnDrawable != null) {
				doneButton.setBackgroundDrawable(btnDrawable);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the CheckFirmware.stopped flag that startFirmwareUpdate sets to true, and lets
		// another screen show the firmware dialog again.
		CheckFirmware.stopped = false;
		MusicContentPagersActivity.isFirmwareDialogShown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		List<DeviceItem> allDevices = WAUpnpDeviceManager.getInstance().getAllDevices();
		List<DeviceItem> fabriqDevices = new ArrayList<DeviceItem>();

		for (DeviceItem item : allDevices) {
			// Each resume resets the progress of every flagged device to 0 and its status to 1,
			// except devices that are already mid-update.
			if (item.deviceInfoExt.getFirmwareVersion() == 1) {
				item.updateInfo.selected = true;
				if (item.updateInfo.state != 2) {
					item.updateInfo.progress = 0;
					item.updateInfo.state = 1;
				}
				item.updateInfo.deviceName = item.ssidName;
				// The current and target versions shown in each row come from the device's own
				// property values on every resume.
				item.updateInfo.currentVersion = item.deviceProperty.firmware;
				item.updateInfo.targetVersion = item.deviceProperty.newVersion;
				fabriqDevices.add(item);
			}
		}

		// With no matching devices the adapter keeps whatever list it already had.
		if (fabriqDevices.size() > 0) {
			// The tip text shows only the first device's new version.
			String newVersion = fabriqDevices.get(0).deviceProperty.newVersion;
			String tipText = String.format(SkinResourcesUtils.resolveString("fabriq_tip2"), newVersion);
			fabriqTipText.setText(tipText);
			updateAdapter.setDevices(fabriqDevices);
			updateAdapter.notifyDataSetChanged();
		}

		updateDoneButtonState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the screen closes only through Done.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDoneEnabled(boolean enabled) {
		doneButton.setEnabled(enabled);
	}

	public void updateDoneButtonState() {
		List<DeviceItem> devices = updateAdapter.devices;
		boolean canDone = true;
		for (int i = 0; i < devices.size(); i++) {
			// A single device in state 2 is enough to disable Done.
			if (devices.get(i).updateInfo.state == 2) {
				canDone = false;
			}
		}
		setDoneEnabled(canDone);
	}

	@Override
	public void onUpdateRequested(List<DeviceItem> devices, int position) {
		startFirmwareUpdate(devices, position, requestIds.poll());
	}

	public void startFirmwareUpdate(final List<DeviceItem> devices, final int index, int requestId) {
		FirmwareNewUpdater.useCustomPort = true;

		final WiimuUpdate updater = new WiimuUpdate(this);
		CheckFirmware.stopped = true;

		ReplaceXML_URL.replaceUrl(devices.get(index));

		// The device is marked as updating before the updater starts, so Done is disabled even
		// before the first callback.
		devices.get(index).updateInfo.progress = 0;
		devices.get(index).updateInfo.state = 2;
		updateAdapter.notifyDataSetChanged();
		updateDoneButtonState();

		updater.startUpdate(devices.get(index), new UpdateResult() {
			@Override
			public void onStatusChanged(final int status, final int progress) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "status=" + status + "||progress=" + progress);

				// Callbacks are applied through runOnUiThread because they change the adapter's
				// data and the Done button.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Status 0 is progress, 2 is success (progress 100, state 4), and -3, -1
						// and -2 are failures (state 3); any other status is ignored.
						if (status == 0) {
							devices.get(index).updateInfo.progress = progress;
							devices.get(index).updateInfo.state = 2;
							updateAdapter.notifyDataSetChanged();
							updateDoneButtonState();
						} else if (status == 2) {
							updater.stop();
							// For status 2 and -3 the current version is read again from the
							// device manager by uuid and left unchanged if the device is no longer
							// listed.
							DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(devices.get(index).uuid);
							if (device != null) {
								devices.get(index).updateInfo.currentVersion = device.deviceProperty.firmware;
							}
							devices.get(index).updateInfo.progress = 100;
							devices.get(index).updateInfo.state = 4;
							updateAdapter.notifyDataSetChanged();
							updateDoneButtonState();
						} else if (status == -3) {
							updater.stop();
							DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(devices.get(index).uuid);
							if (device != null) {
								devices.get(index).updateInfo.currentVersion = device.deviceProperty.firmware;
							}
							devices.get(index).updateInfo.state = 3;
							updateAdapter.notifyDataSetChanged();
							updateDoneButtonState();
						} else if (status == -1) {
							devices.get(index).updateInfo.state = 3;
							updateAdapter.notifyDataSetChanged();
							updateDoneButtonState();
						} else if (status == -2) {
							devices.get(index).updateInfo.state = 3;
							updateAdapter.notifyDataSetChanged();
							updateDoneButtonState();
						}
					}
				});
			}
		});
	}
}
