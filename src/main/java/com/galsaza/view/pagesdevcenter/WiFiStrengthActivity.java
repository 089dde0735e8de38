/*
 * Shows the selected device's Wi-Fi signal as a percentage bar and text, along with the name of
 * the network it is joined to. onResume takes the device from WAApplication, draws its current
 * property at once and starts a background loop. Every five seconds that loop asks the UI thread
 * to fetch a fresh DeviceProperty, and the fetch callback stores it and redraws. The shared
 * polling flag is set in onResume and cleared in onStop, and clearing it is the only way the loop
 * ends.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;

public class WiFiStrengthActivity extends Activity implements IInitView {
	
	/**
	 * 标题栏
	 */
	private Button backButton = null;
	
	private TextView titleText = null;
	
	private ProgressBar strengthBar = null;
	
	private TextView selectNetworkText = null;
	
	private TextView strengthText = null;
	
	private TextView hintText = null;
	
	private Resources resources = null;

	/**
	 * Latest property for the device; written on resume and by each fetch callback, read by
	 * updateStrength.
	 */
	private DeviceProperty deviceProperty;

	/**
	 * Loop condition for the polling thread; true from onResume until onStop.
	 */
	private boolean polling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifi_strength);
		
		resources = WAApplication.instance.getResources();
		
		// 绑定Views
		initViews();
		// 设置返回按钮监听器
		initListeners();
		
		// 初始化数据
		initContent();
	}
	
	@Override
	public void initViews() {
		backButton = (Button)findViewById(R.id.vback);
		titleText = (TextView)findViewById(R.id.vtitle);
		selectNetworkText = (TextView)findViewById(R.id.vtxt);
		strengthText = (TextView)findViewById(R.id.vtxt1);
		hintText = (TextView)findViewById(R.id.vtxt_hint);
		strengthBar = (ProgressBar)findViewById(R.id.pb_strength);
		
		// 设置文本
		if(hintText != null) {
			hintText.setText(SkinResourcesUtils.resolveString("To improve wifi strength,\n place speaker closer to router.\n Different routers perform differently.\n A premium router usually delivers\n better wifi performance"));
		}
		if(selectNetworkText != null) {
			selectNetworkText.setText(SkinResourcesUtils.resolveString("devicelist_Wi_Fi_Strength"));
		}
		if(strengthText != null) {
			strengthText.setText(SkinResourcesUtils.resolveString("Strength"));
		}
		// The title uses the same resolved string as the network label, in upper case.
		titleText.setText(SkinResourcesUtils.resolveString("devicelist_Wi_Fi_Strength").toUpperCase());
	}
	
	/**
	 * 设置返回按钮监听器
	 */
	@Override
	public void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	@Override
	public void initContent() {
		setupOptional();
	}

	private void setupOptional() {
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		DeviceItem device = WAApplication.instance.selectedDevice;

		// Without a selected device nothing is drawn and no polling thread starts.
		if (device != null) {
			deviceProperty = device.deviceProperty;

			// Draws the cached property straight away, so the screen is filled before the first
			// five-second wait ends.
			updateStrength();
			polling = true;
			startPolling();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops the loop, but the thread still finishes its current sleep and issues one more
		// request before it sees the flag.
		polling = false;
	}

	private void startPolling() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				// Sleeps first and requests after, so the first fetch comes five seconds after
				// start; an interrupt only cuts that wait short.
				while (polling) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					requestProperty();
				}
			}
		}.start();
	}

	private void requestProperty() {
		// Reads the selected device again each round, so a change of selection is picked up; if
		// there is none, that round does nothing.
		final DeviceItem device = WAApplication.instance.selectedDevice;
		if (device != null) {
			// The request is started on the UI thread, and its callback updates the views
			// directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DeviceSettingAction.getDevicePropertyEx(device, new DeviceSettingAction.IDevicePropertyRequest() {
						@Override
						public void onDevicePropertyLoaded(String uuid, DeviceProperty deviceProperty) {
							WiFiStrengthActivity.this.deviceProperty = deviceProperty;
							updateStrength();
						}

						@Override
						public void onDevicePropertyError(Throwable e) {

						}
					});
				}
			});
		}
	}

	private void updateStrength() {
		if (deviceProperty != null) {
			// rssi arrives as a decimal string of dBm and is turned into 0–100 by dbmToPercent.
			int strength = dbmToPercent(deviceProperty.rssi);
			strengthBar.setProgress(strength);
			// The resolved format string receives the integer percentage, and a percent sign is
			// appended after the formatted text.
			strengthText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Current_Wi_Fi_strength_of_device___"), strength) + "%");
			LogsUtil.logVerbose("STRENGTH", "strength:" + strength);
			// extendedSsid holds the network name in hex form and is decoded before display.
			String name = ByteIntConverter.hexToString(deviceProperty.extendedSsid);
			selectNetworkText.setText(SkinResourcesUtils.resolveString("adddevice_Select_network") + ":" + name);
		}
	}

	/**
	 * Maps dBm linearly onto 0–100 between -80 and -40. For example, -60 gives (-60+80)/40*100 =
	 * 50. Values from -40 up to -1 give 100, -80 or below gives 0, and 0 or more is returned
	 * unchanged. A non-numeric string makes parseInt throw NumberFormatException.
	 */
	private int dbmToPercent(String dbm) {
		int num = Integer.parseInt(dbm);
		if (num >= -40) {
			return num < 0 ? 100 : num;
		}
		if (num <= -80) {
			return 0;
		}
		return (int) ((num + 80d) / 40d * 100);
	}
}
