/*
 * Mirrors a reported brightness onto the fragment: it clears the drag flag, moves the seek bar,
 * and checks the power toggle for any level above 0.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

class JabeesBrightnessSyncTask implements Runnable {
    int progress;
    FragLightJabees fragment;

    @Override
    public void run() {
        fragment.trackingTouch = false;
        fragment.seekBrightness.setProgress(progress);
        // keep the toggle listener from sending commands while the state is synced
        fragment.userChangeEnabled = false;
        if (progress > 0) {
            fragment.toggleSwitch.setChecked(true);
        } else {
            fragment.toggleSwitch.setChecked(false);
        }
        try {
            // The gate reopens only after this 10 ms sleep on the running thread, and an interrupt
            // leaves it closed.
            Thread.sleep(10);
            fragment.userChangeEnabled = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
