/*
 * Fills the download bar and maps an update percentage onto the update bar, label and the wheel's
 * middle third, moving forward only. For example, 60 gives wheel 53; 100, or any value once the
 * timers have started, gives 66; and 0 at the start gives 33.
 */
package com.galsaza.view.pagesdevconfig;

class UpdateProgressRunnable implements Runnable {
	DeviceUpgradeActivity activity;
	int value;

	@Override
	public void run() {
		activity.downloadProgressBar.setProgress(100);
		activity.downloadPercentText.setText("100%");
		int value2 = activity.updateProgressBar.getProgress();
		if (value > 0 && value2 <= value
				&& value <= 100) {

			activity.updateProgressBar.setProgress(value);
			activity.updatePercentText.setText(value + "%");
			if (value < 100 && !activity.timersStarted) {
				int proportion = value / 3 + 33;
				activity.updateWheelProgress(proportion);
			} else {
				int proportion = 66;
				activity.updateWheelProgress(proportion);
			}
		} else if (value == 0 && value2 < 33) {
			int proportion = 33;
			activity.updateWheelProgress(proportion);
		}
	}
}
