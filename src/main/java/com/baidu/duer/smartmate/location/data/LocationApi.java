/*
 * Wraps two location calls on DuerBaseApi: reading the device's address, and saving a home or
 * company address with its coordinates. Each call reports through the caller's callback.
 */
package com.baidu.duer.smartmate.location.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.location.bean.LocAddress;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class LocationApi extends DuerBaseApi {
    /**
     * 直接调度服务获取当前设备的位置信息
     * @param context
     * @param callBack
     */
    public void getLocAddress(Context context, NetResultCallBack<LocAddress> callBack) {
        Map<String, String> params = new HashMap<>();

        // Sends an empty parameter map through the requestGet overload that takes an extra
        // argument, passed here as null.
        requestGet(context, null, Config.USER_ADDRESS, params, new BaseParser(LocAddress.class),
                callBack);
    }

    /**
     * 更新家、公司地址
     * @param context
     * @param la
     * @param lo
     * @param address
     * @param addressType
     * @param callBack
     */
    public void updateAddress(Context context, double la, double lo,
            String address, String addressType, NetResultCallBack callBack) {
        // Coordinates are packed into one JSON object and sent as a single string field; for la
        // 39.9 and lo 116.4 the location value becomes {"bd_la":39.9,"bd_lo":116.4}, next to the
        // fixed desc value.
        JsonObject locationObject = new JsonObject();
        locationObject.addProperty("bd_la", la);
        locationObject.addProperty("bd_lo", lo);
        String location = new Gson().toJson(locationObject);

        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("desc", "k1");
        params.put("location", location);

        // Only "family" and "company" send anything; any other type makes no request and never
        // calls the callback, and a null addressType throws NullPointerException.
        if(addressType.equals("family")){
            requestPostWithStrParam(context, Config.FAMILY_ADDRESS, params, new BaseParser(Object.class),
                    callBack);
        }else if(addressType.equals("company")){
            requestPostWithStrParam(context, Config.COMPANY_ADDRESS, params, new BaseParser(Object.class),
                    callBack);
        }

    }
}
