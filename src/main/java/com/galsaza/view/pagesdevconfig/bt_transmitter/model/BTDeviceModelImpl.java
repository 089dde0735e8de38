/*
 * Sends each Bluetooth operation to the device as an HTTP GET to httpapi.asp on the device's ip,
 * with the command name and any argument in the query string, and turns the reply into a listener
 * call. Query commands (status, history, discovery result, pair status) cast the reply to
 * OkHttpResponseItem, parse its body with a JsonUtils method and pass the parsed object to
 * onSuccess. Action commands ignore the reply and pass a BTCallbackStatus with status "OK". Every
 * failure path passes a BTCallbackStatus with status "FAILED", the command's URL template as its
 * message, and the exception. The class keeps no state, so calls do not depend on each other or on
 * their order.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.JsonUtils;

import java.util.List;

/**
 * Holds no fields; each callback works only with the listener and locals captured from its
 * enclosing call.
 */
public class BTDeviceModelImpl implements BTDeviceModel
{

    @Override
    public void getBtStatus(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        String uri = String.format("http://%s/httpapi.asp?command=getbtstatus", deviceItem.ip);
        // The anonymous callback captures listener, which is why that parameter is final; the
        // outcome reaches the caller only through onSuccess2 or onError2 below.
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                // A null reply is sent down the failure path by calling onError2 directly, so the
                // listener gets a FAILED status instead of a parse of nothing.
                if (obj == null)
                {
                    onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) obj;
                if (res == null)
                {
                    onError2(new Exception("error"));
                    return;
                }

                String body = res.body;
                // parseStatus turns the JSON body into a BTStatus, and whatever it returns is
                // exactly what onSuccess receives.
                BTStatus btStatus = JsonUtils.parseStatus(body);

                listener.onSuccess(btStatus);
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                // The message is the URL template with its placeholder unfilled, not the address
                // that was requested; every status message built in this class follows the same
                // pattern.
                status.message = "http://%s/httpapi.asp?command=getbtstatus";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void startBtServer(DeviceItem deviceItem, BTStatus btStatus, final IOnBTCallbackListener listener)
    {
        // %d takes btStatus.mode, so mode must be an integer type and btStatus must be non-null;
        // with mode 1 the query ends in command=startbtserver:1.
        String uri = String.format("http://%s/httpapi.asp?command=startbtserver:%d", deviceItem.ip, btStatus.mode);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                // The reply object is not read: any call to onSuccess2 counts as success and
                // yields status "OK" with the URL template as message.
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void stopBtServer(DeviceItem deviceItem, BTStatus btStatus, final IOnBTCallbackListener listener)
    {
        // Stop sends the same mode field as start, so mode 1 gives command=stopbtserver:1.
        String uri = String.format("http://%s/httpapi.asp?command=stopbtserver:%d", deviceItem.ip, btStatus.mode);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void getBtHistory(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // Only the ip is read here; the device argument does not enter the URL.
        String uri = String.format("http://%s/httpapi.asp?command=getbthistory", deviceItem.ip);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                if (obj == null)
                {
                    onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) obj;
                if (res == null)
                {
                    onError2(new Exception("error"));
                    return;
                }

                String body = res.body;
                // parseDeviceList turns the body into a list of BTDeviceItem, and that list
                // itself, not a status object, is what onSuccess receives.
                List<BTDeviceItem> devices = JsonUtils.parseDeviceList(body);

                if (listener != null)
                {
                    listener.onSuccess(devices);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=getbthistory";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void deleteBtHistory(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // device.name fills %s as written, with no encoding; String.format writes a null name as
        // the text null, while a null device throws before any request.
        String uri = String.format("http://%s/httpapi.asp?command=delbthistory:%s", deviceItem.ip, device.name);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void startBtDiscovery(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // The value after the colon is the constant 3 on every call, so the query is always
        // command=startbtdiscovery:3 whatever device holds.
        String uri = String.format("http://%s/httpapi.asp?command=startbtdiscovery:%d", deviceItem.ip, 3);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void getBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        String uri = String.format("http://%s/httpapi.asp?command=getbtdiscoveryresult", deviceItem.ip);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                if (obj == null)
                {
                    onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) obj;
                if (res == null)
                {
                    onError2(new Exception("error"));
                    return;
                }

                String body = res.body;
                // parseDiscoveryResult yields a single BTDiscoveryResultItem for the whole body,
                // which goes to onSuccess as is.
                BTDiscoveryResultItem discoveryResult = JsonUtils.parseDiscoveryResult(body);

                if (listener != null)
                {
                    listener.onSuccess(discoveryResult);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void clearBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // No argument follows the command name; only deviceItem.ip is read to build this request.
        String uri = String.format("http://%s/httpapi.asp?command=clearbtdiscoveryresult", deviceItem.ip);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void connectBtA2dpSink(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // The target is named by device.name in the query, so a device named Speaker gives
        // command=connectbta2dpsynk:Speaker.
        String uri = String.format("http://%s/httpapi.asp?command=connectbta2dpsynk:%s", deviceItem.ip, device.name);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void disconnectBtA2dpSink(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        // Built the same way as in connectBtA2dpSink, so passing the same BTDeviceItem to both
        // produces queries that differ only in the command word.
        String uri = String.format("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s", deviceItem.ip, device.name);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "OK";
                status.message = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (listener != null)
                {
                    listener.onSuccess(status);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }

    @Override
    public void getBtPairStatus(DeviceItem deviceItem, BTDeviceItem device, final IOnBTCallbackListener listener)
    {
        String uri = String.format("http://%s/httpapi.asp?command=getbtpairstatus", deviceItem.ip);
        OkHttpUtils.get(uri, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                if (obj == null)
                {
                    onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem res = (OkHttpResponseItem) obj;
                if (res == null)
                {
                    onError2(new Exception("error"));
                    return;
                }

                String body = res.body;
                // The same parsing as in BTPairStatusCallback and BTPairStatusStartCallback:
                // parsePairStatus on the body, with the result handed to onSuccess; only the
                // failure message differs among the three.
                BTPairStatus pairStatus = JsonUtils.parsePairStatus(body);
                if (listener != null)
                {
                    listener.onSuccess(pairStatus);
                }
            }

            @Override
            public void onError2(Exception error)
            {
                BTCallbackStatus status = new BTCallbackStatus();
                status.status = "FAILED";
                status.message = "http://%s/httpapi.asp?command=getbtpairstatus";
                if (listener != null)
                {
                    listener.onFailure(status, error);
                }
            }
        });
    }
}
