/*
 * Sends HTTP GET requests to a device's httpapi.asp endpoint, each built by appending a command
 * query to the given ip and sent through OkHttpUtils.getWithHeaders with
 * OkHttpDataUtil.defaultParams(). The getSlaveList, getStatusEx and getDebugInfo methods share one
 * pattern. A successful response has its body written to the verbose log under the "AUDIO-UI" tag.
 * A null item or a failed request is logged as a failure instead. Their ISlaveDevicesRequest
 * argument is never called, so results reach callers only through the log. ungroup instead hands
 * the caller's callback straight to the HTTP layer.
 */
package com.galsaza.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

/**
 * 从slave获取基本信息
 * http://<ip>/httpapi.asp?command=multiroom:getSlaveList
 * http://<ip>/httpapi.asp?command=getStatusEx
 * http://<ip>/httpapi.asp?command=getDebugInfo
 * 
 * 删除当前的从属设备
 * 
 * 从master获取基本信息
 * http://<ip>/httpapi.asp?command=multiroom:getSlaveList
 * http://<ip>/httpapi.asp?command=getStatusEx
 * http://<ip>/httpapi.asp?command=getDebugInfo
 */
public class DeviceDebugAction {

    /**
     * slave pwd request callback
     */
    public interface ISlavePwdRequest {
        /**
         * content received
         * 
         * @param psk
         *            the pre-shared key, empty if none
         * @param securemode
         *            the secure mode reported by the device
         */
        public void onPasswordReceived(String psk, String securemode);

        /**
         * failure
         * 
         * @param error
         *            the error when getting data
         */
        public void onFailure(Throwable error);
    }

    /**
     * slave command request callback
     */
    public interface ISlaveCmdRequest {
        /**
         * content received
         * 
         * @param content
         *            the response content
         */
        public void onContentReceived(String content);

        /**
         * failure
         * 
         * @param error
         *            the error when getting data
         */
        public void onFailure(Throwable error);
    }

    /**
     * devices request callback
     */
    public interface ISlaveDevicesRequest {
    }

    /**
     * The ip string is inserted into the URL unchanged, so any port or path it carries ends up in
     * the request.
     */
    public static void getSlaveList(final String ip, ISlaveDevicesRequest request) {
        LogsUtil.logVerbose("AUDIO-UI", ip + " getSlaveList " + ip);
        String tmp = "http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList";
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), tmp, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                // The base class handling runs first, before this override checks or logs
                // anything.
                super.onSuccess2(item);
                // A null item is sent through onError2, so an empty result produces the same
                // failure log line as a transport error.
                if (item == null) {
                    onError2(new Exception("err"));
                } else {
                    // The cast assumes the HTTP layer always delivers an OkHttpResponseItem; any
                    // other type would throw ClassCastException here.
                    OkHttpResponseItem res = (OkHttpResponseItem) item;
                    if (res == null) {
                        onError2(new Exception("err"));
                    } else {
                        // The body is only logged and is not parsed or handed to the caller.
                        LogsUtil.logVerbose("AUDIO-UI", ip + " getSlaveList onSuccess-content: " + res.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error2) {
                super.onError2(error2);
                // The error is appended straight after "onFailure" with no separator, so the log
                // reads like "getSlaveList onFailurejava.lang.Exception: err".
                LogsUtil.logVerbose("AUDIO-UI", ip + " getSlaveList onFailure" + error2);
            }
        });
    }
    
    /**
     * This method follows the same request and log pattern as getSlaveList, using the getStatusEx
     * command.
     */
    public static void getStatusEx(final String ip, ISlaveDevicesRequest request) {
        LogsUtil.logVerbose("AUDIO-UI", ip + " getStatusEx " + ip);
        String tmp = "http://" + ip + "/httpapi.asp?command=getStatusEx";
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), tmp, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                super.onSuccess2(item);
                if (item == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem res = (OkHttpResponseItem) item;
                    if (res == null) {
                        onError2(new Exception("err"));
                    } else {
                        LogsUtil.logVerbose("AUDIO-UI", ip + " getStatusEx onSuccess-content: " + res.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error2) {
                super.onError2(error2);
                LogsUtil.logVerbose("AUDIO-UI", ip + " getStatusEx onFailure" + error2);
            }
        });
    }

    /**
     * This method follows the same request and log pattern as getSlaveList, using the getDebugInfo
     * command.
     */
    public static void getDebugInfo(final String ip, ISlaveDevicesRequest request) {
        LogsUtil.logVerbose("AUDIO-UI", ip + " getDebugInfo " + ip);
        String tmp = "http://" + ip + "/httpapi.asp?command=getDebugInfo";
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), tmp, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                super.onSuccess2(item);
                if (item == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem res = (OkHttpResponseItem) item;
                    if (res == null) {
                        onError2(new Exception("err"));
                    } else {
                        LogsUtil.logVerbose("AUDIO-UI", ip + " getDebugInfo onSuccess-content: " + res.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error2) {
                super.onError2(error2);
                LogsUtil.logVerbose("AUDIO-UI", ip + " getDebugInfo onFailure" + error2);
            }
        });
    }
    
    
    /**
     * Unlike the query methods, this passes the caller's callback straight through, so the caller
     * alone decides what success or failure means. A null device throws NullPointerException when
     * its ip is read.
     */
    public static void ungroup(DeviceItem deivice, IOkHttpRequestCallback requestCallback) {
        String  tmp = "http://" + deivice.ip + "/httpapi.asp?command=multiroom:Ungroup";
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), tmp, requestCallback);
    }
}
