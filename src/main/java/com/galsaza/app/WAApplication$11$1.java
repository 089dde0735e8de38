package com.galsaza.app;

import org.lanvalia.mediaserver.MediaServer;

class WAApplication$11$1 extends Thread {
    WAApplication$11$1(WAApplication$11 owner) {
    }

    @Override
    public void run() {

        try {
			// The second call runs even when the first throws, since each has its own catch.
			MediaServer.a(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MediaServer.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
