/*
 * Marks download and update as full and, until the countdown ends, turns the seconds left out of
 * 130 into the reboot percentage and the wheel's last third. For example, 65 s left gives 50% and
 * wheel 82.
 */
package com.galsaza.view.pagesdevconfig;

class RebootProgressRunnable implements Runnable {
	DeviceUpgradeActivity activity;
	int value;

	@Override
	public void run() {
		activity.downloadProgressBar.setProgress(100);
		activity.downloadPercentText.setText("100%");
		activity.updateProgressBar.setProgress(100);
		activity.updatePercentText.setText("100%");
		if (!activity.isTimedOut) {
			int value2 = Math.round(100 * (130 - value) / 130.0f);
			activity.rebootProgressBar.setProgress(value2);
			activity.rebootPercentText.setText(value2 + "%");
			if(value2 == 0)
				activity.updateWheelProgress(66);
			else{
				int proportion = value2 / 3 + 66;
				activity.updateWheelProgress(proportion);
			}
		}
	}
}
