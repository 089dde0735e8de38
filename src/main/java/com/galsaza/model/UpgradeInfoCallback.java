/*
 * Handles an HTTP response for a device: on success it logs the body, stores it as the device name
 * through deviceItem.deviceInfoExt, and has deviceInfo send version-update messages. A null
 * payload or any error only sends those messages, so both fields must be set before a callback
 * fires.
 */
package com.galsaza.model;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

class UpgradeInfoCallback extends IOkHttpRequestCallback {
    DeviceItem deviceItem;
    DeviceInfoExt deviceInfo;

    @Override
    public void onSuccess2(Object payload) {
        if (payload == null)
            onError2(new Exception("err"));
        else {
            OkHttpResponseItem resp = (OkHttpResponseItem) payload;
            if (resp == null)
                onError2(new Exception("err"));
            else {
                String result = resp.body;
                LogsUtil.logVerbose("UPGRADE_TEST",result);
                deviceItem.deviceInfoExt.setDeviceName(result);
                deviceInfo.notifyVersionChanged();
            }
        }
    }

    @Override
    public void onError2(Exception e) {
        deviceInfo.notifyVersionChanged();
    }
}
