package com.galsaza.app;

import java.io.File;
import java.util.List;

import org.lanvalia.mediaserver.MediaServer;
import org.lanvalia.mediaserver.audio.AudioScanner;
import org.lanvalia.mediaserver.audio.IAudioScanListener;

class WAApplication$11$2 extends Thread {
    WAApplication$11$2(WAApplication$11 owner) {
    }

    @Override
    public void run() {

        // mediaScanRunning is cleared right after the scan call returns, and again in the
        // callback, whether or not the restart failed.
        AudioScanner.a(WAApplication.instance.getApplicationContext(), null, new IAudioScanListener() {
            @Override
            public void a() {}

            @Override
            public void a(List<File> scannedFolders) {
                try {
                    MediaServer.a(null);

                } catch (Exception e) {
                    // Cleared here and again after the catch, so the flag ends false on both
                    // paths.
                    WAApplication.mediaScanRunning = false;
                    e.printStackTrace();
                }
                WAApplication.mediaScanRunning = false;
            }
        });
        WAApplication.mediaScanRunning = false;
    }
}
