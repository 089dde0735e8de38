package com.galsaza.action.feedback;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

/**
 * What a feedback report says about one speaker. Created with the device, it asks the speaker
 * for getStatusEx and getDebugInfo at once; the answers fill statusInfo and debugInfo when they
 * arrive (a failed request leaves the error text there).
 */
public class FeedbackDeviceInfo {

    private final String name;
    private final String deviceId;
    /**
     * volatile so a value written by a request callback is seen by whichever thread calls the
     * getters.
     */
    private volatile String statusInfo = "";
    private volatile String debugInfo = "";

    public FeedbackDeviceInfo(DeviceItem device) {
        // A device without a name is listed by its ip.
        this.name = device.name != null ? device.name : device.ip;
        this.deviceId = device.uuid != null ? device.uuid : "";
        // Both requests start here, so both getters return "" until their answers arrive.
        request(device.ip, "getStatusEx", true);
        request(device.ip, "getDebugInfo", false);
    }

    private void request(String ip, String command, final boolean status) {
        String url = "http://" + ip + "/httpapi.asp?command=" + command;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                // A response that is not an OkHttpResponseItem is stored as "".
                String body = item instanceof OkHttpResponseItem ? ((OkHttpResponseItem) item).body : "";
                if (status)
                    statusInfo = body;
                else
                    debugInfo = body;
            }

            @Override
            public void onError2(Exception e) {
                // The error's string form is stored, so a failure reads as text like a body would.
                if (status)
                    statusInfo = "" + e;
                else
                    debugInfo = "" + e;
            }
        });
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getDebugInfo() {
        return debugInfo;
    }
}
