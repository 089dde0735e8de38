/*
 * Builds request parameters for the device-side server calls and hands each one to the inherited
 * DuerBaseApi request helpers, together with a BaseParser that shapes the response. The calls are
 * OAuth token fetch and refresh, device unbind and update, product info, the directive history
 * list and remote server status. Each method returns void and reports only through its callback.
 * The methods that check context return silently when it is null, so that callback is never
 * invoked. getServerStatus alone bypasses the helpers and goes through a one-off RemoteDlpClient
 * that uses DuerApp's access token.
 */
package com.baidu.duer.smartmate.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.bean.DirectiveBean;
import com.baidu.duer.smartmate.home.bean.DirectiveBeanDeserializer;
import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.bean.ProductInfo;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApi extends DuerBaseApi {
    /**
     * 获取derver oAuth accessToken
     * @param context
     * @param clientId
     * @param cuid
     * @param callBack
     */
    public void requestOauthToken(Context context, String clientId, String cuid,
            NetResultCallBack<BaiduOauthToken> callBack) {
        // requestOauthToken and refreshOauthToken send the same parameter set (cuid, client_id,
        // scope=basic) and differ only in endpoint; both parse the body into BaiduOauthToken.
        Map<String, String> params = new HashMap<>();
        params.put("cuid", cuid);
        params.put("client_id", clientId);
        params.put("scope", "basic");

        // The endpoint is a literal URL here, while getProductInfo and getDirectives take theirs
        // from Config.
        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/oauth", params,
                new BaseParser(BaiduOauthToken.class), callBack);
    }

    /**
     * 重新获取derver oAuth accessToken
     * @param context
     * @param clientId
     * @param cuid
     * @param callBack
     */
    public void refreshOauthToken(Context context, String clientId, String cuid,
            NetResultCallBack<BaiduOauthToken> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("cuid", cuid);
        params.put("client_id", clientId);
        params.put("scope", "basic");

        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/refreshToken", params,
                new BaseParser(BaiduOauthToken.class), callBack);
    }

    /**
     * 解绑当前设备
     * @param context
     * @param cuid
     * @param clientId
     * @param callBack
     */
    public void unbindDevice(Context context, String cuid, String clientId, NetResultCallBack callBack){
        // Unbind sends only the device and client identifiers, and the response is parsed into a
        // generic Object rather than a bean.
        Map<String, String> params = new HashMap<>();
        params.put("cuid", cuid);
        params.put("client_id", clientId);

        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/unbindDevice", params,
                new BaseParser(Object.class), callBack);
    }

    /**
     * 更新设备信息
     * @param context
     * @param clientId 待更新字段（name 或 tone）
     * @param cuid 字段新值
     * @param deviceInfo
     * @param callBack
     */
    public void updateDevice(Context context, String clientId,
            String cuid, DeviceInfoPayLoad deviceInfo, NetResultCallBack callBack){
        // Despite their names, clientId is the field selector and cuid its new value; the
        // identifiers actually sent come from deviceInfo, which must be non-null. For example
        // updateDevice(ctx, "name", "Kitchen", info, cb) puts name=Kitchen beside info's client id
        // and device id.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", deviceInfo.getClientId());
        params.put("cuid", deviceInfo.getDeviceId());

        // A selector other than name or tone adds no field, so the request then carries only the
        // identifiers and any optional details below.
        if("name".equals(clientId)){
            params.put("name", cuid);
        }
        if("tone".equals(clientId)){
            params.put("tone", cuid);
        }

        // Optional device details are added only when non-null, so absent values are left out of
        // the request map.
        if(deviceInfo.getDeviceVersion() != null){
            params.put("device_version", deviceInfo.getDeviceVersion());
        }

        if(deviceInfo.getSoftwareVersion() != null){
            params.put("software_version", deviceInfo.getSoftwareVersion());
        }

        if(deviceInfo.getMac() != null) {
            params.put("mac", deviceInfo.getMac());
        }

        if(deviceInfo.getIp() != null){
            params.put("ip", deviceInfo.getIp());
        }

        if(deviceInfo.getSsid() != null) {
            params.put("ssid", deviceInfo.getSsid());
        }

        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/updateDevice", params,
                new BaseParser(Object.class), callBack);
    }

    /**
     * 获取app信息
     * @param context
     * @param clientId
     * @param callBack
     */
    @Deprecated
    public void getAppInfo(Context context, String clientId,
            NetResultCallBack<AppInfo> callBack) {
        // A null context drops the request silently and the callback is never called.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        BaseParser.Builder builder = new BaseParser.Builder();
        builder.setTarget(AppInfo.class);
        builder.setType(BaseParser.Builder.Type.model);

        requestGet(context, Config.APP_INFO, params, new BaseParser(builder),
                callBack);
    }

    /**
     * 获取产品信息
     * @param context
     * @param clientId
     * @param callBack
     */
    public void getProductInfo(Context context, String clientId,
            NetResultCallBack<ProductInfo> callBack) {
        // getProductInfo queries the same Config.APP_INFO endpoint as the deprecated getAppInfo
        // and differs only in its target class, ProductInfo.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        BaseParser.Builder builder = new BaseParser.Builder();
        builder.setTarget(ProductInfo.class);
        builder.setType(BaseParser.Builder.Type.model);

        requestGet(context, Config.APP_INFO, params, new BaseParser(builder),
                callBack);
    }

    /**
     * 获取指令列表
     * @param context
     * @param clientId
     * @param deviceId
     * @param messageId
     * @param pageSize
     * @param callBack
     */
    public void getDirectives(Context context, String clientId,
            String deviceId, String messageId, int pageSize, NetResultCallBack<List<DirectiveBean>> callBack) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("device_id", deviceId);

        // message_id is sent only when non-empty, and pagesize only when positive; for example
        // pageSize 20 is sent as "20", while 0 or -1 is left out.
        if(!TextUtils.isEmpty(messageId)){
            params.put("message_id", messageId);
        }

        if(pageSize > 0){
            params.put("pagesize", "" + pageSize);
        }

        BaseParser.Builder builder = new BaseParser.Builder();
        // The target and the deserializer key are both the raw List class, in list mode;
        // DirectiveBeanDeserializer turns each directive object into a DirectiveBean with header
        // and payload.
        builder.setTarget(List.class);
        builder.addDeserializer(List.class, new DirectiveBeanDeserializer());
        builder.setType(BaseParser.Builder.Type.list);

        // Unlike the other reads in this class, the directive list is fetched with a POST of
        // string parameters.
        requestPostWithStrParam(context, Config.GET_DIRECTIVE_LIST, params,
                new BaseParser(builder), callBack);
    }

    /**
     * 获取当前服务在线状态
     * @param context
     * @param clientId
     * @param deviceId
     * @param callBack
     */
    public void getServerStatus(Context context,String clientId,String deviceId,IResponseWithParamCallback<ServerStatus> callBack){
        if (context == null) {
            return;
        }

        // A new RemoteDlpClient is built on every call against the DLP server URL from WebUtils,
        // with the access token DuerApp holds for this context; the remaining constructor
        // arguments are fixed values.
        new RemoteDlpClient(WebUtils.getDlpServerUrl(), clientId, deviceId,
                DuerApp.getInstance().getAccessToken(context), 0, true, null)
                .requestServerStatus(callBack);
    }


}
