/*
 * Sends the brightness bar's level to the device during and after a drag. The start handler sets
 * the fragment's drag flag and stamps the send time. While the flag is set, moves send at most
 * once per 200 ms, and release sends the final position and clears the flag.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.widget.SeekBar;

import com.galsaza.utils.mcu.jabees.MCUThreadJabees;

class JabeesBrightnessListener implements SeekBar.OnSeekBarChangeListener {

    FragLightJabees fragment;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MCUThreadJabees thread = fragment.getMcuThread();
        if (thread != null) {
            int progress = seekBar.getProgress();
            thread.getStatus().setLevel(progress);
            thread.setLevel(progress);
            fragment.onBrightnessChanged(thread.getStatus().level);

            fragment.trackingTouch = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.trackingTouch = true;
        fragment.lastSendTime = System.currentTimeMillis();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fragment.trackingTouch) {
            fragment.nowTime = System.currentTimeMillis();
            // With the stamp at t=1000, a move at 1150 is dropped, while one at 1210 is sent and
            // becomes the new stamp.
            if (fragment.nowTime - fragment.lastSendTime >= 200) {
                MCUThreadJabees thread = fragment.getMcuThread();
                if (thread != null) {
                    thread.getStatus().setLevel(progress);
                    thread.setLevel(progress);
                    fragment.onBrightnessChanged(thread.getStatus().level);

                    fragment.lastSendTime = fragment.nowTime;
                }

            }
        }
    }
}
