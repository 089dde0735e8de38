package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import java.util.TimerTask;

class MCUDispatchThread$2 extends TimerTask {
	MCUDispatchThread thread;
	
	public void run() {
		long now = System.currentTimeMillis();
		// Fires reconnect when nothing was read for over 7000 ms; lastActiveTime is reset first so
		// the next check waits again.
		if ((now - thread.lastActiveTime) > 7000) { // nothing received
													// in 7 sec
			thread.lastActiveTime = now;
			if (WAApplication.isForeground) {
				// timedOut blocks further reconnects from the timer until runTask finishes and
				// clears it.
				if (!thread.timedOut) {
					LogsUtil.logVerbose(thread.logTag, thread.host + " " +thread.deviceId + " 15s not received data");
					thread.timedOut = true;
					thread.reconnect();
				}
			}
		}
	}
	
}
