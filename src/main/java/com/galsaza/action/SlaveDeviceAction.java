/*
 * Sends multiroom and network commands to speaker devices over their HTTP API, each through
 * OkHttpUtils.getWithHeaders against /httpapi.asp on a device IP, with an Accept-Language header
 * from HttpHeaderUtil. Commands about a slave go to the master's IP and name the slave by its IP
 * inside the command. Seven methods wrap the response themselves: a null result is routed to
 * onError2, and the body is then parsed (slave list, network password), handed on as raw text
 * (mask, unmask, kickout) or only logged (channel, volume). The rename and status methods pass the
 * caller's IOkHttpRequestCallback straight through, and the other results reach callers through
 * the three interfaces at the end.
 */
package com.galsaza.action;

import com.utils.DebugLog;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.HttpHeaderUtil;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import config.GlobalConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Covers the single-argument URLEncoder.encode used in setSlaveDeviceName.
 */
@SuppressWarnings("deprecation")
public class SlaveDeviceAction {

    /**
     * Asks the master device for its slave list and turns each slave_list entry into a DeviceItem
     * linked back to that master.
     */
    public static void getSlaveList(final DeviceItem device, final ISlaveDevicesRequest callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=multiroom:getSlaveList";
        LogsUtil.logDebug("slavelist", "getSlaveList entry" + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                // A null result is turned into an error, so the caller's onError receives it.
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    // Parse failures and a missing slave_list both leave this list empty, and it
                    // is still delivered; when there is no Wi-Fi info, the callback receives
                    // neither a list nor an error.
                    ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
                    // Slaves are only parsed while connected to Wi-Fi
                    if (WifiIPUtil.getWifiInfo(WAApplication.instance) != null) {
                        try {
                            JSONObject js = new JSONObject(content);
                            JSONArray jsArr;
                            // Without this key the loop is skipped and the empty list is
                            // delivered.
                            if (js.has("slave_list")) {
                                jsArr = js.getJSONArray("slave_list");
                                for (int i = 0; i < jsArr.length(); i++) {
                                    DeviceItem slave = new DeviceItem();
                                    // js is reused for each array element, since the outer object
                                    // is no longer needed once the array has been taken.
                                    js = jsArr.getJSONObject(i);
                                    // A missing key makes getString or getInt throw; the catch
                                    // below then ends the loop, and slaves parsed before that
                                    // entry are still delivered.
                                    slave.ip = js.getString("ip");

                                    String mask = js.getString("mask");
                                    // Only "0" maps to "unmask"; any other mask value becomes
                                    // "mask".
                                    if (mask.equals("0")) {
                                        slave.pendingMask = "unmask";
                                    } else {
                                        slave.pendingMask = "mask";
                                    }

                                    slave.pendingSlave = "slave";
                                    slave.version = js.getString("version");
                                    slave.uuid = js.getString("uuid");
                                    slave.name = js.getString("name");
                                    slave.ssidName = js.getString("ssid");
                                    // router and routerAlias tie each slave to the master's uuid
                                    // and name.
                                    slave.router = device.uuid;
                                    slave.routerAlias = device.name;
                                    int volume = js.getInt("volume");
                                    js.getString("mute");
                                    int channel = js.getInt("channel");
                                    // Volume and channel are stored in deviceInfoExt under the
                                    // slave's uuid, not as top-level fields.
                                    slave.deviceInfoExt.setUuid(slave.uuid);
                                    slave.deviceInfoExt.setChannel(channel);
                                    slave.deviceInfoExt.setVolume(volume);
                                    devices.add(slave);
                                }
                            }
                        } catch (Exception e) {
                            // The exception is only printed, and delivery of whatever was parsed
                            // continues below.
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onDevicesResult(devices);
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Renames the device itself, sending the name URL-encoded as UTF-8, or in hex form when hex
     * names are enabled.
     */
    public static void setDeviceName(DeviceItem device, String name, IOkHttpRequestCallback callback) {
        String ip = device.ip;
        String url = "";
        try {
            url = "http://" + ip + "/httpapi.asp?command=setDeviceName:" + URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // When hex names are enabled and the name contains '#', this URL replaces the encoded one,
        // using the name's bytes in the platform default charset.
        if (GlobalConstant.supportHexDeviceName && name.contains("#")) {

            byte[] b = name.getBytes();
            String m = ByteIntConverter.toHexString(b).toUpperCase();
            url = "http://" + ip + "/httpapi.asp?command=setHexDeviceName:" + m;
        }
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, callback);
    }

    public static void setSlaveDeviceName(DeviceItem device, DeviceItem item, String slaveName, IOkHttpRequestCallback callback) {
        // The master is addressed, and the slave is named by its IP. The single-argument encode
        // uses the platform default charset and turns spaces into '+'.
        String url = "http://" + device.ip + "/httpapi.asp?command=multiroom:SlaveDeviceName:" + item.ip + ":" + URLEncoder.encode(slaveName);
        System.out.println("setSlaveDeviceName:" + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, callback);
    }

    /**
     * Asks the master to unmask the slave and hands the raw response body to onResult without
     * interpreting it.
     */
    public static void unmaskSlave(String masterIP, String slaveIP, final ISlaveCmdRequest cmdRequest) {
        String url = "http://" + masterIP + "/httpapi.asp?command=multiroom:SlaveUnMask:" + slaveIP;
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    if (cmdRequest != null) {
                        // The body is passed as received; checking whether the command succeeded
                        // is left to the caller.
                        cmdRequest.onResult(content);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (cmdRequest != null) {
                    cmdRequest.onError(error);
                }
            }
        });
    }

    /**
     * Same flow as unmaskSlave, sending SlaveMask instead.
     */
    public static void maskSlave(String masterIP, String slaveIP, final ISlaveCmdRequest cmdRequest) {
        String url = "http://" + masterIP + "/httpapi.asp?command=multiroom:SlaveMask:" + slaveIP;
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    if (cmdRequest != null) {
                        cmdRequest.onResult(content);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (cmdRequest != null) {
                    cmdRequest.onError(error);
                }
            }

        });
    }

    /**
     * Same flow as unmaskSlave, sending SlaveKickout, which is logged under the exitGroup tag.
     */
    public static void kickoutSlave(String masterIP, String slaveIP, final ISlaveCmdRequest cmdRequest) {
        String url = "http://" + masterIP + "/httpapi.asp?command=multiroom:SlaveKickout:" + slaveIP;
        LogsUtil.logDebug("exitGroup", "exitGroup:" + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    if (cmdRequest != null) {
                        cmdRequest.onResult(content);
                    }
                }

            }

            @Override
            public void onError2(Exception error) {
                if (cmdRequest != null) {
                    cmdRequest.onError(error);
                }
            }

        });
    }

    /**
     * Reads the device's network settings and reports the password together with the securemode
     * value.
     */
    public static void getNetworkPassword(DeviceItem device, final ISlavePwdRequest callback) {
        String url = "http://" + device.ip + "/httpapi.asp?command=getNetwork";
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String body = result1.body;
                    // Strip the trailing comma the device leaves before the closing brace
                    if (body.length() > 7 && body.endsWith("\",}")) {
                        // Example: a body of {"a":"b",} has its last two characters ",}" cut and
                        // "}" appended, giving {"a":"b"}. The cleaned text is written back so that
                        // the parse below uses it.
                        body = body.substring(0, body.length() - 2) + "}";
                        result1.body = body;
                    }
                    String pwd = "";
                    String secureMode = "";
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result1.body);
                        secureMode = jsonObject.getString("securemode");
                        // Mode "0" reports an empty password. Each path below reports once,
                        // because both matched branches return before the final call.
                        if (secureMode.equals("0")) {
                            pwd = "";
                            if (callback != null) {
                                callback.onPasswordResult(pwd, secureMode);
                            }
                            return;

                        }

                        if (secureMode.equals("1")) {
                            // Mode "1" without a psk key still reports, with an empty password.
                            if (jsonObject.has("psk")) {
                                pwd = jsonObject.getString("psk");
                            } else {
                                pwd = "";
                            }
                            if (callback != null) {
                                callback.onPasswordResult(pwd, secureMode);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when securemode is neither "0" nor "1", which reports an empty
                    // password with that mode, or when parsing threw, which reports an empty
                    // password and an empty mode.
                    if (callback != null) {
                        callback.onPasswordResult(pwd, secureMode);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        });
    }

    /**
     * Sends a channel number for the slave through the master; the caller gets no result, and the
     * response is only logged along with the requested channel.
     */
    public static void setSlaveChannel(DeviceItem deviceItem, DeviceItem itemSlave, final int channel) {
        String url = "http://" + deviceItem.ip + "/httpapi.asp?command=multiroom:SlaveChannel:" + itemSlave.ip + ":" + channel;
        LogsUtil.logDebug("slaveChannel", "slaveChannel" + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    LogsUtil.logDebug("slaveChannel", content + "channel=" + channel);
                }

            }

            // Failures are not reported to the caller or logged.
            @Override
            public void onError2(Exception error) {

            }
        });
    }

    /**
     * Sends a volume for the slave through the master; the response is only logged, and errors are
     * printed with their stack trace.
     */
    public static void setSlaveVolume(DeviceItem deviceItem, DeviceItem item, final int volume) {
        String url = "http://" + deviceItem.ip + "/httpapi.asp?command=multiroom:SlaveVolume:" + item.ip + ":" + volume;
        LogsUtil.logDebug("slaveVolume", "slaveVolume" + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem result1 = (OkHttpResponseItem) result;
                if (result1 == null) {
                    onError2(new Exception("err"));
                } else {
                    String content = result1.body;
                    LogsUtil.logDebug("slaveVolume", content + "Volume=" + volume);
                }

            }

            @Override
            public void onError2(Exception error) {
                error.printStackTrace();
            }
        });
    }

    public static void getSlaveStatus(DeviceItem deviceItem, DeviceItem item, IOkHttpRequestCallback callback) {
        // Queries the slave's status through the master, naming the slave by its IP, and passes
        // the caller's callback straight through.
        String url = "http://" + deviceItem.ip + "/httpapi.asp?command=getStatus:ip:" + item.ip;
        DebugLog.log("slaveVolume = " + url);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));
        OkHttpUtils.getWithHeaders(params, url, callback);
    }

    /**
     * onDevicesResult can receive an empty list, as described in getSlaveList.
     */
    public interface ISlaveDevicesRequest {
        void onDevicesResult(List<DeviceItem> devices);

        void onError(Throwable error);
    }

    /**
     * onResult receives the device's response body as raw text.
     */
    public interface ISlaveCmdRequest {
        void onResult(String cmdResp);

        void onError(Throwable error);
    }

    /**
     * mode carries the securemode string as read, or an empty string when it could not be read.
     */
    public interface ISlavePwdRequest {
        void onPasswordResult(String pwd, String mode);

        void onError(Throwable error);
    }

}
