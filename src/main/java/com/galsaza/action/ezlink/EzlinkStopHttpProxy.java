/*
 * Sends one HTTP GET carrying a stop command to a given host, on a new background thread.
 * sendStopAsync creates and starts the thread, run calls sendStopRequest, and a null host means no
 * request is made. If the first attempt throws, the thread waits three seconds and tries exactly
 * once more, ignoring any second failure.
 */
package com.galsaza.action.ezlink;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EzlinkStopHttpProxy extends Thread {
    String host;

    /**
     * Returns at once; the request runs on the new thread, so callers get no result or error back.
     */
    public static void sendStopAsync(String host) {
        new EzlinkStopHttpProxy(host).start();
    }

    public EzlinkStopHttpProxy(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        super.run();
        sendStopRequest(this.host);
    }

    private void sendStopRequest(String host) {
        if (host != null) {
            String url = "http://" + host + "/httpapi.asp?command=EasyLinkResponseStop";
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Only the connect phase is given a three-second limit; no read timeout is set
                // here.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // One read of at most 100 bytes; the reply content is thrown away, as only the
                // exchange itself matters.
                inputStream.read(new byte[100]);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                // wait a moment, then try once more
                try {
                    // An interrupt during this pause is only logged, and the retry still goes
                    // ahead.
                    Thread.sleep(3000);
                } catch (InterruptedException interrupted) {
                    interrupted.printStackTrace();
                }
                HttpURLConnection retryConnection = null;
                try {
                    retryConnection = (HttpURLConnection) new URL(url).openConnection();
                    retryConnection.setRequestMethod("GET");
                    retryConnection.setConnectTimeout(3000);
                    retryConnection.connect();
                    InputStream retryStream = retryConnection.getInputStream();
                    retryStream.read(new byte[100]);
                    retryStream.close();
                } catch (Exception ignored) {
                }
                if (retryConnection != null) {
                    try {
                        retryConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                // Runs on both the success and failure paths, so the first connection is always
                // released before the thread ends.
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

}
