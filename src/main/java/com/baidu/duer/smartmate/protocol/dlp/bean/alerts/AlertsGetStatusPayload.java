package com.baidu.duer.smartmate.protocol.dlp.bean.alerts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 闹钟/提醒状态（dlp.alerts）。
 */
public class AlertsGetStatusPayload extends Payload {
    private String token;
    /**
     * Both lists are null, not empty, when the JSON omits them; check before iterating. The
     * element type comes from AlertMessage.
     */
    @SerializedName("active_alerts")
    private List<AlertMessage.AlertBean> activeAlerts;
    @SerializedName("all_alerts")
    private List<AlertMessage.AlertBean> allAlerts;

    public String getToken() {
        return token;
    }

    public List<AlertMessage.AlertBean> getActiveAlerts() {
        return activeAlerts;
    }

    public List<AlertMessage.AlertBean> getAllAlerts() {
        return allAlerts;
    }
}
