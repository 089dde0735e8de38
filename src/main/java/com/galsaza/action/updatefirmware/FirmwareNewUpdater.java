/*
 * Runs a device firmware update through the device's HTTP command API. startUpdate or
 * startUpdateOnPort sends the start command; once the device answers, a fresh
 * CheckingUpdateStatusTask polls the download status every half second and reports through
 * OnFirmwareUpdateListener. Polling stops on the first of these outcomes: an unknown-command or
 * unparseable reply (onRetry), a finished download or status 6 (onIdle), two minutes of zero count
 * (onCancel), status 2 or 5 (onFailure), or ten failed requests in a row with a listener set
 * (onFailure). The counters, timers and last reply live in that per-update task.
 */
package com.galsaza.action.updatefirmware;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.NetworkJudge;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import config.GlobalConstant;

public class FirmwareNewUpdater {

    /**
     * When true and GlobalConstant.firmwareUpdateWithApp is set, start commands carry this phone's
     * local address and a port as their argument.
     */
    public static boolean useCustomPort = true;

    private static volatile boolean updating = false;

    private static void requestUpdateStart(final String deviceIp, IOkHttpRequestCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);
        if (GlobalConstant.firmwareUpdateWithApp && useCustomPort) {
            url = url + String.format(":http://%s:5000", NetworkJudge.getLocalIpAddress(WAApplication.instance.getApplicationContext()));
        }
        LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdteStart  entry url==>" + url);
        OkHttpUtils.get(url, callback);
    }

    private static void requestUpdateStartWithPort(final String deviceIp, final int port, IOkHttpRequestCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);
        if (GlobalConstant.firmwareUpdateWithApp && useCustomPort) {
            url = url + String.format(":http://%s:" + port, NetworkJudge.getLocalIpAddress(WAApplication.instance.getApplicationContext()));
        }
        LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater onUpdateStart url= " + url);
        OkHttpUtils.get(url, callback);
    }

    private static void requestDownloadStatus(final String deviceIp, IOkHttpRequestCallback callback) {
        // Takes no argument; the reply body is parsed by FirmwareStatus.fromJson in queryStatus.
        String url = String.format("http://%s/httpapi.asp?command=getMvRomDownloadStatus", deviceIp);
        LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdateStatusChecking  getMvRomDownloadStatus url==>" + url);
        OkHttpUtils.get(url, callback);
    }


    public static void startUpdate(final String deviceIp, final OnFirmwareUpdateListener listener) {
        updating = false;

        // onStart fires before any request is sent. A failed start request reports onFinish, not
        // onFailure.
        if (listener != null)
            listener.onStart();


        requestUpdateStart(deviceIp, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem data = (OkHttpResponseItem) o;
                if (data == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdteStart sucess==>" + data.body);
                // Any non-null reply counts as accepted; its body is only logged. The first poll
                // follows after the 500 ms sleep in scheduleStatusCheck.
                CheckingUpdateStatusTask task = new CheckingUpdateStatusTask(deviceIp, listener);
                task.scheduleStatusCheck();
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdteStart failed " + e.getMessage());
                if (listener != null)
                    listener.onFinish();
            }
        });
    }

    /**
     * Follows the same flow as startUpdate, but the start command names the caller's port.
     */
    public static void startUpdateOnPort(final String deviceIp, final int port, final OnFirmwareUpdateListener listener) {
        updating = false;

        if (listener != null)
            listener.onStart();


        requestUpdateStartWithPort(deviceIp, port, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem data = (OkHttpResponseItem) o;
                if (data == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater onUpdateStart onSuccess " + data.body);
                CheckingUpdateStatusTask task = new CheckingUpdateStatusTask(deviceIp, listener);
                task.scheduleStatusCheck();
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "onUpdteStart failed " + e.getMessage());
                if (listener != null)
                    listener.onFinish();
            }
        });
    }


    /**
     * Holds the polling state of one update. Each reply either ends the loop with a listener call
     * or schedules the next poll from inside its own callback.
     */
    private static class CheckingUpdateStatusTask {

        /**
         * Counts consecutive failed poll requests; any reply resets it to 0.
         */
        private int failCount = 0;

        private String deviceIp;
        private OnFirmwareUpdateListener listener;
        FirmwareStatus previousStatus;
        FirmwareStatus currentStatus;

        /*超时处理 */
        private long statusTimerStart = 0;
        private long statusCheckTime = 0;
        /**
         * 2 × 60 × 1000 = 120000 ms of zero count before onCancel.
         */
        private long stuckTimeoutMillis = 2 * 60 * 1000;


        /**
         * The stuck timer starts when the task is created, right after the start command is
         * accepted.
         */
        public CheckingUpdateStatusTask(String deviceIp, OnFirmwareUpdateListener listener) {
            this.deviceIp = deviceIp;
            this.listener = listener;
            statusTimerStart = System.currentTimeMillis();
        }

        /**
         * Blocks the calling thread for 500 ms, ignoring interruption, then sends one poll. The
         * loop is a chain of these calls from callbacks, not a timer.
         */
        public synchronized void scheduleStatusCheck() {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            queryStatus();
        }

        /**
         * Sends exactly one status request; any further poll is scheduled only from its callbacks.
         */
        private synchronized void queryStatus() {
            requestDownloadStatus(deviceIp, new IOkHttpRequestCallback() {

                @Override
                public void onSuccess2(Object o) {
                    if (o == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    OkHttpResponseItem data = (OkHttpResponseItem) o;
                    if (data == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess " + data.body);
                    failCount = 0;

                    FirmwareStatus status = FirmwareStatus.fromJson(data.body);

                    // A body that is not valid JSON, or one reading "unknown command" in any case,
                    // reports onRetry and schedules no further poll.
                    if (status == null || (data.body != null && data.body.trim().toLowerCase().equals("unknown command"))) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess unknown command");

                        if(listener != null)
                            listener.onRetry();
                    } else {
						/* 判断下载是否完成 */
                        if (currentStatus != null && currentStatus.count > 0
                                && currentStatus.count == currentStatus.downloadCount && status.count == 0) {

                            // Reached when the previous accepted reply had a positive count equal
                            // to its dcount and this reply's count is 0. For example, a previous
                            // count of 3 with dcount 3, then a count of 0, gives onIdle; the
                            // window is not shifted and polling ends.
                            if (listener != null)
                                listener.onIdle();

                            LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess onCompleted");
                        } else {
							/* 0 == status.count超过等待时间抛出等待 */
                            if (0 == status.count ) {

                                // Example: with the timer started at T, a zero count at T+119 s
                                // keeps polling, and one at T+120 s cancels.
                                statusCheckTime = System.currentTimeMillis();
                                // The timer restarts whenever the count is non-zero, so only two
                                // minutes of zero count in a row cancel.
                                if (statusCheckTime - statusTimerStart >= stuckTimeoutMillis) {
                                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess lEndTimer = System.currentTimeMillis()");

                                    // The timer is reset before onCancel; the return then ends
                                    // polling without storing this reply.
                                    statusTimerStart = System.currentTimeMillis();

                                    if (listener != null)
                                        listener.onCancel();

                                    return;
                                }
                            } else {
                                // Any non-zero count restarts the stuck timer.
                                statusTimerStart = System.currentTimeMillis();
                            }

                            // Shifts the window so currentStatus is the last poll when compared
                            // above.
                            previousStatus = currentStatus;
                            currentStatus = status;

                            // Status 6 reports onIdle and ends polling.
                            if (currentStatus.status == 6) {

                                if (listener != null)
                                    listener.onIdle();

                            } else if (currentStatus.status == 2) {
                                // 下载固件出错
                                LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_DOWNLOAD_FAILED");

                                // Status 2, and status 5 below, end polling with onFailure,
                                // passing the parsed status and the raw body.
                                if (listener != null)
                                    listener.onFailure(status, data.body);

                            } else if (currentStatus.status == 5) {
                                // 写入固件失败
                                LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_WRITE_FAILED");

                                if (listener != null)
                                    listener.onFailure(status, data.body);
                            } else {

                                LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess statusListener.onUpdate(status, arg0)");

                                // Any other status is passed on as progress, and this is the only
                                // reply branch that keeps polling.
                                if (listener != null)
                                    listener.onStatus(status, data.body);

                                scheduleStatusCheck();
                            }

                        }
                    }

                }

                @Override
                public void onError2(Exception e) {
                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onFailure " + e.getMessage());

                    failCount++;

                    // After ten consecutive failures onFailure receives nulls and polling stops;
                    // otherwise the request is retried after 500 ms. A reply after nine failures
                    // resets the count to 0.
                    if (failCount >= 10 && listener != null)
                        listener.onFailure(null, null);
                    else
                        scheduleStatusCheck();
                }
            });
        }

    }
}
