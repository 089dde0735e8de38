/*
 * Forces a reconnect of its client when no data has arrived for more than 7000 ms, but only while
 * the app is in the foreground and the client isn't already marked timed out.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import java.util.TimerTask;

class InactivityCheckTask extends TimerTask {
    NIOUartClient client;

    @Override
    public void run() {
        long now = System.currentTimeMillis();

        if (now - client.lastActivityTime > 7000) {
            // The time is reset first so later runs wait another 7 s, even when no reconnect
            // happens.
            client.lastActivityTime = now;

            if (WAApplication.isForeground && !client.timedOut) {
                LogsUtil.debug(client.logTag, client.host + " " + client.deviceId + " 15s not received data");
                client.timedOut = true;
                client.reconnect();
            }
        }
    }
}
