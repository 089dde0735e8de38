/*
 * Maps a download percentage onto the download bar and label, moving them forward only, and onto
 * the wheel's first third; 60 gives 20 and 100 gives 33. Both fields must be set before run.
 */
package com.galsaza.view.pagesdevconfig;

class DownloadProgressRunnable implements Runnable {
	DeviceUpgradeActivity activity;
	int value;

	@Override
	public void run() {
		int value2 = activity.downloadProgressBar.getProgress();
		if (value > 0 && value2 <= value
				&& value <= 100) {
			activity.downloadProgressBar.setProgress(value);
			activity.downloadPercentText.setText(value + "%");
		}
		if (value2 < 100 && value < 100) {
			int proportion = value / 3;
			activity.updateWheelProgress(proportion);
		} else {
			int proportion = 33;
			activity.updateWheelProgress(proportion);
		}
	}
}
