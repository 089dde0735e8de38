/*
 * Drives a device firmware upgrade screen through three stages (download, update, reboot), each
 * given one third of a progress wheel: 0–33, 33–66 and 66–100. On creation it starts a local file
 * server on port 5000 for the firmware directory, reads the selected device to pick an update mode
 * and target versions, and starts FirmwareNewUpdater with firmwareUpdateListener; onRetry switches
 * to FirmwareVersionNewChecker with updateStatusListener. Once the update reaches 95% or
 * completes, TimerThread polls the device every second while TimeCount counts down 130 s. When the
 * polled versions match the targets, progressHandler animates the wheel to 100. Confirming any
 * dialog calls exitPage, which tears everything down.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.progress.ProgressWheel;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.action.updatefirmware.FirmwareStatus;
import com.galsaza.action.updatefirmware.FirmwareVersionNewChecker;
import com.galsaza.action.updatefirmware.OnFirmwareUpdateListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgLinkWarningNew;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 * As an IInitView, the activity gets its setup from onCreate, which calls initViews,
 * setBackListener and applyTheme in that order; applyTheme depends on the views and timers that
 * initViews creates.
 */
public class DeviceUpgradeActivity extends Activity implements IInitView {
	private TextView titleText;
	private Button backButton;
	private RelativeLayout rootLayout;
	private ImageView backgroundImage;
	/**
	 * Serves files from GlobalConstant.firmwareDirectory; it stays null if construction throws, so
	 * every stop call is null-checked.
	 */
	private NanoHTTPD fileServer;
	private Resources resources;
	private LinearLayout contentLayout;
	private Drawable downloadDrawable;
	private Drawable updateDrawable;
	private Drawable rebootDrawable;
	private Drawable updateActiveDrawable;
	private Drawable rebootActiveDrawable;
	private Drawable updateDoneDrawable;
	private Drawable rebootDoneDrawable;
	private Drawable downloadActiveDrawable;
	private Drawable downloadDoneDrawable;
	private TextView downloadText;
	private TextView updateText;
	private TextView rebootText;
	private ImageView updateIcon;
	private ImageView rebootIcon;
	private Button finishButton;
	private TextView hintText;
	private LinearLayout progressLayout;
	private ProgressWheel progressWheel;
	TextView downloadPercentText;
	TextView updatePercentText;
	TextView rebootPercentText;
	private String currentVersion = "";// 固件版本
	/**
	 * Device display name, falling back to ssidName when the name is blank.
	 */
	private String firmwareVersion = "";
	/**
	 * Uuid that TimeCount and TimerThread use to look the device up again in WAUpnpDeviceManager
	 * after it reboots.
	 */
	private String deviceId = "";
	/**
	 * Firmware version that TimerThread expects the device to report in modes 1 and 3.
	 */
	private String targetVersion = "";
    /**
     * MCU version that TimerThread expects in modes 2 and 3.
     */
    private String targetVersion2 = "";
    /**
     * 0 means no pending update, 1 firmware, 2 MCU, 3 both, 4 backup build; TimerThread uses it to
     * choose which properties must match before the upgrade counts as done.
     */
    private int updateMode = 0;
	ProgressBar downloadProgressBar;
	ProgressBar updateProgressBar;
	ProgressBar rebootProgressBar;
	private DlgLinkWarningNew linkWarningDialog;
	private ImageView downloadIcon;
	private TimeCount timeCount;
	/**
	 * 30 s watchdog restarted by each update progress below 95; if it runs out, the device has
	 * stalled and the don't-disconnect message is shown.
	 */
	private TimeCountForMessage messageTimer;
	private TimerThread timerThread;
	/**
	 * Ensures the polling thread and countdown start only once; calling start twice on the same
	 * Thread throws IllegalThreadStateException.
	 */
	boolean timersStarted = false;
	/**
	 * Set at teardown so queued dialog and loading runnables do nothing afterwards.
	 */
	private boolean isExiting;
	/**
	 * Set when the countdown ends or the device reports the target versions; from then on
	 * updateRebootProgress stops changing the reboot stage.
	 */
	boolean isTimedOut;
	/**
	 * Part of the check size already counted as downloaded by status 1, subtracted again in status
	 * 3 so those bytes are not counted twice.
	 */
	private long downloadedBytes = 0l;
	/**
	 * Synthetic download percentage for the checker path, which reports no real download figures.
	 */
	private float fakeProgress = 0;

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; posted
	 * progress runnables run here as well. Each message's what is the percentage to show, and each
	 * message re-sends current+1 after 350 ms until 100; from 67 that takes 33 steps, about 11.5
	 * s.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (DeviceUpgradeActivity.this == null)
				return;

			int progress = msg.what;

			progressWheel.setProgressStardard(progress);
			progressWheel.setText(progress + "%");

			rebootPercentText.setText(progress + "%");
			if (rebootProgressBar != null)
				rebootProgressBar.setProgress(progress);
			// Reaching 100 ends the chain of self-scheduled messages and shows the success dialog,
			// whose confirm button exits the page.
			if (progressWheel.currentProgress() < 100) {
				sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
			} else {
				progressWheel.setProgressStardard(100);
				rebootIcon.setImageDrawable(rebootDoneDrawable);
				rebootPercentText.setText("");
				showConfirmDialog(SkinResourcesUtils.resolveString("devicelist_Update_successful"));
			}
		};
	};
	private boolean isWarningShown = false;

	/**
	 * Receives FirmwareNewUpdater callbacks; onStatus dispatches on the status codes 0 to 6, and
	 * onRetry hands over to the checker path.
	 */
	final OnFirmwareUpdateListener firmwareUpdateListener = new OnFirmwareUpdateListener() {

		@Override
		public void onIdle() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd onCompleted");
			setLoading(false);
			String message = "(" + SkinResourcesUtils.resolveString("content_Success") + ")";
			final String message2 = message;
			updateUpdateProgress(100, message2);
			refreshDeviceState();
			// Completion without a 95% report would otherwise never start the reboot polling, so
			// it is started here once.
			if (!timersStarted) {
				timerThread.start();
				if (timeCount != null)
					timeCount.start();
				timersStarted = true;
			}
		}

		@Override
		public void onStart() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd onstart");
		}

		@Override
		public void onStatus(FirmwareStatus status, String msg) {
			if (status.status == 0) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd unknown");
			} else if (status.status == 1) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd download start");
				setLoading(false);
				// Example: checkSize 400 at progress 50 records 200 bytes.
				downloadedBytes = (long) (status.checkSize * status.progress * 1.0 / 100);
				String message = "(" + SkinResourcesUtils.resolveString("devicelist_Downloading____") + ")";
				final String message2 = message;

				// Download percent = (downloadSize + checkSize·progress/100) / totalSize · 100,
				// with the byte sum cast to int first; downloadSize 200, checkSize 400, progress
				// 50 and totalSize 1000 give 40.
				int value = (int) ((int) (status.downloadSize + status.checkSize * status.progress * 1.0 / 100)
						* 1.0 / status.totalSize * 100);
				final int value2 = value;

				updateDownloadProgress(value2, message2);
			} else if (status.status == 2) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd download failed");
				String message = SkinResourcesUtils.resolveString("devicelist_Download_failed");
				final String message2 = message;
				setLoading(false);
				refreshDeviceState();
				showMessageDialog(message2);

			} else if (status.status == 3) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd write start");
				setLoading(false);
				String message = "(" + SkinResourcesUtils.resolveString("devicelist_Upgrade") + ")";
				final String message2 = message;
				// Bytes downloaded beyond what status 1 already counted, clamped at zero and
				// dropped entirely when status 1 never ran.
				long diffbytes = status.downloadSize - downloadedBytes;
				if (diffbytes <= 0) {
					diffbytes = 0;
				}
				if (downloadedBytes == 0)
					diffbytes = 0;

				// Example: totalSize 1000, downloadSize 600, downloadedBytes 200 and writeSize 100
				// give diff 400 and (100+400)·100/1000 = 50.
				int value = (int) ((status.writeSize + diffbytes) * 100 * 1.0 / status.totalSize);
				final int value2 = value;
				updateUpdateProgress(value2, message2);

			} else if (status.status == 4) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd write finish");
				setLoading(false);

			} else if (status.status == 5) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd write failed");
				setLoading(false);
				String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
				final String message2 = message;

				refreshDeviceState();
				showMessageDialog(message2);

			} else if (status.status == 6) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd complete");
				setLoading(false);
				String message = "(" + SkinResourcesUtils.resolveString("content_Success") + ")";
				final String message2 = message;
				updateUpdateProgress(100, message2);
				refreshDeviceState();
				showMessageDialog(message2);
			}

		}

		@Override
		public void onFailure(FirmwareStatus status, String msg) {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd onupdatefailed");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
			final String message2 = message;
			refreshDeviceState();
			showMessageDialog(message2);
		}

		@Override
		public void onFinish() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upcmd start failed");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Please_make_sure_you_are_connected_to_the_internet");
			final String message2 = message;
			showMessageDialog(message2);
		}

		@Override
		public void onCancel() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "update onTimeout");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
			final String message2 = message;
			showMessageDialog(message2);
		}

		// Re-reads the selected device and starts the checker-based update; with no device
		// selected it shows the offline dialog, whose confirm button exits.
		@Override
		public void onRetry() {
			DeviceItem deviceitem = WAApplication.instance.selectedDevice;
			if (deviceitem != null) {
				deviceId = deviceitem.uuid;
				firmwareVersion = deviceitem.name;
				if (firmwareVersion.trim().length() == 0) {
					firmwareVersion = deviceitem.ssidName;
					if (firmwareVersion.trim().length() == 0) {
						firmwareVersion = "";
					}
				}
				// Later progress for this attempt arrives through updateStatusListener rather than
				// firmwareUpdateListener.
				FirmwareVersionNewChecker.startUpdate(deviceitem.ip, updateStatusListener);
			} else {
				setLoading(false);
				firmwareVersion = "";
				String message = SkinResourcesUtils.resolveString("devicelist_Device_aren_t_online");
				final String message2 = message;
				showMessageDialog(message2);
			}
		}
	};
	/**
	 * Receives the checker callbacks: onInstalling feeds the synthetic download percentage,
	 * onBurning and onVerifying complete the download stage, and onPercentStart and onProgress
	 * drive the update stage.
	 */
	final FirmwareVersionNewChecker.OnUpdateStatusListener updateStatusListener = new FirmwareVersionNewChecker.OnUpdateStatusListener() {

		@Override
		public void onStart() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onStart");
			onPreparing();
		}

		@Override
		public void onPreparing() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on10");
		}

		@Override
		public void onDownloading() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on20");
			setLoading(false);
			// On this path the callback is handled as "already up to date", and the page exits
			// once the user confirms.
			String message = SkinResourcesUtils.resolveString("devicelist_Current_version_is_up_to_date");
			final String message2 = message;
			showMessageDialog(message2);
		}

		@Override
		public void onInstalling() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on25");
			setLoading(false);
			String message = "(" + SkinResourcesUtils.resolveString("devicelist_Downloading____") + ")";
			final String message2 = message;
			// Each call adds 2 and the value stops at 80, so the bar climbs for 40 calls and then
			// waits for onBurning or onVerifying to finish the stage.
			fakeProgress += 2.0f;
			if (fakeProgress > 80)
				fakeProgress = 80;
			int value = (int) fakeProgress;
			final int value2 = value;
			updateDownloadProgress(value2, message2);

		}

		@Override
		public void onRebooting() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on31");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed__device_will_restart");
			final String message2 = message;
			refreshDeviceState();
			showMessageDialog(message2);
		}

		@Override
		public void onBurning() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on32");
			setLoading(false);
			String message = "(" + SkinResourcesUtils.resolveString("devicelist_Downloading____") + ")";
			final String message2 = message;
			int value = 100;
			final int value2 = value;
			updateDownloadProgress(value2, message2);
		}

		@Override
		public void onVerifying() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on40");
			setLoading(false);
			String message = "(" + SkinResourcesUtils.resolveString("content_Success") + ")";
			final String message2 = message;
			int value = 100;
			final int value2 = value;
			updateDownloadProgress(value2, message2);
		}

		@Override
		public void onStatusFailed() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd on22");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Download_failed");
			final String message2 = message;
			refreshDeviceState();
			showMessageDialog(message2);
		}

		@Override
		public void onStartFailed() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onStartFailed");
			setLoading(false);
			// onStatusFailed already hides the loading indicator, so this path ends in the
			// download-failed dialog.
			onStatusFailed();
		}

		@Override
		public void onPercentStart() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onPercentStart");
			setLoading(false);
			String message = "(" + SkinResourcesUtils.resolveString("devicelist_Upgrade") + ")";
			final String message2 = message;
			updateUpdateProgress(0, message2);

		}

		@Override
		public void onProgress(int percent) {

			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onPercent " + percent);
			setLoading(false);
			// 100 means the update finished and the reboot wait begins, -100 means failure, and
			// any other value is an update percentage.
			if (percent == 100) {
				String message = "(" + SkinResourcesUtils.resolveString("content_Success") + ")";
				final String message2 = message;

				updateUpdateProgress(100, message2);
				refreshDeviceState();
				if (!timersStarted) {
					timerThread.start();

					if (timeCount != null)
						timeCount.start();
					timersStarted = true;
				}
			} else if (percent == -100) {
				String message = SkinResourcesUtils.resolveString("devicelist_Download_failed");
				final String message2 = message;
				refreshDeviceState();
				showMessageDialog(message2);
			} else {
				String message = "(" + SkinResourcesUtils.resolveString("devicelist_Upgrade") + ")";
				final String message2 = message;
				updateUpdateProgress(percent, message2);
			}

		}

		@Override
		public void onPercentFailed() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onPercentFailed");

			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
			final String message2 = message;
			showMessageDialog(message2);

		}

		@Override
		public void onFinished() {
			LogsUtil.logVerbose("FIRMWARE-UPDATE", "upnocmd onAbortUprade");
			setLoading(false);
			String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
			final String message2 = message;
			showMessageDialog(message2);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_upgrade);

		// A failed start is only logged; the update still proceeds, and teardown skips the missing
		// server.
		try {
			if (fileServer == null)
				fileServer = new NanoHTTPD(5000, new File(GlobalConstant.firmwareDirectory));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		initViews();
		setBackListener();
		applyTheme();

		// Registers the activity with WAActivityManager so that exitPage can close it there.
		WAActivityManager.getInstance().pushActivity(this);
	}

	/**
	 * Teardown run from dialogs and the back button; after this the activity closes through
	 * WAActivityManager.
	 */
	private void exitPage() {
		isExiting = true;
		WAApplication.keepMulticastLocked = false;

		if (timeCount != null)
			timeCount.cancel();
		if (messageTimer != null)
			messageTimer.cancel();

		// TimerThread checks this flag once per loop, so it stops within about one second.
		timerThread.running = false;

		// Resets static flags shared with the updater classes so that later screens start from
		// their defaults.
		FirmwareNewUpdater.useCustomPort = false;
		CheckFirmware.stopped = false;

		if (fileServer != null) {
			fileServer.stop();
			fileServer = null;
		}
		// Clearing the field makes every later update* call return early; only messages whose what
		// is 0 or 100 are removed.
		if (progressHandler != null) {
			progressHandler.removeMessages(0);
			progressHandler.removeMessages(100);
			progressHandler = null;
		}

		WAActivityManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume() {
		// Keeps the display on while the screen is visible, and onPause clears it again.
		super.onResume();
		if (this.getWindow() != null)
			this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.getWindow() != null)
			this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		// Repeats exitPage's steps in case the activity is destroyed another way; the null checks
		// make a second pass only re-cancel timers and reset flags.
		isExiting = true;
		WAApplication.keepMulticastLocked = false;
		if (timeCount != null)
			timeCount.cancel();
		if (messageTimer != null)
			messageTimer.cancel();

		timerThread.running = false;

		FirmwareNewUpdater.useCustomPort = false;
		CheckFirmware.stopped = false;

		if (fileServer != null) {
			fileServer.stop();
			fileServer = null;
		}
		if (progressHandler != null) {
			progressHandler.removeMessages(0);
			progressHandler.removeMessages(100);
			progressHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		// 130 s with one tick per second; updateRebootProgress divides by the same 130 to get the
		// reboot percentage.
		timeCount = new TimeCount(120000 + 10000, 1000);
		messageTimer = new TimeCountForMessage(30000, 1000);
		// Only created here; it starts when the update reaches 95% or completes.
		timerThread = new TimerThread();
		titleText = (TextView) findViewById(R.id.vtxt1);
		backButton = (Button) findViewById(R.id.btn_back);

		rootLayout = (RelativeLayout) findViewById(R.id.vlayout1);
		contentLayout = (LinearLayout) findViewById(R.id.context);
		backgroundImage = (ImageView) findViewById(R.id.vbg);
		hintText = (TextView) findViewById(R.id.hint);
		hintText.setText(SkinResourcesUtils.resolveString("devicelist_Please_do_not_disconnect_device_from_power_source"));
		progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);
		progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);
		downloadText = (TextView) findViewById(R.id.id_txt_download);
		updateText = (TextView) findViewById(R.id.id_txt_update);
		rebootText = (TextView) findViewById(R.id.id_txt_reboot);
		downloadIcon = (ImageView) findViewById(R.id.id_img_download);
		updateIcon = (ImageView) findViewById(R.id.id_img_update);
		rebootIcon = (ImageView) findViewById(R.id.id_img_reboot);
		downloadPercentText = (TextView) findViewById(R.id.id_txt_download_precent);
		updatePercentText = (TextView) findViewById(R.id.id_txt_update_precent);
		rebootPercentText = (TextView) findViewById(R.id.id_txt_reboot_precent);
		downloadProgressBar = (ProgressBar) findViewById(R.id.pg_download);
		updateProgressBar = (ProgressBar) findViewById(R.id.pg_update);
		rebootProgressBar = (ProgressBar) findViewById(R.id.pg_reboot);
		// Must come after the three bars are looked up and after resources is set, since it reads
		// colours from it.
		setupProgressBars();

		finishButton = (Button) findViewById(R.id.id_btn_finish);
		linkWarningDialog = new DlgLinkWarningNew(this);
		linkWarningDialog.setCancelable(false);
		linkWarningDialog.hideContentLayout();
		linkWarningDialog.setAliasText("");

		downloadText.setText(SkinResourcesUtils.resolveString("devicelist_Download"));
		updateText.setText(SkinResourcesUtils.resolveString("devicelist_Update"));
		rebootText.setText(SkinResourcesUtils.resolveString("devicelist_Device_Reboot"));
		rebootText.setText(SkinResourcesUtils.resolveString("devicelist_Device_Reboot"));
		finishButton.setText(SkinResourcesUtils.resolveString("devicelist_Finished"));
		updateText.setText(SkinResourcesUtils.resolveString("devicelist_Update"));

		DeviceItem deviceitem = WAApplication.instance.selectedDevice;

		if (deviceitem != null) {
			currentVersion = deviceitem.deviceProperty.release;
			FirmwareNewUpdater.useCustomPort = true;
			// The checks below run in order and later ones override earlier ones: firmware alone
			// gives 1, MCU alone 2, both 3, and a backup build forces 4 whatever else is pending.
			if (deviceitem.deviceProperty.hasVersionUpdate()) {
				updateMode = 1;//固件有升级
				targetVersion = deviceitem.deviceProperty.newVersion;
			}
			// An mcuVersionNew starting with "0" is treated as no MCU update.
			if (!deviceitem.deviceProperty.mcuVersionNew.startsWith("0")) {
				updateMode = 2;//mcu有升级
				targetVersion2 = deviceitem.deviceProperty.mcuVersionNew;
			}
			if (deviceitem.deviceProperty.hasVersionUpdate() && !deviceitem.deviceProperty.mcuVersionNew.startsWith("0")) {
				updateMode = 3;//固件和mcu都有升级
				targetVersion = deviceitem.deviceProperty.newVersion;
				targetVersion2 = deviceitem.deviceProperty.mcuVersionNew;
			}
			if (deviceitem.deviceProperty.build.equals("backup")) {
				updateMode = 4;//build == backup 版本
				// The backup build uses the default port instead of the custom one.
				FirmwareNewUpdater.useCustomPort = false;
			}
			deviceId = deviceitem.uuid;
			firmwareVersion = deviceitem.name;
			if (firmwareVersion.trim().length() == 0) {
				firmwareVersion = deviceitem.ssidName;
				if (firmwareVersion.trim().length() == 0) {
					firmwareVersion = "";
				}
			}
			// The loading indicator stays until the first callback hides it.
			setLoading(true);
			FirmwareNewUpdater.startUpdate(deviceitem.ip, firmwareUpdateListener);
		} else {
			setLoading(false);
			firmwareVersion = "";
			String message = SkinResourcesUtils.resolveString("devicelist_Device_aren_t_online");
			final String message2 = message;
			showMessageDialog(message2);
		}

	}

	/**
	 * Shows a one-button message on the UI thread; it is skipped while another dialog is open or
	 * during teardown, so the first message wins, and confirming exits the page.
	 */
	private void showMessageDialog(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (message == null || linkWarningDialog == null || linkWarningDialog.isShowing() || isExiting) {
					return;
				}
				linkWarningDialog.setAliasText(message);
				linkWarningDialog.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Cancel"), SkinResourcesUtils.resolveString("devicelist_Confirm"));
				linkWarningDialog.hideCancelButton();
				linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

					@Override
					public void onConfirm(Dialog dialog) {
						dialog.dismiss();
						exitPage();
					}

					@Override
					public void onCancel(Dialog dialog) {
						dialog.dismiss();
					}

				});
				linkWarningDialog.show();
			}
		});
	}

	/**
	 * Same as showMessageDialog, except it sets only the confirm text and records isWarningShown;
	 * this is the success dialog at 100%.
	 */
	private void showConfirmDialog(final String message) {
		isWarningShown = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (message == null || linkWarningDialog == null || linkWarningDialog.isShowing() || isExiting) {
					return;
				}
				linkWarningDialog.setAliasText(message);
				linkWarningDialog.hideCancelButton();
				linkWarningDialog.setConfirmText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
				linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

					@Override
					public void onConfirm(Dialog dialog) {
						dialog.dismiss();
						exitPage();
					}

					@Override
					public void onCancel(Dialog dialog) {
						dialog.dismiss();
					}

				});
				linkWarningDialog.show();
			}
		});
	}

	/**
	 * Posted to the UI thread because callbacks may arrive on other threads; ignored once exiting.
	 */
	private void setLoading(final boolean flag) {
		DeviceUpgradeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isExiting)
					if (flag)
						WAApplication.instance.showLoading(DeviceUpgradeActivity.this, true,
								SkinResourcesUtils.resolveString("devicelist_Please_wait"));
					else
						WAApplication.instance.showLoading(DeviceUpgradeActivity.this, false, null);
			}
		});
	}

	/**
	 * Drops the device from the browse registry and the UPnP manager and notifies the right-menu
	 * observers, so lookups by uuid return null until the device is discovered again.
	 */
	private void refreshDeviceState() {
		DeviceItem deviceitem = WAApplication.instance.selectedDevice;
		if (deviceitem != null) {
			String deviceid = deviceitem.uuid;
			WAApplication.browseRegistryListener.removeDeviceByUuid(deviceid);
			WAUpnpDeviceManager.getInstance().removeDevice(deviceid);
			MenuRightFragInstaller.getInstance().notifyDeviceRemoved();
		}
	}

	/**
	 * Moves the wheel forward only: 0, values above 100 and values below the current progress are
	 * ignored, so with the wheel at 40 a value of 35 does nothing.
	 */
	void updateWheelProgress(final int value) {
		if (progressHandler == null || this == null)
			return;
		progressHandler.post(new Runnable() {

			@Override
			public void run() {
				if (value > 0 && progressWheel.currentProgress() <= value
						&& value <= 100) {
					progressWheel.setProgressStardard(value);
					progressWheel.setText(value + "%");
				}
			}
		});
	}

	/**
	 * Maps the download percentage onto the first third of the wheel, so 60 gives 20; the previous
	 * value is parsed back from the label.
	 */
	private void updateDownloadProgress(final int value, final String status) {
		if (progressHandler == null || this == null)
			return;
		progressHandler.post(new Runnable() {

			@Override
			public void run() {
				int pastvalue = 0;
				String percenttext = downloadPercentText.getText().toString();
				if(!StringUtils.isEmpty(percenttext))
					pastvalue = Integer.parseInt(percenttext.replace("%", ""));
				// The label only grows and ignores 0.
				if (value > 0 && pastvalue <= value
						&& value <= 100) {
					downloadPercentText.setText(value + "%");
				}
				if (pastvalue < 100 && value < 100) {
					int proportion = value / 3;
					updateWheelProgress(proportion);
					downloadIcon.setImageDrawable(downloadActiveDrawable);
				} else {
					int proportion = 33;
					updateWheelProgress(proportion);
					downloadIcon.setImageDrawable(downloadDoneDrawable);
					downloadPercentText.setText("");
					LogsUtil.logWarn("FIRMWARE-UPDATE", "固件下载成功, 开始升级");
				}
			}
		});
	}

	/**
	 * Maps the update percentage onto the wheel's middle third and manages the timers; below 95 it
	 * restarts the stall watchdog, and the first value at 95 or above starts polling and the 130 s
	 * countdown.
	 */
	private void updateUpdateProgress(final int value, final String status) {
		if (this == null)
			return;
		if (value < 95 && messageTimer != null) {
			messageTimer.cancel();
			messageTimer.start();
		} else if (value >= 95 && !timersStarted) {
			if (timerThread != null)
				timerThread.start();
			if (timeCount != null)
				timeCount.start();
			if (messageTimer != null)
				messageTimer.cancel();
			// Set before the runnable is posted, so any value of 95 or more reaches the else
			// branch below and pins the wheel at 66.
			timersStarted = true;
		}
		if (progressHandler == null)
			return;
		progressHandler.post(new Runnable() {

			@Override
			public void run() {
				downloadIcon.setImageDrawable(downloadDoneDrawable);
				downloadPercentText.setText("");
				
				int pastvalue = 0;
				String percenttext = updatePercentText.getText().toString();
				if(!StringUtils.isEmpty(percenttext))
					pastvalue = Integer.parseInt(percenttext.replace("%", ""));
				if (value > 0 && pastvalue <= value
						&& value <= 100) {

					updatePercentText.setText(value + "%");
					if (value < 100 && !timersStarted) {
						// Example: 60 gives 60/3 + 33 = 53.
						int proportion = value / 3 + 33;
						updateWheelProgress(proportion);
						updateIcon.setImageDrawable(updateActiveDrawable);
					} else {
						int proportion = 66;
						updateWheelProgress(proportion);
						updateIcon.setImageDrawable(updateDoneDrawable);
						updatePercentText.setText("");
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "固件升级成功，开始重启");
					}
				} else if (value == 0 && pastvalue < 33) {
					downloadIcon.setImageDrawable(downloadActiveDrawable);
					downloadPercentText.setText("");
					updateWheelProgress(33);
				}
			}
		});
	}

	/**
	 * value is the seconds left out of 130; 65 s left gives 50%, and wheel 50/3 + 66 = 82.
	 */
	private void updateRebootProgress(final int value) {
		if (progressHandler == null || this == null)
			return;
		progressHandler.post(new Runnable() {

			@Override
			public void run() {
				downloadIcon.setImageDrawable(downloadDoneDrawable);
				downloadPercentText.setText("");
				updateIcon.setImageDrawable(updateDoneDrawable);
				updatePercentText.setText("");
				if (!isTimedOut) {
					rebootIcon.setImageDrawable(rebootActiveDrawable);
					// Rounded to a whole percent, so 129 s left already gives 1%.
					rebootPercentText.setText(Math.round(100 * (130 - value) / 130.0f) + "%");
					String value1 = rebootPercentText.getText().toString();
					if(StringUtils.isEmpty(value1))
						updateWheelProgress(66);
					else{
						int valueInt = Integer.parseInt(value1.replace("%", ""));
						int proportion = valueInt / 3 + 66;
						updateWheelProgress(proportion);
					}
				}

			}
		});

	}

	/**
	 * HOME key events are consumed instead of being dispatched.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns false without calling super, so the base Activity's key-down handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setBackListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPage();
			}
		});
	}

	@Override
	public void applyTheme() {
		progressLayout.setVisibility(View.VISIBLE);
		progressWheel.setMaxProgressStandard(100f);
		titleText.setText(SkinResourcesUtils.resolveString("devicelist_Device_update").toUpperCase());

		// Sets the default colours first so that the skin branch below can override the stage text
		// colours.
		loadDrawables();

		if (AppConfig.hasSkinColors) {
			int textColor;
			if (AppConfig.hasSkinImage) {
				textColor = GlobalUIConfig.secondaryColor;
				Drawable backgroundDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
						"fwupdateflow_updateprocess_001_an");

				Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance,
						backgroundDrawable, GlobalUIConfig.primaryColor);
				if (drawable != null && backgroundImage != null)
					backgroundImage.setImageDrawable(drawable);
			} else {
				textColor = GlobalUIConfig.primaryColor;
			}

			hintText.setTextColor(GlobalUIConfig.primaryColor);
			progressWheel.setTextColor(GlobalUIConfig.accentColor);
			progressWheel.setRimColor(GlobalUIConfig.secondaryColor);
			downloadPercentText.setTextColor(textColor);
			updatePercentText.setTextColor(textColor);
			rebootPercentText.setTextColor(textColor);
			downloadText.setTextColor(textColor);
			updateText.setTextColor(textColor);
			rebootText.setTextColor(textColor);
		} else if (AppConfig.hasFlatColors) {
			downloadPercentText.setTextColor(GlobalUIConfig.secondaryColor);
			updatePercentText.setTextColor(GlobalUIConfig.secondaryColor);
			rebootPercentText.setTextColor(GlobalUIConfig.secondaryColor);
			downloadText.setTextColor(GlobalUIConfig.secondaryColor);
			updateText.setTextColor(GlobalUIConfig.secondaryColor);
			rebootText.setTextColor(GlobalUIConfig.secondaryColor);
		}
	}

	/**
	 * Makes three tinted copies of each stage icon: primary for idle, secondary for active and
	 * accent for done. The idle copies are shown at once.
	 */
	private void loadDrawables() {
		Drawable downloadDrawable = this.getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
		Drawable updateDrawable = this.getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
		Drawable rebootDrawable = this.getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);
		Drawable backgroundDrawable = this.getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);
		int primaryColor = GlobalUIConfig.primaryColor;
		int secondaryColor = GlobalUIConfig.secondaryColor;
		int accentColor = GlobalUIConfig.accentColor;
		Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, backgroundDrawable,
				GlobalUIConfig.accentColor);
		
		if (downloadDrawable != null) {
			this.downloadDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, downloadDrawable,
					primaryColor);
			this.downloadActiveDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance,
					downloadDrawable, secondaryColor);
			this.downloadDoneDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance,
					downloadDrawable, accentColor);
		}
		if (updateDrawable != null) {
			this.updateDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, updateDrawable,
					primaryColor);
			this.updateActiveDrawable = SkinResourcesUtils
					.tintDrawableWithColor(WAApplication.instance, updateDrawable, secondaryColor);
			this.updateDoneDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, updateDrawable,
					accentColor);
		}
		if (rebootDrawable != null) {
			this.rebootDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, rebootDrawable,
					primaryColor);
			this.rebootActiveDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, rebootDrawable,
					secondaryColor);
			this.rebootDoneDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, rebootDrawable,
					accentColor);
		}

		Drawable drawable2 = null;
		// Uses a flat colour or the launch image as the content background, depending on the
		// global flag.
		if (GlobalConstant.useColorBackground)
			drawable2 = new ColorDrawable(GlobalUIConfig.backgroundColor);
		else
			drawable2 = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
		contentLayout.setBackground(drawable2);

		rootLayout.setBackgroundColor(GlobalUIConfig.panelColor);
		titleText.setTextColor(GlobalUIConfig.titleColor);
		hintText.setTextColor(GlobalUIConfig.accentColor);
		if (drawable != null && backgroundImage != null)
			backgroundImage.setImageDrawable(drawable);

		progressWheel.setNotShowCircle(true);
		progressWheel.setBarColor(GlobalUIConfig.accentColor);
		progressWheel.setRimColor(GlobalUIConfig.primaryColor);
		progressWheel.setTextColor(GlobalUIConfig.secondaryColor);

		downloadPercentText.setTextColor(GlobalUIConfig.accentColor);
		updatePercentText.setTextColor(GlobalUIConfig.accentColor);
		rebootPercentText.setTextColor(GlobalUIConfig.accentColor);
		downloadText.setTextColor(GlobalUIConfig.accentColor);
		updateText.setTextColor(GlobalUIConfig.accentColor);
		rebootText.setTextColor(GlobalUIConfig.accentColor);

		if (this.downloadDrawable != null && downloadIcon != null)
			downloadIcon.setImageDrawable(this.downloadDrawable);
		if (this.updateDrawable != null && updateIcon != null)
			updateIcon.setImageDrawable(this.updateDrawable);
		if (this.rebootDrawable != null && rebootIcon != null)
			rebootIcon.setImageDrawable(this.rebootDrawable);
	}

	/**
	 * Gives each bar a three-layer drawable with the standard background, secondaryProgress and
	 * progress ids, so ProgressBar can find its layers.
	 */
	private void setupProgressBars() {
		int primaryColor = resources.getColor(R.color.dark_gray);
		int secondaryColor = resources.getColor(R.color.dark_gray);
		int accentColor = resources.getColor(R.color.white);

		if (downloadProgressBar != null) {
			downloadProgressBar.setMax(100);
			downloadProgressBar.setProgress(0);
			Drawable drawable = new ColorDrawable(primaryColor);
			Drawable drawable2 = new ColorDrawable(secondaryColor);
			// scaleWidth 1 lets the level clip the width fully from the left, and -1 leaves the
			// height unscaled, so the bar fills horizontally.
			ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(accentColor), Gravity.LEFT, 1, -1);

			Drawable[] layers = { drawable, drawable2, progress };

			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			// The new drawable has no bounds until the next layout, so the old bounds are copied
			// over to keep it visible straight away.
			Rect oldProgressBounds = downloadProgressBar.getProgressDrawable().getBounds();
			downloadProgressBar.setProgressDrawable(layerDrawable);
			downloadProgressBar.getProgressDrawable().setBounds(oldProgressBounds);
		}
		if (updateProgressBar != null) {
			updateProgressBar.setMax(100);
			updateProgressBar.setProgress(0);
			Drawable drawable = new ColorDrawable(primaryColor);
			Drawable drawable2 = new ColorDrawable(secondaryColor);
			ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(accentColor), Gravity.LEFT, 1, -1);

			Drawable[] layers = { drawable, drawable2, progress };

			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect oldProgressBounds = updateProgressBar.getProgressDrawable().getBounds();
			updateProgressBar.setProgressDrawable(layerDrawable);
			updateProgressBar.getProgressDrawable().setBounds(oldProgressBounds);
		}
		if (rebootProgressBar != null) {
			rebootProgressBar.setMax(100);
			rebootProgressBar.setProgress(0);
			Drawable drawable = new ColorDrawable(primaryColor);
			Drawable drawable2 = new ColorDrawable(secondaryColor);
			ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(accentColor), Gravity.LEFT, 1, -1);

			Drawable[] layers = { drawable, drawable2, progress };

			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect oldProgressBounds = rebootProgressBar.getProgressDrawable().getBounds();
			rebootProgressBar.setProgressDrawable(layerDrawable);
			rebootProgressBar.getProgressDrawable().setBounds(oldProgressBounds);
		}
	}

	/**
	 * Ticks the reboot stage each second. When it ends, it stops polling and reports failure if
	 * the device has not come back, otherwise the don't-disconnect message.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isTimedOut = true;
			timerThread.running = false;
			if (WAUpnpDeviceManager.getInstance().getDevice(deviceId) == null) {
				String message = SkinResourcesUtils.resolveString("devicelist_Upgrade_failed");
				final String message2 = message;
				showMessageDialog(message2);
			} else {
				String message = SkinResourcesUtils.resolveString("devicelist_Please_do_not_disconnect_device_from_power_source");
				final String message2 = message;
				showMessageDialog(message2);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down; 129999 ms gives 129.
			int value = (int) (millisUntilFinished / 1000);

			updateRebootProgress(value);

		}
	}

	/**
	 * Only onFinish matters, and it fires after 30 s without a restart from updateUpdateProgress.
	 */
	class TimeCountForMessage extends CountDownTimer {
		public TimeCountForMessage(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			String message = SkinResourcesUtils.resolveString("devicelist_Please_do_not_disconnect_device_from_power_source");
			final String message2 = message;
			showMessageDialog(message2);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Polls the device once per second for its rendering state until running is cleared; the query
	 * replies asynchronously, so several may be in flight at once.
	 */
	class TimerThread extends Thread {
		public boolean running = true;

		@Override
		public void run() {
			super.run();
			while (running) {
				// Stays null until the rebooted device has been discovered again after
				// refreshDeviceState removed it.
				final DeviceItem deviceitem = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
				if (deviceitem != null) {
					Device dlnaDev = DlnaPlayerData.getInstance().findDevice(deviceitem.uuid);
					if (dlnaDev != null) {
						DlnaServiceProvider.fetchRenderingState(dlnaDev,
								new IDlnaQueryListener() {

									@Override
									public void onResult(Map result) {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
										// handle state result
										if (result.containsKey("Status")) {
											String rsp = result.get("Status").toString();
											// Replaces the device's properties with the ones
											// parsed from the Status JSON before the versions are
											// compared.
											DeviceProperty devProperty = DeviceProperty.fromJson(rsp);
											deviceitem.deviceProperty = devProperty;
											
										}
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "TimerThread    "+ updateMode+"     "+deviceitem.ssidName +"     "+deviceitem.deviceProperty.versionUpdate+"     "+deviceitem.deviceProperty.build);
										// Starts true, so in mode 0 the first reply counts as
										// done.
										boolean valueResult = true;
										if(updateMode == 1) {
											if (!deviceitem.deviceProperty.firmware
													.equals(targetVersion)) {
												valueResult = false;
											}
										}else if(updateMode == 2) {
											if (!deviceitem.deviceProperty.mcuVersion
													.equals(targetVersion2)) {
												valueResult = false;
											}
										}else if(updateMode == 3) {
											if (!deviceitem.deviceProperty.mcuVersion
													.equals(targetVersion2)) {
												valueResult = false;
											}
											if (!deviceitem.deviceProperty.firmware
													.equals(targetVersion)) {
												valueResult = false;
											}
										}else if(updateMode == 4) {
											// In mode 4 the upgrade is done once the device no
											// longer reports a backup build.
											if (deviceitem.deviceProperty.build.equals("backup")) {
												valueResult = false;
											}
										}
										// On a match it stops the countdown and polling and starts
										// the 350 ms animation from the current progress to 100.
										if (valueResult) {
											isTimedOut = true;
											TimerThread.this.running = false;
											if (timeCount != null) {
												timeCount.cancel();
											}
											if (progressHandler != null) {
												progressHandler.sendEmptyMessageDelayed(
														progressWheel.currentProgress() + 1,
														350);
											}
										}

									}

									@Override
									public void onError(Throwable error) {
									}
								});
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
