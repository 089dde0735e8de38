/*
 * Sets the power toggle from a reported status's on flag, then reopens the toggle's sending gate
 * after a 10 ms sleep on the running thread. An interrupt leaves the gate closed.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import com.galsaza.utils.mcu.jabees.MCUJabeesCommandStatus;

class JabeesPowerSyncTask implements Runnable {
    MCUJabeesCommandStatus status;
    FragLightJabees fragment;

    @Override
    public void run() {
        // keep the toggle listener from sending commands while the state is synced
        fragment.userChangeEnabled = false;
        if (status.on) {
            fragment.toggleSwitch.setChecked(true);
        } else {
            fragment.toggleSwitch.setChecked(false);
        }
        try {
            Thread.sleep(10);
            fragment.userChangeEnabled = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
