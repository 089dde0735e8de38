/*
 * Counts down from a millisecond amount in one-second steps on its own thread until the time
 * reaches zero or cancel is called. After each step the listener gets the time remaining, that
 * time as minutes:seconds, and the starting amount.
 */
package com.galsaza.adapter.alarm;

public class AlarmDowntimeThread extends Thread {
	private long mTicks = 0;
	private long mTotalTicks = 0;
	private boolean runState = true;

	public interface OnAlarmDowntime {
		public void onTick(long totalTicks, String fmTick, long mTicks);
	}

	OnAlarmDowntime listener;

	public AlarmDowntimeThread(long ticks, OnAlarmDowntime listener) {
		this.mTicks = ticks;
		this.mTotalTicks = ticks;
		this.listener = listener;
	}

	public void cancel() {
		this.runState = false;
	}

	@Override
	public void run() {
		super.run();
		while (this.runState) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Checked after the sleep so a cancel made during the wait suppresses the next tick.
			if (!this.runState)
				break;

			mTicks -= 1000;
			if (mTicks < 0)
				mTicks = 0;

			if (listener != null)
				listener.onTick(mTicks, formatTime(mTicks), mTotalTicks);

			if (mTicks == 0)
				break;
		}
	}

	/**
	 * Gives whole minutes, then leftover seconds, each padded to two digits: 125000 ms is 125 s,
	 * giving "02:05".
	 */
	private String formatTime(long millSeconds) {
		String formatTime;
		long totalSecond = millSeconds / 1000;
		long second = totalSecond / 60;
		long minute = totalSecond % 60;
		formatTime = (second < 10) ? "0" + second : "" + second;
		formatTime += ":";
		formatTime += (minute < 10) ? "0" + minute : "" + minute;
		return formatTime;
	}
}
