package com.galsaza.action.log.crashlog;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.mail.LogSendServerRequest;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import java.io.IOException;

/**
 * Uploads a short crash notice to the log server; the callbacks only log the outcome.
 */
class CrashHandler$2 implements Runnable {
    public void run() {
        try {
            // Spaces are stripped from the short package name before it is sent.
            String packName = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
            
            LogInfoItem logItem = new LogInfoItem();
            logItem.packageName = packName;
            logItem.title = "application crash";
            logItem.remark = "";
            
            logItem.content = "application crash";
            logItem.isCrashLog = true;
            LogSendServerRequest.uploadLogs(logItem, new IOkHttpRequestCallback() {
                
                public void onSuccess2(Object reType) {
                    super.onSuccess2(reType);
                    LogsUtil.logVerbose("MUZO-UI", "send crash Log onSuccess");
                }
                
                public void onError2(Exception e) {
                    super.onError2(e);
                    // The failure is logged only when an exception object is given.
                    if (e != null) {
                        LogsUtil.logVerbose("MUZO-UI", "send crash Log onFailure");
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
