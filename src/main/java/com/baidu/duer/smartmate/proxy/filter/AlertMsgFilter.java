/*
 * Copies the active alerts, the full alert list and the token from an alert status payload into a
 * new AlertMessage, or returns null for a null payload, so callers must check the result.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.AlertsGetStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;

public class AlertMsgFilter implements Filter {
    public static AlertMessage toAlertMessage(AlertsGetStatusPayload alertsGetStatusPayload) {
        AlertMessage alertMessage;
        if (alertsGetStatusPayload == null) {
            alertMessage = null;
        }
        else {
            alertMessage = new AlertMessage();
            alertMessage.setActiveAlerts(alertsGetStatusPayload.getActiveAlerts());
            alertMessage.setAllAlerts(alertsGetStatusPayload.getAllAlerts());
            alertMessage.setToken(alertsGetStatusPayload.getToken());
        }
        return alertMessage;

    }
}
