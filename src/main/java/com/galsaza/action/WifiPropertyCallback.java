/*
 * Handles the reply to a Wi-Fi status request. It reads WifiChannel, AP_clients, RSSI, TxQuality
 * and RxQuality from the JSON body into a WifiProperty, then passes it with the raw body to the
 * attached IWifiPropertyRequest.
 */
package com.galsaza.action;

import com.galsaza.model.WifiProperty;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import org.json.JSONObject;

/**get wifi property callback */
final class WifiPropertyCallback extends IOkHttpRequestCallback
{
    /**
     * Package-visible listener; while it is null, results and errors are dropped.
     */
    DeviceSettingAction.IWifiPropertyRequest wifiPropertyRequest;

public WifiPropertyCallback()
{
}

@Override
public void onSuccess2(Object msg)
{
    // Null responses are reported as errors through onError2.
    if(msg==null){
        onError2(new Exception("err"));
    }else{
        OkHttpResponseItem responseItem=(OkHttpResponseItem)msg;
        if(responseItem==null){
            onError2(new Exception("err"));
            return;
        }

        WifiProperty wifiProperty = new WifiProperty();
        // A body that is not valid JSON is not treated as an error. The listener still receives a
        // WifiProperty, with none or only some of its fields filled.
        try
        {
            JSONObject deviceProp = new JSONObject(responseItem.body);
            if (deviceProp.has("WifiChannel"))
                wifiProperty.wifiChannel = deviceProp.getString("WifiChannel");

            if (deviceProp.has("AP_clients"))
                wifiProperty.apClients = deviceProp.getString("AP_clients");

            if (deviceProp.has("RSSI"))
                wifiProperty.rssi = deviceProp.getString("RSSI");

            if (deviceProp.has("TxQuality"))
                wifiProperty.txQuality = deviceProp.getString("TxQuality");

            if (deviceProp.has("RxQuality"))
                wifiProperty.rxQuality = deviceProp.getString("RxQuality");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (wifiPropertyRequest != null) {
            wifiPropertyRequest.onWifiPropertyLoaded(responseItem.body, wifiProperty);
        }
    }
}

@Override
public void onError2(Exception arg0)
{
    if (wifiPropertyRequest != null) {
        wifiPropertyRequest.onWifiPropertyError(arg0);
    }
}
}
