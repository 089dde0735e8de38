/*
 * Builds httpapi.asp command URLs from a device's IP address and sends them as HTTP GET requests
 * through OkHttpUtils, with one static method per device command. Query methods parse or forward
 * the response body to one of the nested listener interfaces. Other commands either pass the
 * caller's IOkHttpRequestCallback straight through or use an empty callback that discards the
 * outcome. Results reach callers only through callbacks, never as return values. Alarm commands
 * for a slave speaker are relayed through its master's IP with a SlaveIP prefix.
 */
package com.galsaza.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.WifiProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSettingAction
{
    /**
     * Requests getStatus from the device, or from the device on behalf of slaveItem when one is
     * given, and reports the parsed DeviceProperty together with the raw body. Unlike the Ex
     * variants, it sends OkHttpDataUtil.defaultParams() as headers and calls the base-class
     * callback hooks first.
     */
    public static void getDeviceProperty(final DeviceItem device, final DeviceItem slaveItem, final IDevicePropertyRequest request)
    {
        String router = device.ip;

        final StringBuffer buffer = new StringBuffer();
        if (slaveItem != null){
            buffer.append("http://" + router + "/httpapi.asp?command=getStatus" + ":ip:" + slaveItem.ip);
        }
        else {
            buffer.append("http://" + router + "/httpapi.asp?command=getStatus");
        }

        LogsUtil.logDebug("DeviceProperty","url==>" + buffer.toString());
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), buffer.toString()
                , new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object msg)
            {
                super.onSuccess2(msg);

                // A null response is turned into an error, so the listener still gets
                // onDevicePropertyError.
                if (msg == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;
                if (responseItem == null){
                    onError2(new Exception("err"));
                    return;
                }

                // Parse failures from DeviceProperty.fromJson are caught here and rerouted to
                // onError2, and so is any exception thrown by the listener's own
                // onDevicePropertyLoaded. In that case the listener sees an error after a loaded
                // call.
                try {
                    DeviceProperty deviceProperty = DeviceProperty.fromJson(responseItem.body);
                    if (request != null) {
                        request.onDevicePropertyLoaded(responseItem.body, deviceProperty);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onError2(e);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                // The base implementation runs before the listener is notified; when request is
                // null, the failure is only logged.
                super.onError2(error);
                LogsUtil.logDebug("DeviceProperty", "DeviceProperty==>failure==>" + error);
                if (request != null) {
                    request.onDevicePropertyError(error);
                }
            }
        });
    }

    /** 获取设备属性 */
    public static void getDevicePropertyEx(DeviceItem device, final IDevicePropertyRequest request) {

        // Uses the same success and error handling as getDeviceProperty, but queries getStatusEx
        // with a plain GET, with no extra headers and no slave routing.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://")
                .append(device.ip)
                .append("/httpapi.asp?command=getStatusEx");

        LogsUtil.logDebug("DeviceProperty", "url==>" + stringBuffer.toString());
        OkHttpUtils.get(stringBuffer.toString(), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

                if (msg == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;

                    if (responseItem == null) {
                        onError2(new Exception("err"));
                    } else {

                        try {
                            DeviceProperty deviceProperty = DeviceProperty.fromJson(responseItem.body);
                            if (request != null) {
                                request.onDevicePropertyLoaded(responseItem.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError2(e);
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception error) {

                LogsUtil.logDebug("DeviceProperty", "DeviceProperty==>failure==>" + error.getMessage());

                if (request != null) {
                    request.onDevicePropertyError(error);
                }
            }
        });
    }

    /** 根据ip获取设备属性 */
    public static void getDevicePropertyExByIp(String ip, final IDevicePropertyRequest request) {

        // Identical to getDevicePropertyEx except that it takes a bare IP string instead of a
        // DeviceItem.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://")
                .append(ip)
                .append("/httpapi.asp?command=getStatusEx");

        LogsUtil.logDebug("DeviceProperty", "url==>" + stringBuffer.toString());
        OkHttpUtils.get(stringBuffer.toString(), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

                if (msg == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;

                    if (responseItem == null) {
                        onError2(new Exception("err"));
                    } else {

                        try {
                            DeviceProperty deviceProperty = DeviceProperty.fromJson(responseItem.body);
                            if (request != null) {
                                request.onDevicePropertyLoaded(responseItem.body, deviceProperty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError2(e);
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception error) {

                LogsUtil.logDebug("DeviceProperty", "DeviceProperty==>failure==>" + error.getMessage());

                if (request != null) {
                    request.onDevicePropertyError(error);
                }
            }
        });
    }

    /**
     * The caller's listener receives the OkHttp result unchanged; nothing is parsed here.
     */
    public static void reboot(String ip, IOkHttpRequestCallback listener)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://" + ip + "/httpapi.asp?command=reboot" );
        OkHttpUtils.get(buffer.toString(),listener);
    }

    /**
     * As with reboot, the response goes to the caller's listener as it is.
     */
    public static void restoreToDefault(DeviceItem deviceItem, IOkHttpRequestCallback listener)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://" + deviceItem.ip + "/httpapi.asp?command=restoreToDefault" );
        OkHttpUtils.get(buffer.toString(),listener);
    }

    /**
     * 获取wifi apList
     */
    public static void getApList(DeviceItem deviceItem2, final IDeviceAplistRequest request)
    {
        String router = deviceItem2.ip;

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("http://" + router + "/httpapi.asp?command=wlanGetApListEx");
        OkHttpUtils.get(sBuffer.toString(), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {
                if(msg==null)
                {
                    onError2(new Exception("err"));
                }
                else
                {

                    OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;
                    if(responseItem==null)
                    {
                        onError2(new Exception("err"));
                    }
                    else
                    {
                        // A null body is treated as an empty string, which fails both parse
                        // attempts and yields an empty list.
                        String apList = responseItem.body;
                        if (apList == null)
                            apList = "";

                        boolean isOldProtocol = false;
                        // This first parse only tests whether the body is valid JSON. Its result
                        // is discarded, and a failure marks the reply as the old protocol.
                        try {
                            JSONObject json = new JSONObject(apList);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            isOldProtocol = true;
                        }

                        // 处理json格式不合法异常
                        if (isOldProtocol)
                        {
                            // The repair cuts after the last complete entry and closes the array
                            // and object, e.g. {"aplist":[{"ssid":"a"},{"ssid":"b" becomes
                            // {"aplist":[{"ssid":"a"}]}. If the body has no "}," it stays
                            // unchanged and still fails to parse.
                            int index = apList.lastIndexOf("},");
                            if (index != -1)
                            {
                                apList = apList.substring(0, apList.lastIndexOf("},")+1) + "]}";
                            }
                        }

                        // A failure to read the top-level object or its aplist array leaves
                        // scanItems empty instead of reporting an error.
                        List<ApScanItem> scanItems = new ArrayList<>();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(apList);
                            JSONArray jsonArray = jsonObject.getJSONArray("aplist");

                            int size = jsonArray.length();

                            for (int i = 0; i < size; i++)
                            {
                                // A malformed entry is skipped on its own and the remaining
                                // entries are still read. A missing key leaves that ApScanItem
                                // field at its default.
                                try {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    ApScanItem item = new ApScanItem();

                                    if(jsonObject.has("auth"))
                                        item.auth = jsonObject.getString("auth");

                                    if(jsonObject.has("bssid"))
                                        item.bssid = jsonObject.getString("bssid");

                                    if(jsonObject.has("channel"))
                                        item.channel = jsonObject.getInt("channel");

                                    if(jsonObject.has("encry"))
                                        item.encryption = jsonObject.getString("encry");

                                    if(jsonObject.has("rssi"))
                                        item.rssi = jsonObject.getInt("rssi");

                                    if(jsonObject.has("ssid"))
                                        item.ssid = jsonObject.getString("ssid");

                                    if(jsonObject.has("extch"))
                                        item.extChannel = jsonObject.getInt("extch");

                                    scanItems.add(item);
                                }
                                catch (Exception ge)
                                {
                                    ge.printStackTrace();
                                }
                            }
                        }
                        catch (Exception gege)
                        {
                            gege.printStackTrace();
                        }

                        // onApListLoaded is called even when parsing produced nothing, and it
                        // receives the possibly repaired string rather than the original body.
                        if (request != null) {
                            request.onApListLoaded(apList, scanItems);
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (request != null) {
                    request.onApListError(error);
                }
            }
        });
    }

    /**
     * Sends setLanguage:<langID> and ignores both success and failure; setLanguageWithCallback
     * sends the same URL and reports the outcome.
     */
    public static void setLanguage(final DeviceItem deviceItem, String langID)
    {
        // ""+langID leaves a string unchanged, while a null langID becomes the text null in the
        // URL.
        String qString = String.format("http://%s/httpapi.asp?command=setLanguage:%s", deviceItem.ip, ""+langID);
        OkHttpUtils.get(qString, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

            }

            @Override
            public void onError2(Exception error) {

            }
        });
    }

    public static void setLanguageWithCallback(final DeviceItem deviceItem, String langID, IOkHttpRequestCallback requestCallback)
    {
        String qString = String.format("http://%s/httpapi.asp?command=setLanguage:%s", deviceItem.ip, ""+langID);
        OkHttpUtils.get(qString, requestCallback);
    }

    public static void setNetwork(final DeviceItem deviceItem, String setdns)
    {
        // The first field is a flag: 1 when a DNS value is given and 0 when setdns is empty. For
        // example, "" gives setNetwork:0: and a value d gives setNetwork:1:d. setdns must not be
        // null, because length() is called on it.
        String fg = "0";
        if(setdns.length()>0)
            fg = "1";

        String qString = String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", deviceItem.ip, ""+fg, setdns);
        OkHttpUtils.get(qString, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

            }

            @Override
            public void onError2(Exception error) {

            }
        });
    }

    /**
     * Builds the same URL as setNetwork, but the outcome goes to requestCallback.
     */
    public static void setNetworkWithCallback(final DeviceItem deviceItem, String setdns, IOkHttpRequestCallback requestCallback)
    {
        String fg = "0";
        if(setdns.length()>0)
            fg = "1";

        String qString = String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", deviceItem.ip, ""+fg, setdns);
        OkHttpUtils.get(qString, requestCallback);
    }

    /**
     * A null deviceItem means nothing is sent and nothing is reported. Otherwise respString is
     * placed after setPlayerCmd:switchmode: and the result is ignored.
     */
    public static void setSwitchMode(final DeviceItem deviceItem, String respString)
    {
        if(deviceItem!=null){
            StringBuffer sBuffer=new StringBuffer();
            sBuffer.append("http://"+deviceItem.ip);

            String puri1 = String.format("%s/httpapi.asp?command=setPlayerCmd:switchmode:%s",sBuffer.toString(),respString);
            OkHttpUtils.get(puri1, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object msg) {

                }

                @Override
                public void onError2(Exception error) {

                }
            });
        }
    }


    /**
     * Sends StartCheck and discards the reply.
     */
    public static void startCheck(DeviceItem deviceItem){
        StringBuffer sBuffer=new StringBuffer();
        sBuffer.append("http://"+deviceItem.ip);
        String Url=sBuffer.toString()+"/httpapi.asp?command=StartCheck";
        OkHttpUtils.get(Url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

            }

            @Override
            public void onError2(Exception error) {

            }
        });
    }

    public static void sendMcuKeyShortClick(DeviceItem device, int key) {

        // The key code is formatted as a decimal integer, e.g. key 3 gives MCUKeyShortClick:3; the
        // reply is ignored.
        String url = String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d", device.ip, key);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object msg) {

            }

            @Override
            public void onError2(Exception error) {

            }
        });
    }

    public static void setSsid(DeviceItem deviceItem, String ssid, IOkHttpRequestCallback callback)
    {
        StringBuffer buffer = new StringBuffer();
        // ssid is appended as it stands after setSSID:; no URL encoding is applied here.
        buffer.append("http://" + deviceItem.ip + "/httpapi.asp?command=setSSID:"+ssid);
        OkHttpUtils.get(buffer.toString(),callback);
    }

    /**
     * Any nonzero option goes out unchanged, e.g. 30 gives setShutdown:30 while 0 gives
     * setShutdown:-1. The raw response body is passed to onShutdownSuccess without parsing.
     */
    public static void setShutdown(DeviceItem deviceItem, final int autoOffOption, final IDeviceShutdownCallback request)
    {
        // 0 means the automatic shutdown is disabled (-1 on the device)
        String autoOffOptionStr = (autoOffOption == 0) ? "-1" : "" + autoOffOption;
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://" + deviceItem.ip + "/httpapi.asp?command=setShutdown:" + autoOffOptionStr);
        OkHttpUtils.get(buffer.toString(), new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object msg) {

                // Both a null message and a null response item are reported through
                // onShutdownError.
                if(msg == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;
                    if (responseItem == null){
                        onError2(new Exception("err"));
                        return;
                    }

                    if (request != null) {
                        request.onShutdownSuccess(responseItem.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (request != null) {
                    request.onShutdownError(error);
                }
            }
        });
    }

    /**
     * Reads the device's auto-off setting. Like setShutdown, it hands the unparsed body to
     * onShutdownSuccess, so parsing is left to the listener.
     */
    public static void getShutdown(DeviceItem deviceItem, final IDeviceShutdownCallback request)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://"+deviceItem.ip+"/httpapi.asp?command=getShutdown");
        OkHttpUtils.get(buffer.toString(), new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object msg) {

                if(msg == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem)msg;
                    if (responseItem == null){
                        onError2(new Exception("err"));
                        return;
                    }

                    if (request != null) {
                        request.onShutdownSuccess(responseItem.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                if (request != null) {
                    request.onShutdownError(error);
                }
            }
        });
    }

    /**
     * Listener for setShutdown and getShutdown; resultJson is the raw response body.
     */
    public interface IDeviceShutdownCallback
    {
        void onShutdownSuccess(String resultJson);
        void onShutdownError(Throwable error);
    }

    /**
     * Listener for the getStatus and getStatusEx queries; jsonResponse is the raw body and
     * deviceProperty is its parsed form.
     */
    public interface IDevicePropertyRequest
    {
        void onDevicePropertyLoaded(String jsonResponse, DeviceProperty deviceProperty);
        void onDevicePropertyError(Throwable error);
    }


    /**
     * Listener used by WifiPropertyCallback; wifiProperty fields stay unset for keys absent from
     * the reply.
     */
    public interface IWifiPropertyRequest
    {
        void onWifiPropertyLoaded(String jsonResponse, WifiProperty wifiProperty);
        void onWifiPropertyError(Throwable error);
    }


    /**
     * Listener for getApList; apList is the body after any old-protocol repair, and apListArray
     * holds the entries that parsed.
     */
    public interface IDeviceAplistRequest
    {
        void onApListLoaded(String apList, List<ApScanItem> apListArray);
        void onApListError(Throwable error);
    }

    public static void syncTime(DeviceItem deviceItem, String time, IOkHttpRequestCallback callback) {

        String timeStr = time;
        // time is inserted after timeSync: unchanged, in whatever format the caller supplies.
        String url = String.format("http://%s/httpapi.asp?command=timeSync:%s", deviceItem.ip, timeStr);
        OkHttpUtils.get(url, callback);
    }

    /**
     * 设置设备组名
     */
    public static void setGroupName(DeviceItem deviceItem, String groupName, IOkHttpRequestCallback callback) {

        String url = String.format("http://%s/httpapi.asp?command=setGroupName:%s", deviceItem.ip, groupName);
        OkHttpUtils.get(url, callback);
    }

    /**
     * 设置设备所在城市的天气
     */
    public static void setWeatherLocation(DeviceItem deviceItem, String locationName, IOkHttpRequestCallback callback) {

        StringBuffer buffer = new StringBuffer();
        // The command ends with a colon after the location name, e.g. setWeatherLocation:<name>:.
        buffer.append("http://" + deviceItem.ip + "/httpapi.asp?command=setWeatherLocation:"+locationName + ":");
        OkHttpUtils.get(buffer.toString(),callback);
    }

    /**
     * 获取设备所在城市的天气
     */
    public static void getWeatherInfo(DeviceItem deviceItem, IOkHttpRequestCallback callback) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("http://" + deviceItem.ip + "/httpapi.asp?command=getWeatherInfo");
        OkHttpUtils.get(buffer.toString(),callback);
    }

    /**
     * 获取闹钟
     */
    public static void getAlert(DeviceItem deviceItem, IOkHttpRequestCallback callback) {

        String command = "alertget";
        String url = "http://" + deviceItem.ip + "/httpapi.asp?command=" + command;
        // For a slave (pendingSlave equal to "slave"), the request goes to its master, looked up
        // by deviceItem.router, as SlaveIP:<slave ip>:alertget. pendingSlave must not be null. If
        // the master is not known, the method returns without sending, and the callback is never
        // invoked.
        if (deviceItem.pendingSlave.equals("slave"))
        {
            DeviceItem bItem2_ = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.router);
            if (bItem2_ == null)
                return;

            url = "http://" + bItem2_.ip + "/httpapi.asp?command=SlaveIP:" + deviceItem.ip + ":" + command;
        }
        OkHttpUtils.get(url, callback);
    }

    /**
     * 设置闹钟铃声
     * @param tone 铃声
     */
    public static void setAlarmTone(DeviceItem deviceItem, int tone, IOkHttpRequestCallback callback) {

        String url = "http://" + deviceItem.ip + "/httpapi.asp?command=talksetAlarmTone:" + tone;
        if (deviceItem.pendingSlave.equals("slave"))
        {
            DeviceItem bItem2_ = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.router);
            if (bItem2_ == null)
                return;

            url = "http://" + bItem2_.ip + "/httpapi.asp?command=SlaveIP:" + deviceItem.ip + ":talksetAlarmTone:" + tone;
        }
        OkHttpUtils.get(url, callback);
    }

}
