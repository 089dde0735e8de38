/*
 * Sends on or off when the power toggle changes, but only while the fragment's gate is open, so
 * toggles set by the sync tasks send nothing. Without a device thread, nothing is sent.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.widget.CompoundButton;

import com.galsaza.utils.mcu.jabees.MCUThreadJabees;

class JabeesPowerListener implements CompoundButton.OnCheckedChangeListener {
    FragLightJabees fragment;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (fragment.userChangeEnabled) {
            MCUThreadJabees thread = fragment.getMcuThread();
            if (thread != null) {
                if (isChecked) {
                    thread.sendOn();
                } else {
                    thread.sendOff();
                }
            }
        }

    }
}
