/*
 * Gathers firmware logs from the speakers, uploads them together with the app log, then opens a
 * support ticket and tags it, reporting the result through the callback given to the constructor.
 * submit picks one of three paths, depending on whether a current device is set or the phone is
 * joined to a device's access point. collectLogs asks each master and its grouped slaves for logs.
 * The three handler fields route every answer into sysLogHandler, which counts the replies under
 * lock and starts the upload once the count reaches totalDevices. A one-second timer then waits
 * for the uploaded flag and hands over to submitTicket and tagTicket, or reports an error after
 * two minutes.
 */
package com.galsaza.action.feedback;

import android.os.Handler;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.catlog.FirmwareLogCat;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackManager {
    /**
     * Receives the final outcome: onSuccess2 with the tag response, or onError2 when ticket
     * creation or tagging fails, or with null on timeout.
     */
    private IOkHttpRequestCallback callback;
    /**
     * Starts empty and is replaced from a timer thread about eleven seconds after
     * buildDeviceSummary runs; anything read before then is "".
     */
    private String deviceSummary;
    private LogInfoItem logInfo;
    /**
     * Guards responseCount against replies arriving through separate callbacks.
     */
    private Object lock;

    /**
     * After a device answers the fetch with "200", asks it for its syslog; any other answer is
     * counted as that device's response.
     */
    FirmwareLogCat.IHandlerRequest masterLogHandler = new FirmwareLogCat.IHandlerRequest() {
        @Override
        public void onSuccess(DeviceItem deviceItem, String result) {
            // The answer "200" means the first fetch step worked, so a second request pulls the
            // syslog into a file named like "master-<name>-yyyyMMdd_HHmmss.log"; that result then
            // reaches sysLogHandler.
            if (!StringUtils.isEmpty(result) && result.equals("200")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                FirmwareLogCat.fetchSysLog("master-" + deviceItem.name + "-" + simpleDateFormat.format(new Date()) + ".log", deviceItem, sysLogHandler);
            } else {
                // Any other answer, including empty, counts as this device's reply without a
                // syslog fetch.
                sysLogHandler.onSuccess(deviceItem, result);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            LogsUtil.logVerbose("MUZO-UI", "privateSysLogHandler onFailed -> " + error.getMessage());
            // A failed fetch still counts as one reply, so the upload does not wait for a device
            // that could not answer.
            sysLogHandler.onSuccess(null, null);
        }
    };

    /**
     * Same flow as masterLogHandler, but the file name carries both the master and slave names,
     * and the syslog is fetched through the master item.
     */
    FirmwareLogCat.IOtherHandlerRequest slaveLogHandler = new FirmwareLogCat.IOtherHandlerRequest() {
        @Override
        public void onSuccess(DeviceItem item, DeviceItem slaveItem, String result) {
            if (!StringUtils.isEmpty(result) && result.equals("200")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                FirmwareLogCat.fetchSysLog("slave-" + item.name + "-" + slaveItem.name + "-" + simpleDateFormat.format(new Date()) + ".log", item, sysLogHandler);
            } else {
                sysLogHandler.onSuccess(item, result);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            sysLogHandler.onSuccess(null, null);
        }
    };

    FirmwareLogCat.IHandlerRequest sysLogHandler = new FirmwareLogCat.IHandlerRequest() {
        @Override
        public void onSuccess(DeviceItem deviceItem, String result) {
            synchronized (lock) {
                // Example: two masters, one with two slaves and one with none, give totalDevices
                // 4, so the first three calls return here and the fourth goes on to upload.
                responseCount++;
                // upload only after every device has answered
                if (responseCount < totalDevices) {
                    return;
                }
            }
            // Runs outside the lock; the summary passed is whatever deviceSummary holds at this
            // moment.
            FeedbackRequestAction.uploadLogs(logInfo, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    // Set before the response is checked, so even a null response lets the polling
                    // timer move on to the ticket.
                    uploaded = true;
                    if (response == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                    if (responseItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    LogsUtil.logVerbose("MUZO-UI", "uploadLogs onSuccess: " + responseItem.body);
                }

                @Override
                public void onError2(Exception e) {
                    LogsUtil.logVerbose("MUZO-UI", "uploadLogs failed -> " + e.getMessage());
                }
            }, deviceSummary);
        }

        @Override
        public void onFailure(Throwable error) {
            LogsUtil.logVerbose("MUZO-UI", "sysLogHandler onFailed: " + error.getMessage());
            // Treats a failure as an empty reply so that it still advances the count.
            onSuccess(null, null);
        }
    };

    private Timer timer;
    /**
     * Expected reply count: one for each non-null master plus the size of its slave group.
     */
    private int totalDevices = 0;
    private int responseCount = 0;
    /**
     * Written by the upload callbacks and polled by the timer thread in scheduleTimeoutCheck.
     */
    private boolean uploaded = false;

    public FeedBackManager(LogInfoItem logInfoItem, IOkHttpRequestCallback iOkCb) {
        this.deviceSummary = "";
        this.lock = new Object();
        this.logInfo = logInfoItem;
        this.callback = iOkCb;
    }

    public void submit() {
        // With a current device, log collection is held back ten seconds so the device summary has
        // time to be gathered.
        if (WAApplication.instance.currentDevice != null) {
            buildDeviceSummary();
            // new Handler() binds to the calling thread's Looper, so submit must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectLogs();
                }
            }, 10000);
        } else if (WifiResultsUtil.isDeviceApConnected()) {
            buildDeviceSummary();
            collectLogs();
        } else {
            // Neither a device nor its access point is available, so no summary is built and only
            // the app log is uploaded.
            collectLogs();
        }
    }

    private void collectLogs() {
        if (WAApplication.instance.currentDevice != null) {
            List<DeviceItem> masterDevices = WAUpnpDeviceManager.getInstance().getMasterDevices();
            // With no masters there are no device logs to wait for, so the app log is uploaded
            // directly.
            if (masterDevices == null || masterDevices.size() <= 0) {
                uploadLogs();
                return;
            }
            int size = masterDevices.size();
            boolean isFirst = true;
            for (int i = 0; i < size; i++) {
                DeviceItem deviceItem = masterDevices.get(i);
                if (deviceItem != null) {
                    // isFirst is true only for the first non-null master in the list.
                    FirmwareLogCat.fetchLog(isFirst, deviceItem, masterLogHandler);
                    isFirst = false;
                    List<DeviceItem> devicesByGroup = WASlaveListDeviceManager.getInstance().getDevicesByGroup(deviceItem.uuid);
                    int slaveCount = devicesByGroup == null ? 0 : devicesByGroup.size();
                    totalDevices++;
                    // Both additions happen after the fetch was started, so the total is complete
                    // once the loop ends, before most replies are likely to arrive.
                    totalDevices = slaveCount + totalDevices;
                    for (int j = 0; j < slaveCount; j++) {
                        DeviceItem slaveItem = devicesByGroup.get(j);
                        if (slaveItem != null) {
                            FirmwareLogCat.fetchLogFromDevice(deviceItem, slaveItem, slaveLogHandler);
                        }
                    }
                }
            }
        } else if (WifiResultsUtil.isDeviceApConnected()) {
            DeviceItem item = new DeviceItem();
            item.ip = System.getProperty("speaker.setup.host", "10.10.10.254");
            item.name = "UNKNOW";
            FirmwareLogCat.fetchLog(false, item, masterLogHandler);
        } else {
            uploadLogs();
        }
        scheduleTimeoutCheck();
    }

    private void scheduleTimeoutCheck() {
        // Cancels any earlier poller so that only one timer watches the upload.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        final long startTime = System.currentTimeMillis();
        this.timer = new Timer();
        // polls every second; gives up after two minutes
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first check runs three seconds after scheduling and then once every second;
                // elapsed time is measured from scheduling.
                if (System.currentTimeMillis() - startTime > 120000) {
                    LogsUtil.logVerbose("MUZO-UI", "SendDebugLog send timeout!");
                    FeedBackManager.this.timer.cancel();
                    if (FeedBackManager.this.callback != null) {
                        FeedBackManager.this.callback.onError2(null);
                    }
                }
                // Once an upload callback has fired, the timer stops and the ticket is created on
                // this timer thread.
                if (uploaded) {
                    FeedBackManager.this.timer.cancel();
                    finishFeedback();
                }
            }
        }, 3000, 1000);
    }

    private void finishFeedback() {
        submitTicket();
    }

    private void buildDeviceSummary() {
        List<DeviceItem> devs = new ArrayList<>();
        if (WAApplication.instance.currentDevice != null) {
            // With a current device, every master is summarised; on the access point only one
            // device with the setup host IP is added; otherwise the list stays empty and the
            // summary becomes "".
            devs = WAUpnpDeviceManager.getInstance().getMasterDevices();
        } else if (WifiResultsUtil.isDeviceApConnected()) {
            //  设备未连接时候
            DeviceItem devItem = new DeviceItem();
            devItem.ip = System.getProperty("speaker.setup.host", "10.10.10.254");
            devs.add(devItem);
        }

        List<FeedbackDeviceInfo> feedDevList = new ArrayList<>();
        for (int i = 0; i < devs.size(); i++) {
            DeviceItem device = devs.get(i);
            FeedbackDeviceInfo feedbackDeviceInfo = new FeedbackDeviceInfo(device);
            feedDevList.add(feedbackDeviceInfo);
        }
        // The summary is rendered on the first tick after more than 10000 ms, about eleven seconds
        // in, from whatever the FeedbackDeviceInfo objects hold at that point.
        final long startTime = System.currentTimeMillis();
        final Timer summaryTimer = new Timer();
        summaryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 10000) {
                    summaryTimer.cancel();
                    deviceSummary = FeedBackUtil.buildDeviceSummary(feedDevList);
                }
            }
        }, 1000, 1000);
    }

    private void submitTicket() {
        // debugText must be set before the ticket JSON is built, because the ticket body includes
        // it.
        this.logInfo.debugText = FeedBackUtil.buildFeedbackText(this.logInfo, this.deviceSummary);
        FeedbackRequestAction.createTicket(FeedBackUtil.buildZendeskTicketJson(this.logInfo), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) result;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("MUZO-UI", "submitZendesk response: " + responseItem.body);
                // parseTicketId returns -1 when the body has no ticket id, and tagging is still
                // attempted with that value.
                tagTicket(FeedBackUtil.parseTicketId(responseItem.body));
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("MUZO-UI", "submitZendesk Exception -> " + e.getMessage());
                if (FeedBackManager.this.callback != null) {
                    FeedBackManager.this.callback.onError2(e);
                }
            }
        });
    }

    /**
     * Adds the tags from logInfo to the new ticket; the tag response, not the ticket response, is
     * what the caller's onSuccess2 receives.
     */
    private void tagTicket(int ticketId) {
        FeedbackRequestAction.addTags(this.logInfo.tags, ticketId, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (FeedBackManager.this.callback != null) {
                    FeedBackManager.this.callback.onSuccess2(obj);
                }
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("MUZO-UI", "submitZendeskTag Exception -> " + e.getMessage());
                if (FeedBackManager.this.callback != null) {
                    FeedBackManager.this.callback.onError2(e);
                }
            }
        });
    }

    /**
     * Upload of the app log without device logs; errors are swallowed here, so uploaded stays
     * false and the timer ends with onError2(null) after two minutes.
     */
    private void uploadLogs() {
        FeedbackRequestAction.uploadLogs(this.logInfo, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                uploaded = true;
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) result;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("MUZO-UI", "uploadLogs onSuccess: " + responseItem.body);
            }

            @Override
            public void onError2(Exception e) {
            }
        }, this.deviceSummary);
    }
}
