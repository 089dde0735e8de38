/*
 * Sends the device's silent-update time setting. The time text is appended unencoded right after
 * the command's colon, either as one value or as start and end joined by "-". The reply goes to
 * the caller's callback.
 */
package com.galsaza.action.updatefirmware;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;

/**
 * 静默升级: 单点，时间区间
 */
public class FirmwareSilenceUpgrade {

    public static void setSilenceUpgradeTime(String deviceIp,String strTime,IOkHttpRequestCallback response) {
        String url = String.format("http://%s/httpapi.asp?command=setMvRemoteSilenceOTATime:", deviceIp);
        url = url + strTime;
        LogsUtil.logVerbose("MUZO-UI","SilenceUpdateUrl: " + url);
        OkHttpUtils.get(url,response);
    }

    public static void setSilenceUpgradeTimeRange(String deviceIp,String startTime,String endTime, IOkHttpRequestCallback response) {
        String url = String.format("http://%s/httpapi.asp?command=setMvRemoteSilenceOTATime:", deviceIp);
        // A start S and end E give ...setMvRemoteSilenceOTATime:S-E.
        url = url + startTime + "-" + endTime;
        LogsUtil.logVerbose("MUZO-UI","SilenceUpdateUrl: " + url);
        OkHttpUtils.get(url,response);
    }
}
