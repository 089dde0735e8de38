/*
 * Turns SeekBar drags into volume sends. On touch start, it saves the start position and starts a
 * Timer that, every 100 ms, sends the latest progress through an executor when it differs from the
 * last sent volume by at least 2. If the drag's first move lands more than 20 away from the start,
 * the bar snaps back to the start and stays there until release, and nothing is sent. Otherwise,
 * on release the final progress is sent from a new thread after 50 ms.
 */
package com.galsaza.service.delayvolume;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolumeSeekListenerImpl implements SeekBar.OnSeekBarChangeListener {

	private final long delayMillis = 150;
	/**
	 * With volume 50, progress 51 is skipped and 52 is sent.
	 */
	private final int minStep = 2;
	private int volume = 0;
	private int progress = 0;

    private int maxVolume = 100;
    private int minVolume = 0;

	ISendVolumeListener listener;
	ExecutorService executor = Executors.newCachedThreadPool();
	
	public int getVolume() {
		return this.volume;
	}

	public VolumeSeekListenerImpl(ISendVolumeListener l) {
		listener = l;
	}

	public VolumeSeekListenerImpl() {
		super();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
		super.finalize();
	}

	/**
	 * Reads volume when it runs, so a queued send uses the latest value.
	 */
	Runnable volumeSender = new Runnable() {
		public void run() {
			int vol = getVolume();

			if (listener != null ) {
				listener.sendVolume(vol);
			}
		}
	};

	private int startProgress = 0;
	private int currentProgress = 0;
	private boolean tracking = false;
	private boolean jumpBlocked = false;
	private boolean pendingReset = false;
	@Override
	public void onProgressChanged(SeekBar seekbar, int value, boolean fromUser) {
		// setProgress calls made here come back with fromUser false and are ignored.
		if(fromUser) {
			//value = progress
			currentProgress = seekbar.getProgress();
			// Only the first user change in a drag is checked, because jumpBlocked is set on
			// either branch.
			if(tracking && !jumpBlocked && (Math.abs(currentProgress - startProgress) > 20)) {
				seekbar.setProgress(startProgress);
				pendingReset = true;
				jumpBlocked = true;
			} else {
				jumpBlocked = true;
				// After a rejected jump, every later move is snapped back to the start position.
				if(pendingReset) {
					seekbar.setProgress(startProgress);
				}
				progress = seekbar.getProgress();
				if (listener != null) {
					listener.onSeekProgress();
				}
			}
		}
	}

	Timer timer;
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		startProgress = seekbar.getProgress();
		tracking = true;
		if (listener != null) {
			listener.onSeekStarted();
		}
		// A cancelled Timer cannot be rescheduled, so a new one is made and only one polling task
		// runs.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
			
		if (timer == null) {
			timer = new Timer();
			startPolling();
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tracking = false;
		jumpBlocked = false;
		
		// A rejected jump ends with the bar restored and no volume sent.
		if (pendingReset) {
			seekbar.setProgress(startProgress);
			pendingReset = false;
			if (listener != null) {
				listener.onSeekFinished();
			}
		} else {
			pendingReset = false;
			progress = seekbar.getProgress();
			// The final send skips the minStep check, so a one-step change is still sent on
			// release.
			sendVolumeDelayed(progress);
			if (listener != null) {
				listener.onSeekFinished();
			}
		}
	}
	
	private synchronized void applyVolume(int vol) {
		if (volume != vol) {
			if (Math.abs(volume - vol) >= minStep) {
				volume = vol;

				executor.execute(volumeSender);
			}
		}
	}
	private synchronized void sendVolumeDelayed(final int vol) {
		Thread th = new Thread() {
			public void run() {
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				volume = vol;
				executor.execute(volumeSender);
			}
		};
		th.start();
	}
	
	public void startPolling() {
		// Set a TimerTask. You need to input three parameters.
		// Param 1 : Task to perform.
		// Param 2 : How long time to delay to perform the Task at first time.
		// Param 3 : Time interval for each task.
		// 定义一个定时器
		timerTask = new MyTask();
		// Runs at once, then every 100 ms, on the Timer's thread.
		timer.scheduleAtFixedRate(timerTask, 0, 100);
	}

	private TimerTask timerTask;

	class MyTask extends TimerTask {
		@Override
		public void run() {
			applyVolume(VolumeSeekListenerImpl.this.progress);
		}
	}
}
