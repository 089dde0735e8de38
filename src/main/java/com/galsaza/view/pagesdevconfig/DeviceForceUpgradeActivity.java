/*
 * Shows a full-screen prompt that makes the user update the selected device's firmware, and keeps
 * the back key from closing it. Tapping the update button reveals the progress area, disables the
 * button, and passes the selected device and a status callback to a WiimuUpdate. Status 0 moves
 * the progress bar, while status 2 or -3 stops the updater and shows a confirm-only dialog with a
 * success or connection-failure message. onResume builds that dialog, and confirming it finishes
 * the activity; when launched with "from" set to "easylink", it also sets two easylink flags
 * first.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragFabriqEasyLinkStartedStep4;

public class DeviceForceUpgradeActivity extends Activity {

	LinearLayout backgroundLayout;
	String launchSource;
	TextView forceTip1;
	TextView forceTip2;
	TextView forceTip3;
	private TextView upgradingTip = null;
	private ProgressBar progressBar = null;
	private TextView statusText = null;
	private TextView detailText = null;
	private TextView versionText = null;
	private TextView percentText = null;
	private TextView hintText = null;
	private TextView footerText = null;

	LinearLayout stateLayout;

	String notice = "";
	String caption = "";
	private DlgLoadingProgress loadingDialog = null;
	boolean finishRequested = false;
	boolean dismissed = false;
	String sourceTag = "";
	String deviceName = "";

	WiimuUpdate updater;
	String firmwareVersion = "";
	String statusMessage = "";
	long startTime = 0;
	float progressRatio = 0f;
	Handler handler = new Handler();
	NanoHTTPD httpServer = null;
	String serverUrl = "";
	String localFilePath = "";
	int serverPort = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_device_force_upgrade);
		backgroundLayout = (LinearLayout) findViewById(R.id.background);
		// The launch source is read once and used twice: here to pick the background, and later in
		// the dialog's confirm handler to decide whether the easylink flags are set.
		launchSource = getIntent().getStringExtra("from");
		if (launchSource.equals("easylink")) {
			// Colors are ARGB: the easylink flow gets an opaque light grey, and every other source
			// gets a translucent black.
			backgroundLayout.setBackgroundColor(0xffe6e6e6);
		} else {
			backgroundLayout.setBackgroundColor(0xcc000000);
		}

		forceTip1 = (TextView) findViewById(R.id.force_tip1);
		forceTip2 = (TextView) findViewById(R.id.force_tip2);
		upgradingTip = (TextView) findViewById(R.id.tip_upgrading);
		// Hidden until the update starts, and so is the state layout below, so the screen first
		// shows only the tips and the button.
		upgradingTip.setVisibility(View.INVISIBLE);

		if (forceTip1 != null)
			forceTip1.setText(SkinResourcesUtils.resolveString("force_tip1"));
		if (forceTip2 != null)
			forceTip2.setText(SkinResourcesUtils.resolveString("force_tip2"));
		if (upgradingTip != null)
			upgradingTip.setText(SkinResourcesUtils.resolveString("force_upgrading"));

		updateButton = (Button) findViewById(R.id.update);
		progressBar = (ProgressBar) findViewById(R.id.vprogressbar);

		forceTip3 = (TextView) findViewById(R.id.force_tip3);
		stateLayout = (LinearLayout) findViewById(R.id.statelayout);
		stateLayout.setVisibility(View.INVISIBLE);

		updateButton.setText(SkinResourcesUtils
				.resolveString("devicelist_Update").toUpperCase());
		// force_tip3 is a format string that receives the app title as its argument.
		forceTip3.setText(String.format(
				SkinResourcesUtils.resolveString("force_tip3"),
				SkinResourcesUtils.resolveString("app_title")));

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "here DeviceForceUpgradeActivity button_update click ");
				upgradingTip.setVisibility(View.VISIBLE);
				// This static flag is reset to false before every update start, and the value
				// stays after this activity is gone.
				FirmwareNewUpdater.useCustomPort = false;
				stateLayout.setVisibility(View.VISIBLE);

				updater = new WiimuUpdate(getApplication());
				// Disabling the button keeps a second tap from creating another updater. Nothing
				// re-enables it, so a finished or failed update ends only through the dialog.
				updateButton.setEnabled(false);
				updateButton.setBackgroundResource(R.drawable.deviceaddflow_addfail_fabriq_002_highlighted);
				updater.startUpdate(WAApplication.instance.selectedDevice,
						new UpdateResult() {

							@Override
							public void onStatusChanged(int state, int percent) {
								LogsUtil.logVerbose("FIRMWARE-UPDATE", "status=" + state + "||progress=" + percent);
								// Status codes handled: 0 reports progress, 2 is success and -3 is
								// a connection failure. Any other code is only logged.
								if (state == 0) {
									progressBar.setProgress(percent);
								}
								if (state == 2) {
									progressBar.setProgress(100);
									// The updater is stopped before the dialog is requested, so no
									// further status arrives once a result is shown.
									updater.stop();
									String msg = SkinResourcesUtils
											.resolveString("devicelist_Update_successful");
									showLinkWarning(msg);
								}
								if (state == -3) {
									updater.stop();
									String msg = SkinResourcesUtils
											.resolveString("devicelist_connect_fail");
									showLinkWarning(msg);
								}
							}
						});

			}
		});

	}

	private Button updateButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static flags are reset on destroy so the next firmware check and dialog can run again.
		CheckFirmware.stopped = false;
		MusicContentPagersActivity.isFirmwareDialogShown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The dialog is rebuilt on every resume. Until the first onResume it is null, and
		// showLinkWarning then does nothing.
		linkWarningDialog = new DlgLinkWarning(this);
		linkWarningDialog.setTitleText("");
		linkWarningDialog.setAliasText("");
		linkWarningDialog.setCancelVisible(false);
		linkWarningDialog.setConfirmVisible(true);
		linkWarningDialog.setListener(new DlgLinkWarning.ILinkWarningListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				// For the easylink flow, two static flags on the easylink step are set before
				// finishing, for that step to read later.
				if (launchSource.equals("easylink")) {
					FragFabriqEasyLinkStartedStep4.alexaPending = true;
					FragFabriqEasyLinkStartedStep4.deviceAdded = true;
				}

				dlg.dismiss();
				// Setting finishRequested stops showLinkWarning from reopening the dialog if a
				// late status callback arrives.
				finishRequested = true;
				finish();
			}

			@Override
			public void onCancel(Dialog dlg) {
				linkWarningDialog.cancel();
				if (dlg != null)
					dlg.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so confirming the result dialog is the only way to leave.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private DlgLinkWarning linkWarningDialog = null;

	private void showLinkWarning(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Three conditions must all hold: the dialog exists, it is not already visible,
				// and finish was not requested. This way repeated status 2 or -3 callbacks show
				// only one dialog.
				if (linkWarningDialog != null && !linkWarningDialog.isShowing()
						&& !finishRequested) {
					linkWarningDialog.setAliasText(msg);
					linkWarningDialog.show();
				}

			}
		});
	}
}
