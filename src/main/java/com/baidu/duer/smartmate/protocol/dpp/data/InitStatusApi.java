/*
 * Fetches a device's initial status with a synchronous GET and parses the reply into
 * BindDeviceInfo. The product and device ids are sent as one lowercased product|device key under
 * device_id, and the parser is built to use DeviceInfoDeserializer so the nested status and
 * resource data are handled. The inherited syncRequestGet sends the request.
 */
package com.baidu.duer.smartmate.protocol.dpp.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class InitStatusApi extends DuerBaseApi {


    /**
     * 获取设备初始化的状态信息
     *
     * 参数 device_id 为 product_id|device_id（均为小写）
     */

    public SyncResponse<EntryResponse<BindDeviceInfo>> getDeviceInfo(Context context,
                                                                     String productId, String deviceId) {

        String url = "https://device-api.example/saiya/device/getdeviceinfo";

        Map<String, String> params = new HashMap<>();
        // Both ids must be non-null, since toLowerCase throws on null. Example: productId "ABC"
        // and deviceId "X1" give device_id "abc|x1".
        productId = productId.toLowerCase();
        deviceId = deviceId.toLowerCase();
        String key = productId + "|" + deviceId;
        params.put("device_id", key);

        BaseParser.Builder<BindDeviceInfo> builder = new BaseParser.Builder<>();

        // Without this registration, BindDeviceInfo would be mapped by Gson's defaults, and the
        // string-encoded device_status and the resource object would not be parsed.
        builder.addDeserializer(BindDeviceInfo.class, new DeviceInfoDeserializer(context));

        builder.setTarget(BindDeviceInfo.class);
        builder.setType(BaseParser.Builder.Type.model);
        BaseParser<BindDeviceInfo> parser = new BaseParser<>(builder);

        ConsoleLogger.logDebug(InitStatusApi.class, "sync---getDeviceInfo=======" + url);
        //同步请求
        return syncRequestGet(context, url, params, parser);
    }
}
