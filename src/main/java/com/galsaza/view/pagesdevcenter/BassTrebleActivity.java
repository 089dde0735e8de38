/*
 * Adjusts a device's bass and treble with two seek bars and keeps them in step with the device.
 * Each bar runs from 0 to 100 and stands for a level from -5 to 5 in steps of 10. Releasing a bar
 * snaps it to the nearest step, stores the level on the selected DeviceItem and sends a command
 * through the provider's UART client. While the page is open, a background thread sends a query
 * command every three seconds and then reloads both bars from the DeviceItem fields, so values
 * updated elsewhere on that object show up here.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProviderPool;

public class BassTrebleActivity extends Activity implements IInitView {

	private Button backButton;
	TextView trebleLabel, bassLabel;
	private TextView titleView;
	private SeekBar trebleSeekBar;
	private SeekBar bassSeekBar;
	private Resources resources;
	/**
	 * Created once in onResume and stopped in onDestroy; null while no poll is running.
	 */
	BassTrebleThread pollThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bass_treble);
		resources = WAApplication.instance.getResources();
		initViews();
		bindListeners();
		initData();
	}

	private void syncFromDevice() {

		DeviceItem device = WAApplication.instance.selectedDevice;

		if (device != null) {

			// Values are applied only when the device has a non-empty group.
			if ((device.group != null) && (device.group.length() != 0)) {
				// Bass is held in sortIndex and treble in position. Level L becomes progress
				// L*10+50, so -2 gives 30 and 5 gives 100.
				int bassValue = device.sortIndex;
				int trebleValue = device.position;
				LogsUtil.logVerbose("MUZO-UI", "bassValue: " + bassValue
						+ "   trebleValue: " + trebleValue);
				bassSeekBar.setProgress(bassValue * 10 + 50);
				trebleSeekBar.setProgress(trebleValue * 10 + 50);
			}
			
		}

	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		bassSeekBar = (SeekBar) findViewById(R.id.sb_bass);
		trebleSeekBar = (SeekBar) findViewById(R.id.sb_treble);
		trebleLabel = (TextView) findViewById(R.id.treble);
		bassLabel = (TextView) findViewById(R.id.bass);

		if (trebleLabel != null) {
			trebleLabel.setText(SkinResourcesUtils.resolveString("Bass"));
		}

		if (bassLabel != null) {
			bassLabel.setText(SkinResourcesUtils.resolveString("Treble"));
		}

		titleView.setText(SkinResourcesUtils.resolveString(
				"devicelist_Bass___Treble").toUpperCase());
		// A maximum of 100 gives eleven snapped positions, 0 to 100 in steps of 10, matching
		// levels -5 to 5.
		bassSeekBar.setMax(100);
		trebleSeekBar.setMax(100);

	}

	public void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = bassSeekBar.getProgress();
				// Rounds to the nearest multiple of 10, with halves rounding up. Progress 37 has
				// mod 7, drops to 30 and rises to 40, sending 40/10-5 = -1; progress 34 becomes 30
				// and sends -2.
				int mod = progress % 10;
				int newProgress = progress - mod;
				if (newProgress != progress) {
					if (mod >= 5) {
						newProgress += 10;
					}
					bassSeekBar.setProgress(newProgress);
				}
				// The level is sent even when the bar was already on a step.
				sendBass(newProgress / 10 - 5);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		trebleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = trebleSeekBar.getProgress();
				int mod = progress % 10;
				int newProgress = progress - mod;
				if (newProgress != progress) {
					if (mod >= 5) {
						newProgress += 10;
					}
					trebleSeekBar.setProgress(newProgress);
				}
				sendTreble(newProgress / 10 - 5);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	private void sendBass(int bass) {

		DeviceItem device = WAApplication.instance.selectedDevice;

		if (device != null) {
			// Storing the level on the selected device lets the next sync show it again.
			WAApplication.instance.selectedDevice.sortIndex = bass;
			// The level is written with at least two digits, so bass 3 becomes "MCU+PAS+B03&".
			final String command = String.format("MCU+PAS+B%02d&", bass);
			LogsUtil.logVerbose("BASS_TREBLE", "command: " + command);
			DlnaServiceProviderPool.getInstance().getProvider(device.uuid)
					.getUartClient().sendCommand(command);
		}

	}

	private void sendTreble(int treble) {

		DeviceItem device = WAApplication.instance.selectedDevice;

		if (device != null) {
			WAApplication.instance.selectedDevice.position = treble;
			// Same format with T, so treble 4 becomes "MCU+PAS+T04&".
			final String command = String.format("MCU+PAS+T%02d&", treble);
			LogsUtil.logVerbose("BASS_TREBLE", "command: " + command);
			DlnaServiceProviderPool.getInstance().getProvider(device.uuid)
					.getUartClient().sendCommand(command);
		}

	}

	public void initData() {
		syncFromDevice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps a resume after a pause from starting a second poll thread.
		if (pollThread == null) {
			pollThread = new BassTrebleThread();
			pollThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pollThread != null) {
			// Clearing the flag stops the loop at its next check, so the thread may still finish a
			// pending sleep and one sync first.
			pollThread.setRunning(false);
			pollThread = null;
		}
	}

	class BassTrebleThread extends Thread {

		private final String queryCommand = "MCU+PAS+GET&";
		private boolean running;

		BassTrebleThread() {
			running = true;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			// Each pass sends the query, waits three seconds, then reloads the bars. The loop ends
			// when running is cleared or when no device is selected.
			while (running) {

				DeviceItem device = WAApplication.instance.selectedDevice;

				if (device != null) {
					DlnaServiceProviderPool.getInstance()
							.getProvider(device.uuid).getUartClient()
							.sendCommand(queryCommand);
				} else {
					break;
				}
				
				try {
					// An interrupt only cuts the wait short; the loop carries on.
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				syncFromDevice();
			}
		}
	}
}
