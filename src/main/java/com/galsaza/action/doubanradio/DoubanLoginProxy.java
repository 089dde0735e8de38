/*
 * Sends Douban login credentials to a DLNA device as a playlist XML, then polls the device's
 * Douban queue until it reports a login outcome. loginDouban finds the device's provider and loads
 * the generated XML as queue items. When that load succeeds, it starts a background thread that
 * browses the queue every two seconds and forwards the outcome to the caller's callback.
 * browseDoubanQueue performs one direct browse with no polling.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class DoubanLoginProxy {

    /**
     * Written into the ListName element of each playlist built here.
     */
    final String listName = "Douban";

    public interface IDoubanLoginListener {
    }

    public void loginDouban(DeviceItem device, String username, String password, int autoGenerate, int stationLimit, final DlnaServiceProvider.IQueryDoubanQueue callback) {
        // A null device passes a null uuid to the pool; a missing provider is reported through the
        // callback rather than thrown.
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(device == null ? null : device.uuid);
        if (provider == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }
        final DlnaServiceProvider pd = provider;
        // The result map is ignored, because success only means the device accepted the playlist;
        // the login outcome is learned by polling.
        provider.loadQueueItems(buildPlaylistXml(username, password, autoGenerate, stationLimit), new IDlnaQueryListener() {
            @Override
            public void onResult(Map result) {
                new BrowTotalQueueThread(pd, callback).start();
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Numeric settings are inserted as is; only the free-text credentials are escaped, and a null
     * credential becomes the literal text null through string concatenation.
     */
    private String buildPlaylistXml(String username, String password, int autoGenerate, int stationLimit) {
        String playlistXml = "<?xml version=\"1.0\"?>"
                + "<PlayList><ListName>" + listName + "</ListName><ListInfo>" +
                "<SearchUrl>http://www.douban.com</SearchUrl>" +
                "<TrackNumber>0</TrackNumber>" +
                "<Quality>0</Quality>" +
                "<UpdateTime>0</UpdateTime>" +
                "<AutoGenerate>" + autoGenerate + "</AutoGenerate>" +
                "<StationLimit>" + stationLimit + "</StationLimit>" +
                "<Login_username>" + escapeXml(username) + "</Login_username>" +
                "<Login_password>" + escapeXml(password) + "</Login_password>" +
                "</ListInfo></PlayList>";
        return playlistXml;
    }

    // Escapes characters that would break the playlist XML.
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // Ampersands must be replaced first, or the entities made by later replacements would be
        // escaped again, turning "<" into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void browseDoubanQueue(DeviceItem device, DlnaServiceProvider.IQueryDoubanQueue callback) {
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(device == null ? null : device.uuid);
        if (provider == null) {
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException(" dlna service provider is null"));
            }
            return;
        }

        provider.browseDoubanQueue(callback);
    }


    // Polls the Douban queue every 2 seconds until a login result arrives or 60 seconds pass.
    private class BrowTotalQueueThread extends Thread {

        private DlnaServiceProvider provider = null;
        private DlnaServiceProvider.IQueryDoubanQueue callback;
        private boolean running = true;
        private long startTime = 0l;
        /**
         * Sixty seconds, measured from the start of run.
         */
        private long timeoutMillis = 60 * 1000;
        private long currentTime = 0l;

        public void stopRunning() {
            running = false;
        }

        public BrowTotalQueueThread(DlnaServiceProvider provider, DlnaServiceProvider.IQueryDoubanQueue callback) {
            this.callback = callback;
            this.provider = provider;
        }

        @Override
        public void run() {
            super.run();

            startTime = System.currentTimeMillis();

            // The timeout is checked before each query, so with two-second sleeps roughly thirty
            // queries fit before failure; running is only checked after the sleep.
            do {
                currentTime = System.currentTimeMillis();
                if (currentTime - startTime > timeoutMillis) {
                    stopRunning();
                    if (callback != null) {
                        callback.onFailure(new Exception("time out"));
                    }
                    return;
                }

                queryOnce(this.provider);

                try {
                    // An interrupt is only printed and does not end the loop; only the timeout or
                    // stopRunning does.
                    sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } while (running);
        }

        private void queryOnce(DlnaServiceProvider provider) {
            // Stops polling at once, since later queries would fail the same way.
            if (provider == null) {
                if (callback != null) {
                    callback.onFailure(new Exception("dlna service is null"));
                }
                stopRunning();
                return;
            }

            provider.browseDoubanQueue(new DlnaServiceProvider.IQueryDoubanQueue() {
                @Override
                public void onSuccess(SourceItemDouban item) {
                    String DoubanMarkSearch = item.markSearch;
                    // A blank or "0" markSearch means no login result yet, so the thread keeps
                    // running; for example, " 0 " trims to "0" and is ignored, while "1" stops
                    // polling and is forwarded.
                    if (DoubanMarkSearch.trim().equals("0") || DoubanMarkSearch.trim().length() <= 0) {
                        return;
                    }

                    stopRunning();
                    if (BrowTotalQueueThread.this.callback != null) {
                        BrowTotalQueueThread.this.callback.onSuccess(item);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // Any browse error ends polling and is reported as a generic exception, so the
                    // original error is not passed on.
                    stopRunning();
                    if (BrowTotalQueueThread.this.callback != null) {
                        BrowTotalQueueThread.this.callback.onFailure(new Exception("browseTotalExpired"));
                    }
                }
            });
        }
    }
}
