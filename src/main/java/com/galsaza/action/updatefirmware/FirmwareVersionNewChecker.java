/*
 * Runs a device firmware update over HTTP and reports its stages to an OnUpdateStatusListener.
 * startUpdate sends the start command and, on any non-null reply, hands off to
 * CheckingUpdateStatusTask, which polls the status command about every 500 ms and maps each reply
 * code to a listener call. Status code 32 hands off again to CheckingUpdatePercentTask, which
 * polls the burn percent until it reads 100. Polling is recursive, since each reply handler issues
 * the next request, and both tasks share the static cancelled flag, which startUpdate clears and
 * every poll checks.
 */
package com.galsaza.action.updatefirmware;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import org.json.JSONObject;

public class FirmwareVersionNewChecker {
    /**
     * Shared by every task of every run; it is checked before each poll and after each request is
     * issued, and replies that arrive while it is set are dropped. volatile makes a change visible
     * to whichever thread runs the next poll.
     */
    private static volatile boolean cancelled = false;

    /**
     * startUpdate raises onStart or onStartFailed, the status task raises the stage calls, and the
     * percent task raises onPercentStart, onProgress and onPercentFailed; onFinished is raised
     * when cancelled is found set right after a request is issued.
     */
    public interface OnUpdateStatusListener {
        void onProgress(int value);
        void onPreparing();
        void onDownloading();
        void onInstalling();
        void onVerifying();
        void onStatusFailed();
        void onRebooting();
        void onBurning();

        void onStart();
        void onStartFailed();
        void onPercentStart();
        void onPercentFailed();
        void onFinished();
    }

    private static void log(String str) {
        LogsUtil.logDebug("VERSION_CHECKER", str);
    }

    // request to update
    private static void requestUpdateStart(String deviceIP, IOkHttpRequestCallback callback) {
        // deviceIP is inserted verbatim as the URL host, with no encoding or check.
        String deviceImagePre = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
        String urlId = String.format(deviceImagePre, deviceIP);
        log("onUpdteStart  entry url==>" + urlId);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), urlId, callback);
    }
    private static void requestUpdateStatus(String deviceIP, IOkHttpRequestCallback callback) {
        String deviceImagePre = "http://%s/httpapi.asp?command=getMvRemoteUpdateStatus";
        String urlId = String.format(deviceImagePre, deviceIP);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), urlId, callback);
    }
    private static void requestUpdatePercent(String deviceIP, IOkHttpRequestCallback callback) {
        // The reply body is parsed as JSON with an integer progress field by
        // CheckingUpdatePercentTask.
        String deviceImagePre = "http://%s/httpapi.asp?command=getMvRomBurnPrecent";
        String urlId = String.format(deviceImagePre, deviceIP);
        log("onUpdatePercentChecking  entry url==>" + urlId);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), urlId, callback);
    }

    /**
     * Starts a fresh run: reports onStart, then sends the start command. The reply body is only
     * logged, so any delivered response begins status polling, while a transport error reports
     * onStartFailed. l may be null, in which case the run proceeds with no notifications.
     */
    public static void startUpdate(String deviceIP, OnUpdateStatusListener l) {
        // Cleared first so that a run begun after a cancellation polls again.
        cancelled = false;
        if (l != null)
            l.onStart();

        requestUpdateStart(deviceIP, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object callback) {
                super.onSuccess2(callback);
                if (callback == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                log("onUpdteStart sucess==>" + obj.body);
                // A new task per run, so its failure and stall counters start at zero.
                CheckingUpdateStatusTask task = new CheckingUpdateStatusTask(deviceIP, l);
                task.queryStatus();
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                log("onUpdteStart failed");
                if (l!= null)
                    l.onStartFailed();
            }
        });
    }

    /**
     * Polls the device's update status. It implements the listener only to forward each stage to l
     * with a null check, and onBurning additionally starts percent polling. failureCount counts
     * consecutive failed requests and null replies; stalledCount counts 22 replies since the last
     * 25, 40 or 32.
     */
    static class CheckingUpdateStatusTask implements OnUpdateStatusListener {
        private String host;
        private OnUpdateStatusListener l;
        private int failureCount = 0;
        private int stalledCount = 0;

        public CheckingUpdateStatusTask(String host, OnUpdateStatusListener l) {
            this.host = host;
            this.l = l;
        }

        /**
         * Sleeps 500 ms on the calling thread, then issues one status request; an interrupted
         * sleep is ignored and the request still goes out. synchronized makes calls on the same
         * task from different threads run one at a time.
         */
        public synchronized void queryStatus() {
            if (cancelled) {
                return;
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            requestUpdateStatus(host, callback);
            // If cancelled was set while the request was being issued, onFinished is reported
            // here, and the reply is later dropped by the check in the handler.
            if (cancelled) {
                onFinished();
            }
        }

        @Override
        public void onPreparing() {
            if (l != null) l.onPreparing();
        }

        @Override
        public void onDownloading() {
            if (l != null) l.onDownloading();
        }

        @Override
        public void onInstalling() {
            if (l != null) l.onInstalling();
        }

        @Override
        public void onVerifying() {
            if (l != null) l.onVerifying();
        }

        @Override
        public void onStatusFailed() {
            if (l != null) l.onStatusFailed();
        }

        @Override
        public void onRebooting() {
            if (l != null) l.onRebooting();
        }

        /**
         * Percent polling starts only when a listener exists, and the new task reports straight to
         * l rather than through this task. Status polling ends because the reply handler returns
         * after this call.
         */
        @Override
        public void onBurning() {
            if (l != null) {
                l.onBurning();
                CheckingUpdatePercentTask task = new CheckingUpdatePercentTask(host, l);
                task.queryPercent();
            }
        }

        @Override
        public void onStart() {
            if (l != null) l.onStart();
        }

        @Override
        public void onStartFailed() {
            if (l != null) l.onStartFailed();
        }

        @Override
        public void onPercentStart() {
            if (l != null) l.onPercentStart();
        }

        @Override
        public void onProgress(int progress) {
            if (l != null) l.onProgress(progress);
        }

        @Override
        public void onPercentFailed() {
            if (l != null) l.onPercentFailed();
        }

        @Override
        public void onFinished() {
            if (l != null) l.onFinished();
        }

        /**
         * One reply handler per task, shared by all its polls; as an instance field it is set
         * during construction, before queryStatus can run.
         */
        IOkHttpRequestCallback callback = new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);

                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // status is compared exactly, so a body with extra whitespace or an unknown code
                // matches no branch and simply triggers another poll.
                String status = obj.body;
                if (cancelled) {
                    return;
                }
                log("onUpdateStatus continue ==>" + status);
                // Any delivered reply clears the error streak, so failing through errors needs
                // four failures in a row.
                failureCount = 0;
                // Codes 10, 25 and 40, and 22 below four stalls, report and keep polling; 20, 31
                // and 32 report and end status polling. Example: replies 22, 22, 25, 22 leave
                // stalledCount at 1, while four 22 replies with no 25, 40 or 32 between them
                // report onStatusFailed.
                if (status.equals("10")) {
                    onPreparing();
                } else if (status.equals("20")) {
                    onDownloading();
                    return;
                } else if (status.equals("25")) {
                    stalledCount = 0;
                    onInstalling();
                } else if (status.equals("40")) {
                    stalledCount = 0;
                    onVerifying();
                } else if (status.equals("22")) {
                    stalledCount ++;
                    if (stalledCount >= 4) {
                        onStatusFailed();
                        return;
                    }
                } else if (status.equals("31")) {
                    onRebooting();
                    return;
                } else if (status.equals("32")) {
                    stalledCount = 0;
                    onBurning();
                    return;
                }

                // The next poll runs from inside this reply handler, so the 500 ms sleep happens
                // on the thread delivering the reply.
                queryStatus();
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                error.printStackTrace();
                // Example: error, error, reply, error leaves the count at 1, because the delivered
                // reply reset it to 0 in between.
                failureCount ++;
                if (failureCount >= 4) { // 多次异常后，不再继续尝试
                    if (l!= null)
                        l.onStatusFailed();
                    return;
                }

                queryStatus();
            }
        };
    }

    /**
     * Polls the burn percent after status 32, and reports onPercentStart as soon as it is created.
     * percent holds the latest reading and previousPercent the one before, both -1 until the first
     * reading; failureCount counts consecutive failed requests, null replies and unparsable
     * bodies.
     */
    private static class CheckingUpdatePercentTask {
        private String host;
        private int previousPercent = -1;
        private int percent = -1;
        private OnUpdateStatusListener l;
        private int failureCount = 0;
        public CheckingUpdatePercentTask(String host, OnUpdateStatusListener l) {
            this.host = host;
            this.l = l;
            if (l != null)
                l.onPercentStart();
        }

        /**
         * Same pacing and cancellation check as queryStatus, but on cancellation it calls
         * l.onFinished directly.
         */
        public synchronized void queryPercent() {
            if (cancelled) {
                return;
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            requestUpdatePercent(host, callback);
            if (cancelled && l != null) {
                l.onFinished();
            }
        }

        IOkHttpRequestCallback callback = new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);

                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                
                String json = obj.body;
                log("onUpdatePercent ok...... " + json);
                // The error streak is cleared only once a reply parses as JSON.
                if (cancelled) {
                    return;
                }

                // A non-JSON body throws before failureCount is reset; a non-integer progress
                // throws after it, so the catch leaves the count at 1.
                try {
                    JSONObject jobj = new JSONObject(json);
                    failureCount = 0;
                    // A JSON reply without progress reports nothing and polls again.
                    if (jobj.has("progress")) {
                        int progress = jobj.getInt("progress");
                        previousPercent = percent;
                        percent = progress;

                        // Reaching 100 ends polling with onProgress(100) and no onFinished.
                        // Example: readings 35, 80, 100 report 35, 80 and 100, then stop.
                        if (previousPercent == 100
                                || percent == 100) {
                            if (l != null) {
                                l.onProgress(100);
                            }
                            return;
                        } else {
                            if (l != null) {
                                l.onProgress(progress);
                            }
                        }
                    }
                    queryPercent();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures share the counter with request errors; the fourth in a row
                    // reports onPercentFailed and ends polling.
                    failureCount++;
                    if (failureCount >= 4) {
                        log("onUpdatePercent failed...... ");
                        if (l != null) l.onPercentFailed();
                        return;
                    }
                    queryPercent();
                }
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                error.printStackTrace();
                // Otherwise the request is retried after the usual 500 ms sleep in queryPercent.
                failureCount ++;
                if (failureCount >= 4) { // 多次异常后，不再继续尝试
                    if (l != null)
                        l.onPercentFailed();
                    return;
                }
                queryPercent();
            }
        };
    }
}
