/*
 * Runs a firmware upgrade on one device and turns the updater's status events into (code, percent)
 * calls on an UpdateResult callback. startUpdate reads the device's properties and picks the
 * upgrade type. It then starts FirmwareNewUpdater on the device IP and scales download progress
 * into 0–33 and write progress into 33–66. When the updater reports idle, the device is dropped
 * from the device lists. A TimerThread then polls for it to reappear, while a two-minute TimeCount
 * moves the percent from 66 toward 99. Whichever finishes first sets the shared done flag under
 * the instance lock, reporting 2 if the device is found or -3 on timeout. stop() cancels the
 * timers and the poller and releases the shared HTTP server.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.action.updatefirmware.FirmwareStatus;
import com.galsaza.action.updatefirmware.FirmwareVersionNewChecker;
import com.galsaza.action.updatefirmware.OnFirmwareUpdateListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.utils.FirmwareUpdateWithApp.NetworkJudge;

import config.GlobalConstant;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Timer;

public class WiimuUpdate {
	DeviceItem device;

	private static Timer timer = null;
	TimeCount timeCount;
	TimerThread timerThread;
	UpdateResult updateResult;
	/**
	 * Set by whichever finishes first, the poller finding the device or the countdown expiring;
	 * after that, the other stops reporting. startUpdate clears it for each new run.
	 */
	boolean done = false;
	/**
	 * 1 means the device must come back running targetVersion; 4 means it must come back out of
	 * backup mode. TimerThread uses this to decide when the device counts as back.
	 */
	int upgradeType = 0;

	String targetVersion = "";
	String firmwareUrl = "";
	String deviceUdn = "";
	/**
	 * Static, so one server is shared by every instance. The Context constructor creates it only
	 * while it is null, and stop() nulls it so that a later construction starts a new one.
	 */
	static NanoHTTPD httpServer = null;
	public static LinkedHashMap<String, DeviceItem> devices = new LinkedHashMap<String, DeviceItem>();

	private static Application application;

	/**
	 * Writes only the static application field; unlike the Context constructor, it does not start
	 * the HTTP server.
	 */
	public WiimuUpdate(Application application) {
		this.application = application;
	}

	/**
	 * Timeout passed to FirmwareNewUpdater.startUpdateOnPort.
	 */
	int timeoutMs = 5000;

	boolean checkPending = false;
	boolean startPending = false;
	boolean abortPending = false;

	public WiimuUpdate(Context context) {
		// Serves the files in GlobalConstant.fwDirString on port 5000. If the NanoHTTPD
		// constructor throws IOException, the trace is printed and httpServer stays null.
		try {
			if (null == httpServer) {
				httpServer = new NanoHTTPD(5000, new File(
						GlobalConstant.fwDirString));
				LogsUtil.logVerbose("m123",
						NetworkJudge.getIpAddress(context) + ":" + "5000");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels both timers and resets CheckFirmware.stopped. It also stops a running
	 * TimerThread.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		stopTimerThread();
		CheckFirmware.stopped = false;
		// Also shuts down the shared HTTP server, so later instances built with a Context start a
		// new one.
		if (httpServer != null) {
			httpServer.stop();
			httpServer = null;
		}
	}

	/**
	 * Synchronized on the instance, the same lock TimerThread holds while claiming done and
	 * TimeCount.onFinish holds while setting it. Clearing running only takes effect at the
	 * thread's next loop check; a sleep in progress is not interrupted.
	 */
	private synchronized void stopTimerThread() {
		if (timerThread != null) {
			timerThread.running = false;
			timerThread = null;
		}
	}

	public void startUpdate(final DeviceItem device, final UpdateResult callback) {
		// 2 * 60 * 1000 = 120000 ms with 1000 ms ticks. It is created on every call but only
		// started from onIdle.
		timeCount = new TimeCount(2 * 60 * 1000, 1000);

		updateResult = callback;
		done = false;

		// Without a device that reports an available update, the callback gets (-2, 0) and the
		// device is never contacted.
		if (device == null || !device.deviceProperty.hasVersionUpdate()) {
			if (callback != null) {
				callback.onStatusChanged(-2, 0);
			}
			return;
		}
		this.device = device;
		// This always holds after the check above, so upgradeType starts at 1 and targetVersion at
		// the advertised new version. A device in backup mode then overrides the type to 4.
		if (this.device.deviceProperty.hasVersionUpdate()) {
			upgradeType = 1;
			targetVersion = this.device.deviceProperty.newVersion;
		}
		if (this.device.deviceProperty.isBackup()) {
			upgradeType = 4;
		}
		LogsUtil.logVerbose("FIRMWARE-UPDATE", "upgradeType = "
				+ upgradeType);
		// Every listener method below reports through the callback captured here, not through the
		// updateResult field.
		FirmwareNewUpdater.startUpdateOnPort(device.ip, timeoutMs,
				new OnFirmwareUpdateListener() {

					@Override
					public void onRetry() {
						LogsUtil.logVerbose("FIRMWARE-UPDATE",
								"WiimuUpdate " + "onUpdateNocmd");
						FirmwareVersionNewChecker.startUpdate(device.ip,
								new FirmwareVersionNewChecker.OnUpdateStatusListener() {
									@Override
									public void onVerifying() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on40");
										if (callback != null) {
											callback.onStatusChanged(0, 100);
										}
									}

									@Override
									public void onInstalling() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on25");
										if (callback != null) {

										}
									}

									@Override
									public void onPreparing() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on10");
									}

									@Override
									public void onDownloading() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on20");
										if (callback != null) {
											callback.onStatusChanged(-2, 0);
										}
									}

									@Override
									public void onProgress(int p) {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onPercent");
										if (callback != null) {
											callback.onStatusChanged(0, p);
										}
									}

									@Override
									public void onStatusFailed() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on22");
										if (callback != null) {
											callback.onStatusChanged(-1, 0);
										}
									}

									@Override
									public void onRebooting() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on31");
										if (callback != null) {
											callback.onStatusChanged(-1, 0);
										}
									}

									@Override
									public void onBurning() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "on32");
										if (callback != null) {
											callback.onStatusChanged(0, 100);
										}
									}

									@Override
									public void onStart() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onStart");
										// onPreparing only logs, so onStart sends nothing to the
										// callback.
										onPreparing();
									}

									@Override
									public void onStartFailed() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onStartFailed");
										onStatusFailed();
									}

									@Override
									public void onPercentStart() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onPercentStart");
										if (callback != null) {
											callback.onStatusChanged(0, 0);
										}
									}

									@Override
									public void onPercentFailed() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onPercentFailed");
										if (callback != null) {
											callback.onStatusChanged(-1, 0);
										}
									}

									@Override
									public void onFinished() {
										LogsUtil.logVerbose("FIRMWARE-UPDATE", "onAbortUpgrade");
										if (callback != null) {
											callback.onStatusChanged(-1, 0);
										}
									}

								});
					}

					@Override
					public void onStatus(FirmwareStatus status, String ip) {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdate   " + status.status);
						if (status.status == 0) {

						} else if (status.status == 1) {
							// Maps download progress 0–100 onto 0–33. For example, progress 50
							// gives (50 / 100) * 33 = 16.5, which the cast truncates to 16.
							int percent = (int) ((status.progress * 1.0 / 100) * 33);
							LogsUtil.logVerbose("FIRMWARE-UPDATE", "percent=" + percent);

							if (callback != null) {
								callback.onStatusChanged(0, percent);
							}

						} else if (status.status == 2) {
							removeDevice();
							if (callback != null) {
								callback.onStatusChanged(-1, 0);
							}
						} else if (status.status == 3) {
							// Maps write progress onto 33–66. For example, 3 of 4 units written
							// gives 0.75 * 33 = 24.75, truncated to 24, plus 33 = 57.
							int percent = (int) ((status.writeSize * 1.0 / status.totalSize) * 33);
							if (callback != null) {
								callback.onStatusChanged(0, percent + 33);
							}
						} else if (status.status == 4) {
							if (callback != null) {
								callback.onStatusChanged(0, 66);
							}
						} else if (status.status == 5) {
							removeDevice();
							if (callback != null) {
								callback.onStatusChanged(-1, 0);
							}
						} else if (status.status == 6) {
							removeDevice();
							if(callback!=null)
							{
								callback.onStatusChanged(0,66);
								callback.onStatusChanged(1,66);
							}
						}

					}

					@Override
					public void onCancel() {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onTimout   ");
						if (callback != null) {
							callback.onStatusChanged(-1, 0);
						}
					}

					@Override
					public void onFinish() {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onStartFailed   ");
						if (callback != null) {
							callback.onStatusChanged(-1, 0);
						}
					}

					@Override
					public void onStart() {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onStart   ");

					}

					@Override
					public void onIdle() {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onCompleted   ");
						//check device
						stopTimerThread();
						TimerThread thread = new TimerThread();
						synchronized (WiimuUpdate.this) {
							timerThread = thread;
						}
						thread.start();
						timeCount.start();
						// 升级成功后立即删除升级设备
						removeDevice();
						if (callback != null) {
							callback.onStatusChanged(0, 66);
							callback.onStatusChanged(1, 66);
						}
					}

					@Override
					public void onFailure(FirmwareStatus status, String ip) {
						LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdateFailed   ");
						if (callback != null) {
							callback.onStatusChanged(-1, 0);
						}
					}


				});

	}

	/**
	 * 删除设备列表中对应的设备
	 */
	private void removeDevice() {
		// Does nothing when startUpdate returned before assigning device. Otherwise it removes the
		// uuid from the browse registry and the device manager, then tells the menu a device was
		// removed.
		if (device != null) {
			String uuid = device.uuid;
			WAApplication.browseRegistryListener.removeDeviceByUuid(uuid);
			WAUpnpDeviceManager.getInstance().removeDevice(uuid);
			MenuRightFragInstaller.getInstance().notifyDeviceRemoved();
		}
	}

	/**
	 * Polls the device manager until the device reappears and meets the upgrade condition, then
	 * selects it and reports 2. The loop ends when the device is found, the countdown finishes, or
	 * stop() is called.
	 */
	class TimerThread extends Thread {
		/**
		 * Volatile because stopTimerThread clears it from other threads while this loop reads it.
		 */
		volatile boolean running = true;

		@Override
		public void run() {
			super.run();
			while (running) {
				// Looks up by the uuid of the device passed to startUpdate; while it is absent,
				// the loop polls once per second.
				DeviceItem fwDevice = WAUpnpDeviceManager.getInstance()
						.getDevice(device.uuid);
				if (fwDevice == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// isUpgradeOK is true while the reported firmware still differs from
				// targetVersion. In that case the loop waits 500 ms and polls again, so the device
				// counts as back only once its firmware equals the target.
				if (upgradeType == 1) {
					boolean isUpgradeOK = !fwDevice.deviceProperty.firmware
							.equals(targetVersion);
					if (isUpgradeOK) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
				// For a backup-mode upgrade, the loop keeps waiting while the device still reports
				// backup mode.
				if (upgradeType == 4) {
					boolean isDeviceInBackupMode = fwDevice.deviceProperty.isBackup();
					if (isDeviceInBackupMode) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
				LogsUtil.logVerbose("FIRMWARE-UPDATE", "device got");
				// The check and the claim of done happen under the shared lock. So 2 is reported
				// at most once, and never after the countdown has set done or stop has cleared
				// running.
				synchronized (WiimuUpdate.this) {
					if (!running || done) {
						break;
					}
					done = true;

					running = false;
				}
				// Replaces the app's selected device with the rediscovered instance before
				// reporting 2.
				WAApplication.instance.selectedDevice = fwDevice;
				if (updateResult != null) {
					updateResult.onStatusChanged(2, 0);
				}

				// running is already false here, so after this short sleep the while condition
				// ends the loop.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			synchronized (WiimuUpdate.this) {
				done = true;
				stopTimerThread();
			}

			if (updateResult != null) {
				updateResult.onStatusChanged(-3, 0);
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// second holds the seconds still remaining, so remainSeconds is actually the time
			// elapsed. For example, 60000 ms left gives second 60 and elapsed 60, and round(33 /
			// 120 * 60 + 66) = round(82.5) = 83. The percent climbs from 66 toward 99.
			int second = (int) (millisUntilFinished / 1000L);// 单位秒
			if (!done) {
				if (updateResult != null) {
					int remainSeconds = 2 * 60 - second;

					int percent = Math.round((33f / (2 * 60))
							* (remainSeconds) + 66f);
					updateResult.onStatusChanged(0, percent);
				}
			}

			// Once either side has set done, cancelling stops further ticks and prevents onFinish
			// from firing.
			if (done) {
				timeCount.cancel();
			}
		}
	}

}
